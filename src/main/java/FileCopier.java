/*
 * Copies one file to another, replacing the target.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Streams the source file into the target 8 KB at a time, creating or truncating the target.
 */
class FileCopier {
  public static void copyFile(String from, String to) throws IOException {
    FileInputStream in = new FileInputStream(from);
    try {
      FileOutputStream out = new FileOutputStream(to);
      try {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
          out.write(buffer, 0, n);
      } finally {
        out.close();
      }
    } finally {
      // Runs even when opening the target fails, so the source is always closed.
      in.close();
    }
  }
}
