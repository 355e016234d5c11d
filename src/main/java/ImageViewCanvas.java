/*
 * Paints one image at its own size, with a one-pixel frame around it unless setDrawBorder(false)
 * turns that off.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

class ImageViewCanvas extends Canvas {
  protected Image m_image;
  protected boolean m_drawBorder = true;

  /**
   * waitForImage loads the image before the constructor returns, so the preferred size is known
   * when the layout asks for it.
   */
  public ImageViewCanvas(Image image, boolean waitForImage) {
    m_image = image;
    if (waitForImage && image != null) {
      MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(image, 0);
      try {
        tracker.waitForID(0);
      } catch (InterruptedException e) {
      }
    }
  }

  public void setDrawBorder(boolean drawBorder) {
    m_drawBorder = drawBorder;
    repaint();
  }

  public Dimension getPreferredSize() {
    int w = m_image == null ? 0 : Math.max(m_image.getWidth(this), 0);
    int h = m_image == null ? 0 : Math.max(m_image.getHeight(this), 0);
    return new Dimension(w + 2, h + 2);
  }

  public void paint(Graphics g) {
    if (m_image != null)
      g.drawImage(m_image, 1, 1, this);
    if (m_drawBorder) {
      Dimension d = getSize();
      g.setColor(Color.black);
      g.drawRect(0, 0, d.width - 1, d.height - 1);
    }
  }
}
