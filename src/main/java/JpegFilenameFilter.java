/*
 * Accepts file names ending in .jpg or .jpeg, in any case.
 */
import java.io.File;
import java.io.FilenameFilter;

class JpegFilenameFilter implements FilenameFilter {
  public boolean accept(File dir, String name) {
    String lower = name.toLowerCase();
    return lower.endsWith(".jpg") || lower.endsWith(".jpeg");
  }
}
