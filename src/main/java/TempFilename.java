/*
 * Names for temporary files. A name has no extension: the image tools and Toolkit.getImage read
 * the files by content, and export and print append their own slot number and ".tpg" to it.
 */
import java.io.File;

class TempFilename {
  protected static int m_counter = 0;

  /**
   * A path in dir (which ends with a separator) that names no existing file.
   */
  public static synchronized String getFilename(String dir) {
    String name;
    do {
      name = dir + "app" + Long.toString(System.currentTimeMillis(), 36) + (m_counter++);
    } while (new File(name).exists());
    return name;
  }
}
