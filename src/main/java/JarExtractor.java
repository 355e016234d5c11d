/*
 * Reads single entries out of the program's jar file by name, for the icons, the splash and the
 * trial image kept at the jar's root.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class JarExtractor {

  /**
   * The entry's bytes, or null when the jar or the entry can't be read.
   */
  public static byte[] getResource(String jarFilename, String name) {
    try {
      return read(jarFilename, name);
    } catch (IOException e) {
      return null;
    }
  }

  public static void writeResourceToFile(String jarFilename, String name, String filename) throws IOException {
    byte[] data = read(jarFilename, name);
    FileOutputStream fos = new FileOutputStream(filename);
    try {
      fos.write(data);
    } finally {
      fos.close();
    }
  }

  protected static byte[] read(String jarFilename, String name) throws IOException {
    ZipFile zip = new ZipFile(jarFilename);
    try {
      ZipEntry entry = zip.getEntry(name);
      if (entry == null)
        throw new IOException(name + " not found in " + jarFilename);
      InputStream in = zip.getInputStream(entry);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0)
        out.write(buffer, 0, n);
      in.close();
      return out.toByteArray();
    } finally {
      zip.close();
    }
  }
}
