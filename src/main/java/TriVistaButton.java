/*
 * A flat image button with three looks: flat at rest, raised while the mouse is over it and
 * sunken while it is pressed. Releasing the mouse over it sends an ActionEvent to its listeners.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * The mouse handlers set m_over and m_pressed and repaint, and paint reads the two flags, drawing
 * the bevel only while the mouse is over the canvas. A release fires only when a press was seen
 * and the point is still inside, and the listeners run after the repaint is requested.
 */
class TriVistaButton extends Canvas implements MouseListener {
  protected Image m_image;
  protected int m_margin = 2;
  protected boolean m_over = false;
  protected boolean m_pressed = false;
  protected ActionListener m_listeners;

  public TriVistaButton(Image image) {
    m_image = image;
    addMouseListener(this);
  }

  /**
   * Space in pixels between the image and the 2-pixel bevel.
   */
  public void setMargin(int margin) {
    m_margin = margin;
  }

  public void addActionListener(ActionListener l) {
    m_listeners = AWTEventMulticaster.add(m_listeners, l);
  }

  public Dimension getPreferredSize() {
    // Two pixels of bevel plus the margin on each side; with the default margin of 2 and a 32 x 32
    // image this gives 40 x 40.
    int pad = 2 * (m_margin + 2);
    // getWidth returns -1 while the image is still loading, so the size then falls back to the
    // padding alone.
    return new Dimension(Math.max(m_image.getWidth(this), 0) + pad, Math.max(m_image.getHeight(this), 0) + pad);
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    // Pressing shifts the image one pixel right and down.
    int offset = m_pressed ? 1 : 0;
    g.drawImage(m_image, (d.width - m_image.getWidth(this)) / 2 + offset,
        (d.height - m_image.getHeight(this)) / 2 + offset, this);
    if (m_over) {
      // A light top and left edge with a dark bottom and right edge looks raised; pressing swaps
      // the colours to look sunken.
      g.setColor(m_pressed ? Color.gray : Color.white);
      g.drawLine(0, 0, d.width - 1, 0);
      g.drawLine(0, 0, 0, d.height - 1);
      g.setColor(m_pressed ? Color.white : Color.gray);
      g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
      g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
    }
  }

  public void mouseEntered(MouseEvent e) {
    m_over = true;
    repaint();
  }

  public void mouseExited(MouseEvent e) {
    m_over = false;
    // Leaving clears the press, so a release fires nothing even if the mouse comes back before it.
    m_pressed = false;
    repaint();
  }

  public void mousePressed(MouseEvent e) {
    m_pressed = true;
    repaint();
  }

  public void mouseReleased(MouseEvent e) {
    boolean fire = m_pressed && contains(e.getX(), e.getY());
    m_pressed = false;
    repaint();
    if (fire && m_listeners != null)
      m_listeners.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
  }

  public void mouseClicked(MouseEvent e) {
  }
}
