/*
 * The program's file chooser, on java.awt.FileDialog. LOAD picks one existing file, SAVE picks a
 * name to write (adding the default extension when the name has none of the filter's), and
 * BROWSE picks one or more images for the gallery and answers "dir|name1|name2". getPath is null
 * after a cancel.
 */
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

class WinFileDialog implements FilenameFilter {
  public static final int LOAD = 0;
  public static final int SAVE = 1;
  public static final int BROWSE = 2;

  protected Frame m_parent;
  protected String m_title;
  protected int m_mode = LOAD;
  protected String[] m_extensions = new String[0];
  protected String m_ext;
  protected String m_path;

  public WinFileDialog(Frame parent) {
    this(parent, "");
  }

  public WinFileDialog(Frame parent, String title) {
    m_parent = parent;
    m_title = title;
  }

  public void setMode(int mode) {
    m_mode = mode;
  }

  public void setTitle(String title) {
    m_title = title;
  }

  /**
   * The directory to start in, ending in a separator, or a file whose name is proposed.
   */
  public void setPath(String path) {
    m_path = path;
  }

  public String getPath() {
    return m_path;
  }

  /**
   * Added on SAVE to a name that has none of the filter's extensions.
   */
  public void setExt(String ext) {
    m_ext = ext;
  }

  /**
   * "Description (*.a;*.b)|*.a;*.b": the part after '|' lists the patterns of the files shown.
   */
  public void setFilter(String filter) {
    StringTokenizer st = new StringTokenizer(filter.substring(filter.indexOf('|') + 1), ";");
    m_extensions = new String[st.countTokens()];
    for (int i = 0; i < m_extensions.length; i++)
      m_extensions[i] = st.nextToken().trim().substring(1).toLowerCase();
  }

  public boolean accept(File dir, String name) {
    if (m_extensions.length == 0 || new File(dir, name).isDirectory())
      return true;
    for (int i = 0; i < m_extensions.length; i++)
      if (name.toLowerCase().endsWith(m_extensions[i]))
        return true;
    return false;
  }

  /**
   * Blocks until the user has chosen or cancelled; the answer is then read with getPath.
   */
  public void showDialog() {
    FileDialog dialog = new FileDialog(m_parent, m_title, m_mode == SAVE ? FileDialog.SAVE : FileDialog.LOAD);
    dialog.setFilenameFilter(this);
    dialog.setMultipleMode(m_mode == BROWSE);
    if (m_path != null) {
      String path = m_path.indexOf('|') != -1 ? WinFileDialogTools.getFilesDirectory(m_path) : m_path;
      int i = path.lastIndexOf(File.separator);
      dialog.setDirectory(path.substring(0, i + 1));
      dialog.setFile(path.substring(i + 1));
    }
    dialog.setVisible(true);
    File[] files = dialog.getFiles();
    dialog.dispose();
    if (files.length == 0) {
      m_path = null;
      return;
    }
    if (m_mode == BROWSE) {
      m_path = files[0].getParent() + File.separator;
      for (int i = 0; i < files.length; i++)
        m_path += "|" + files[i].getName();
      return;
    }
    m_path = files[0].getPath();
    if (m_mode == SAVE && m_ext != null && !accept(files[0].getParentFile(), files[0].getName()))
      m_path += "." + m_ext;
  }

  /**
   * The handle that the image tools are given for their parent window: a number that stays the
   * same for a frame while the program runs.
   */
  public int getHWND(Frame frame) {
    return System.identityHashCode(frame);
  }
}
