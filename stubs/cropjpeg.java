/*
 * Stand-in for the Windows tool cropjpeg.exe. Not the original: a small Java program that does
 * the -print<C>x<R> montage that TVImageEdit.CreatePrintMatrix asks for. The source name ends in
 * 0.tpg; the files with 1, 2, ... in its place fill the template's cells row by row, each scaled
 * to fit and centred, and the result is written as a JPEG of the template's size to -outfile.
 */
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

public class cropjpeg {
  public static void main(String[] a) {
    try {
      List<String> v = ASmallerImage.args(a);
      String out = v.get(v.indexOf("-outfile") + 1), grid = null;
      for (String s : v)
        if (s.startsWith("-print")) grid = s.substring(6);
      String first = v.get(v.size() - 1), template = v.get(v.size() - 2);
      int cols = Integer.parseInt(grid.split("x")[0]), rows = Integer.parseInt(grid.split("x")[1]);
      BufferedImage page = ASmallerImage.read(template);
      Graphics2D g = page.createGraphics();
      int w = page.getWidth() / cols, h = page.getHeight() / rows;
      String prefix = first.substring(0, first.length() - "0.tpg".length());
      for (int n = 0; n < cols * rows; n++) {
        File f = new File(prefix + n + ".tpg");
        if (f.exists())
          ASmallerImage.fit(g, ASmallerImage.read(f.getPath()), (n % cols) * w, (n / cols) * h, w, h);
      }
      ASmallerImage.write(page, out, 90);
      System.exit(0);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }
}
