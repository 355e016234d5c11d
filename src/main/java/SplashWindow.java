/*
 * The start-up title screen: a borderless window centred on the screen that paints one image. It
 * is sized to the image, or 320 x 200 when there is none.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;

class SplashWindow extends Window {
  protected Image m_image;

  public SplashWindow(Frame parent, Image image) {
    super(parent);
    m_image = image;
    setBackground(Color.white);
    Dimension size = new Dimension(320, 200);
    if (image != null && image.getWidth(this) > 0 && image.getHeight(this) > 0)
      size = new Dimension(image.getWidth(this), image.getHeight(this));
    Dimension screen = getToolkit().getScreenSize();
    setBounds((screen.width - size.width) / 2, (screen.height - size.height) / 2, size.width, size.height);
  }

  public void paint(Graphics g) {
    if (m_image != null)
      g.drawImage(m_image, 0, 0, this);
  }
}
