/*
 * A yes/no question, or yes/no/cancel when built with the cancel flag. Its caller shows it with
 * setVisible(true), which returns once the user has answered, and then reads the answer.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class QuestionDialog extends Dialog implements ActionListener {
  public static final int YES = 0, NO = 1, CANCEL = 2, CLOSED = -1;

  protected Button m_yes = new Button("Yes");
  protected Button m_no = new Button("No");
  protected Button m_cancel;
  protected int m_response = CLOSED;

  public QuestionDialog(Frame parent, String msg, String title, boolean modal) {
    this(parent, msg, title, modal, false);
  }

  public QuestionDialog(Frame parent, String msg, String title, boolean modal, boolean cancel) {
    super(parent, title, modal);
    setLayout(new BorderLayout());
    add("Center", MessageDialog.textPanel(msg));
    Container buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
    buttons.add(m_yes);
    buttons.add(m_no);
    if (cancel) {
      m_cancel = new Button("Cancel");
      buttons.add(m_cancel);
    }
    add("South", buttons);
    Button[] all = { m_yes, m_no, m_cancel };
    for (int i = 0; i < all.length && all[i] != null; i++) {
      all[i].addActionListener(this);
      MessageDialog.pressOnEnter(all[i], this);
    }
    MessageDialog.closeOnEnterAndWindowClose(this, m_yes);
    pack();
    setLocationRelativeTo(parent);
  }

  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    m_response = src == m_yes ? YES : src == m_no ? NO : (src == m_cancel && src != null) ? CANCEL : CLOSED;
    setVisible(false);
    dispose();
  }

  /** True when the answer was Yes. */
  public boolean getResponse() {
    return m_response == YES;
  }

  /** 0 Yes, 1 No, 2 Cancel, -1 when the window was closed. */
  public int getResponseInt() {
    return m_response;
  }

  public Insets getInsets() {
    Insets i = super.getInsets();
    return new Insets(i.top + 10, i.left + 10, i.bottom + 5, i.right + 10);
  }
}
