/*
 * Shows a short text in a small yellow window under the mouse after it has rested on a registered
 * component for a moment; moving off the component or pressing a button hides it. One ToolTip
 * serves any number of components, each with its own text.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Label;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

class ToolTip extends MouseAdapter implements ActionListener {
  protected Hashtable m_texts = new Hashtable();
  protected Window m_window;
  protected Label m_label = new Label();
  protected Component m_current;
  protected Point m_mouse;
  protected javax.swing.Timer m_timer = new javax.swing.Timer(750, this);

  public ToolTip(Component component, String text) {
    m_timer.setRepeats(false);
    m_label.setBackground(new Color(255, 255, 225));
    registerComponent(component, text);
  }

  /**
   * Registering a component again only changes its text.
   */
  public void registerComponent(Component component, String text) {
    if (!m_texts.containsKey(component)) {
      component.addMouseListener(this);
      component.addMouseMotionListener(this);
    }
    m_texts.put(component, text);
  }

  public void unregisterComponent(Component component) {
    if (m_texts.remove(component) != null) {
      component.removeMouseListener(this);
      component.removeMouseMotionListener(this);
    }
    if (component == m_current)
      hide();
  }

  public void mouseEntered(MouseEvent e) {
    mouseMoved(e);
  }

  public void mouseMoved(MouseEvent e) {
    m_current = e.getComponent();
    m_mouse = e.getPoint();
    if (m_window == null || !m_window.isShowing())
      m_timer.restart();
  }

  public void mouseExited(MouseEvent e) {
    hide();
  }

  public void mousePressed(MouseEvent e) {
    hide();
  }

  /**
   * The timer has run out: shows the text of the component under the mouse.
   */
  public void actionPerformed(ActionEvent e) {
    String text = (String) m_texts.get(m_current);
    if (text == null || !m_current.isShowing())
      return;
    if (m_window == null) {
      m_window = new Window((Window) null);
      m_window.add(m_label);
    }
    m_label.setText(" " + text + " ");
    Point p = m_current.getLocationOnScreen();
    m_window.pack();
    m_window.setLocation(p.x + m_mouse.x, p.y + m_mouse.y + 20);
    m_window.setVisible(true);
  }

  protected void hide() {
    m_timer.stop();
    m_current = null;
    if (m_window != null)
      m_window.setVisible(false);
  }
}
