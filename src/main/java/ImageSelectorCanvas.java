/*
 * The gallery's column of thumbnails, each with its file name under it. Moving the mouse over it
 * sends a MouseOverEvent with the index under the mouse (-1 for none, also on leaving); pressing
 * on a thumbnail sends an ActionEvent whose command is that index, which starts the drag of the
 * image to the page.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

class ImageSelectorCanvas extends Canvas implements MouseListener {
  public static final int CELL_WIDTH = 110;
  public static final int CELL_HEIGHT = 96;

  protected Vector m_images = new Vector();
  protected Vector m_names = new Vector();
  protected int m_overIndex = -1;
  protected ActionListener m_listeners;

  public ImageSelectorCanvas() {
    setBackground(Color.white);
    addMouseListener(this);
    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        setOverIndex(indexAt(e.getX(), e.getY()));
      }
    });
  }

  public void addActionListener(ActionListener l) {
    m_listeners = AWTEventMulticaster.add(m_listeners, l);
  }

  /**
   * Shows these thumbnails with these names, in order.
   */
  public void setImages(Vector images, Vector names) {
    m_images = images;
    m_names = names;
    m_overIndex = -1;
    setSize(getPreferredSize());
    repaint();
  }

  public Dimension getPreferredSize() {
    return new Dimension(CELL_WIDTH, Math.max(m_images.size() * CELL_HEIGHT, 1));
  }

  /**
   * The thumbnail under a point, or -1.
   */
  public int indexAt(int x, int y) {
    int i = y / CELL_HEIGHT;
    if (x < 0 || x >= CELL_WIDTH || y < 0 || i >= m_images.size())
      return -1;
    return i;
  }

  public void paint(Graphics g) {
    FontMetrics fm = g.getFontMetrics();
    for (int i = 0; i < m_images.size(); i++) {
      Image image = (Image) m_images.elementAt(i);
      int top = i * CELL_HEIGHT;
      g.drawImage(image, (CELL_WIDTH - image.getWidth(this)) / 2, top + 4, this);
      String name = (String) m_names.elementAt(i);
      g.setColor(Color.black);
      g.drawString(name, Math.max((CELL_WIDTH - fm.stringWidth(name)) / 2, 2), top + CELL_HEIGHT - fm.getDescent() - 2);
    }
  }

  protected void setOverIndex(int index) {
    if (index != m_overIndex) {
      m_overIndex = index;
      if (m_listeners != null)
        m_listeners.actionPerformed(new MouseOverEvent(this, index));
    }
  }

  public void mousePressed(MouseEvent e) {
    int i = indexAt(e.getX(), e.getY());
    if (i >= 0 && m_listeners != null)
      m_listeners.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(i)));
  }

  public void mouseExited(MouseEvent e) {
    setOverIndex(-1);
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
  }
}
