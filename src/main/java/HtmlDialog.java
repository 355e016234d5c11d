/*
 * A non-modal window that shows one HTML page at a time, for the help pages. Links in the page
 * open in the same window; closing the window only hides it, so it can be shown again.
 */
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HtmlDialog extends Dialog implements HyperlinkListener {
  protected JEditorPane m_pane = new JEditorPane();

  public HtmlDialog(Frame parent) {
    super(parent, "APhotoPage Help", false);
    m_pane.setEditable(false);
    m_pane.addHyperlinkListener(this);
    setLayout(new BorderLayout());
    add("Center", new JScrollPane(m_pane));
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
      }
    });
  }

  /**
   * Shows the page at url; throws when it can't be read, leaving the old page in place.
   */
  public void changeDocument(URL url) throws IOException {
    // setPage reads HTML on another thread and would not report a missing page here.
    url.openStream().close();
    m_pane.setPage(url);
    toFront();
  }

  public void hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      try {
        changeDocument(e.getURL());
      } catch (IOException ex) {
        getToolkit().beep();
      }
    }
  }
}
