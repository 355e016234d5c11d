/*
 * An etched line that sets parts of a window apart: a dark line over a light one, thickness
 * pixels in all, drawn across the width (orientation 0) or down the height (any other value).
 * length is the size it asks for along the line; layouts stretch it.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

class Separator extends Canvas {
  protected int m_length;
  protected int m_thickness;
  protected int m_orientation;

  public Separator(int length, int thickness, int orientation) {
    m_length = length;
    m_thickness = thickness;
    m_orientation = orientation;
  }

  public Dimension getPreferredSize() {
    if (m_orientation == 0)
      return new Dimension(m_length, m_thickness);
    return new Dimension(m_thickness, m_length);
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    int half = Math.max(m_thickness / 2, 1);
    g.setColor(Color.gray);
    if (m_orientation == 0)
      g.fillRect(0, 0, d.width, half);
    else
      g.fillRect(0, 0, half, d.height);
    g.setColor(Color.white);
    if (m_orientation == 0)
      g.fillRect(0, half, d.width, m_thickness - half);
    else
      g.fillRect(half, 0, m_thickness - half, d.height);
  }
}
