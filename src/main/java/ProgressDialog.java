/*
 * A non-modal progress box: a message, a bar that setPercent fills (0.0 to 1.0) and a Cancel
 * button. Cancel hides the box, so callers that poll isShowing() stop, and then sends an
 * ActionEvent to the listeners added with addActionListener.
 */
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows a message over a bar and a Cancel button. setPercent clamps its fraction into m_percent
 * and repaints the bar, whose paint reads that field. Both the button and closing the window reach
 * actionPerformed, which hides the dialog and then tells the listeners.
 */
class ProgressDialog extends Dialog implements ActionListener {
  protected ActionListener m_listeners;
  protected double m_percent;
  protected Button m_cancel = new Button("Cancel");

  protected Canvas m_bar = new Canvas() {
    public Dimension getPreferredSize() {
      return new Dimension(250, 18);
    }
    public void paint(Graphics g) {
      Dimension d = getSize();
      g.setColor(Color.white);
      g.fillRect(0, 0, d.width - 1, d.height - 1);
      g.setColor(Color.blue);
      // The blue part starts inside the frame; at a width of 250 and 0.5 it covers (248 * 0.5) =
      // 124 pixels.
      g.fillRect(1, 1, (int)((d.width - 2) * m_percent), d.height - 2);
      g.setColor(Color.gray);
      g.drawRect(0, 0, d.width - 1, d.height - 1);
    }
  };

  public ProgressDialog(Frame parent, String msg, String title) {
    super(parent, title, false);
    setLayout(new BorderLayout(0, 8));
    add("North", MessageDialog.textPanel(msg));
    add("Center", m_bar);
    Container south = new Panel(new FlowLayout(FlowLayout.CENTER));
    south.add(m_cancel);
    add("South", south);
    m_cancel.addActionListener(this);
    // No button is passed, so nothing takes the focus on opening; closing the window calls
    // actionPerformed and so acts as Cancel.
    MessageDialog.closeOnEnterAndWindowClose(this, null);
    pack();
    setLocationRelativeTo(parent);
  }

  public void setPercent(double percent) {
    // A value of 1.3 is drawn as full and -0.2 as empty.
    m_percent = Math.max(0.0, Math.min(1.0, percent));
    m_bar.repaint();
  }

  public void addActionListener(ActionListener l) {
    m_listeners = AWTEventMulticaster.add(m_listeners, l);
  }

  public void actionPerformed(ActionEvent e) {
    // Hidden before the listeners run, so a poll of isShowing() during their handling already sees
    // false.
    setVisible(false);
    if (m_listeners != null)
      m_listeners.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Cancel"));
  }

  public Insets getInsets() {
    Insets i = super.getInsets();
    return new Insets(i.top + 10, i.left + 10, i.bottom + 5, i.right + 10);
  }
}
