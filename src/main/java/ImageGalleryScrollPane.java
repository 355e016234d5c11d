/*
 * The gallery: a scrolled ImageSelectorCanvas of thumbnails of the JPEG files of one directory,
 * either all of them or a chosen few. For each index it keeps the thumbnail, the file's path, its
 * name and the image's full size.
 */
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.ScrollPane;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.imageio.ImageIO;

class ImageGalleryScrollPane extends ScrollPane {
  public static final int THUMB_WIDTH = 96;
  public static final int THUMB_HEIGHT = 72;

  protected ImageSelectorCanvas m_selector = new ImageSelectorCanvas();
  protected Frame m_parent;
  protected String m_directory = "";
  protected Vector m_images = new Vector();
  protected Vector m_paths = new Vector();
  protected Vector m_names = new Vector();
  protected Vector m_sizes = new Vector();

  /**
   * images, when not null, is loaded as by setImages. The settings are not read: the frame keeps
   * the recent directories itself. The parent shows the wait cursor while images load.
   */
  public ImageGalleryScrollPane(String images, Properties settings, Frame parent) {
    super(ScrollPane.SCROLLBARS_AS_NEEDED);
    m_parent = parent;
    add(m_selector);
    if (images != null)
      setImages(images);
  }

  public ImageSelectorCanvas getImageSelectorCanvas() {
    return m_selector;
  }

  public Dimension getPreferredSize() {
    return new Dimension(ImageSelectorCanvas.CELL_WIDTH + getVScrollbarWidth() + 4, 100);
  }

  /**
   * Loads "dir|name1|name2", the directory and the chosen files in it, or a bare directory, whose
   * JPEG files are all loaded in name order.
   */
  public void setImages(String images) {
    boolean chosen = images.indexOf('|') != -1;
    String dir = chosen ? WinFileDialogTools.getFilesDirectory(images) : images;
    if (!dir.endsWith(File.separator))
      dir += File.separator;
    Vector names = new Vector();
    if (chosen) {
      StringTokenizer st = new StringTokenizer(images.substring(images.indexOf('|') + 1), "|");
      while (st.hasMoreTokens())
        names.addElement(st.nextToken());
    } else {
      String[] list = new File(dir).list(new JpegFilenameFilter());
      if (list != null) {
        Arrays.sort(list);
        for (int i = 0; i < list.length; i++)
          names.addElement(list[i]);
      }
    }
    load(dir, names);
  }

  public void setImageDirectory(String dir) {
    setImages(dir);
  }

  public String getDirectoryName() {
    return m_directory;
  }

  public void clear() {
    load("", new Vector());
  }

  public Image imageAt(int i) {
    return (Image) m_images.elementAt(i);
  }

  public String pathAt(int i) {
    return (String) m_paths.elementAt(i);
  }

  public String filenameAt(int i) {
    return (String) m_names.elementAt(i);
  }

  public Dimension dimensionAt(int i) {
    return (Dimension) m_sizes.elementAt(i);
  }

  /**
   * Reads each file and makes its thumbnail; a file that can't be read as an image is left out.
   */
  protected void load(String dir, Vector names) {
    if (m_parent != null)
      m_parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Vector images = new Vector();
    m_paths = new Vector();
    m_names = new Vector();
    m_sizes = new Vector();
    for (int i = 0; i < names.size(); i++) {
      String path = dir + names.elementAt(i);
      BufferedImage image = null;
      try {
        image = ImageIO.read(new File(path));
      } catch (Exception e) {
      }
      if (image == null)
        continue;
      double scale = Math.min((double) THUMB_WIDTH / image.getWidth(), (double) THUMB_HEIGHT / image.getHeight());
      int w = Math.max((int) (image.getWidth() * scale), 1);
      int h = Math.max((int) (image.getHeight() * scale), 1);
      BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = thumb.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g.drawImage(image, 0, 0, w, h, null);
      g.dispose();
      images.addElement(thumb);
      m_paths.addElement(path);
      m_names.addElement(names.elementAt(i));
      m_sizes.addElement(new Dimension(image.getWidth(), image.getHeight()));
    }
    m_images = images;
    m_directory = dir;
    m_selector.setImages(images, m_names);
    setScrollPosition(0, 0);
    validate();
    if (m_parent != null)
      m_parent.setCursor(Cursor.getDefaultCursor());
  }
}
