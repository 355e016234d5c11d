/*
 * A message box. The text is split on "\n" into one label per line; an optional checkbox sits
 * under it and an optional button closes the box. A modal box is shown by its constructor, which
 * returns once the user has closed it, so a caller can read the checkbox's state right after; a
 * non-modal box is shown by its caller with setVisible. Enter on the button closes it too.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

class MessageDialog extends Dialog implements ActionListener {
  protected Button m_button;

  public MessageDialog(Frame parent, String msg, String title, boolean modal) {
    this(parent, msg, "OK", null, 0, 0, title, modal);
  }

  /**
   * okButton leaves the button out when false, for a notice that its caller hides; beep sounds
   * the bell as the box is built.
   */
  public MessageDialog(Frame parent, String msg, String title, boolean modal, boolean okButton, boolean beep) {
    this(parent, msg, okButton ? "OK" : null, null, 0, 0, title, modal);
    if (beep)
      getToolkit().beep();
  }

  /**
   * The checkbox, when given, is indented by checkboxIndent pixels with checkboxGap pixels above
   * it.
   */
  public MessageDialog(Frame parent, String msg, String buttonLabel, Checkbox checkbox,
                       int checkboxIndent, int checkboxGap, String title, boolean modal) {
    super(parent, title, modal);
    setLayout(new BorderLayout());
    add("Center", textPanel(msg));
    Container south = new Panel(new BorderLayout());
    if (checkbox != null) {
      Container row = new Panel(new FlowLayout(FlowLayout.LEFT, checkboxIndent, checkboxGap));
      row.add(checkbox);
      south.add("North", row);
    }
    if (buttonLabel != null) {
      m_button = new Button(buttonLabel);
      m_button.addActionListener(this);
      Container row = new Panel(new FlowLayout(FlowLayout.CENTER));
      row.add(m_button);
      south.add("South", row);
    }
    add("South", south);
    closeOnEnterAndWindowClose(this, m_button);
    pack();
    setLocationRelativeTo(parent);
    if (modal)
      setVisible(true);
  }

  /**
   * One label per line of msg; an empty line keeps its height.
   */
  static Panel textPanel(String msg) {
    Panel p = new Panel(new GridLayout(0, 1));
    StringTokenizer st = new StringTokenizer(msg, "\n", true);
    String last = "\n";
    while (st.hasMoreTokens()) {
      String t = st.nextToken();
      if (!t.equals("\n"))
        p.add(new Label(t));
      else if (last.equals("\n"))
        p.add(new Label(" "));
      last = t;
    }
    return p;
  }

  /**
   * Closing the window disposes the dialog; Enter on the focused button presses it, and the
   * button gets the focus when the dialog opens.
   */
  static void closeOnEnterAndWindowClose(final Dialog dlg, final Button focus) {
    dlg.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        if (focus != null)
          focus.requestFocus();
      }
      public void windowClosing(WindowEvent e) {
        ((ActionListener)dlg).actionPerformed(new ActionEvent(dlg, ActionEvent.ACTION_PERFORMED, null));
      }
    });
  }

  static void pressOnEnter(final Button button, final ActionListener listener) {
    button.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
          listener.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
      }
    });
  }

  public void addNotify() {
    super.addNotify();
    if (m_button != null && m_button.getKeyListeners().length == 0)
      pressOnEnter(m_button, this);
  }

  public void actionPerformed(ActionEvent e) {
    setVisible(false);
    dispose();
  }

  public Insets getInsets() {
    Insets i = super.getInsets();
    return new Insets(i.top + 10, i.left + 10, i.bottom + 5, i.right + 10);
  }
}
