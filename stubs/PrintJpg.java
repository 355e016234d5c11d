/*
 * Stand-in for the Windows tool PrintJpg.exe, which drives a printer. Not the original and no
 * printer: -a and -b (preview) show the page image in a window until it is closed; -l and -t
 * (print) write the page to APhotoPage/printout.jpg under java.home instead of a printer. It
 * exits 1 when done, which TVImageEdit.PrintJpg reads as success (0 means canceled).
 */
import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

public class PrintJpg {
  public static void main(String[] a) throws Exception {
    List<String> v = ASmallerImage.args(a);
    final BufferedImage page = ASmallerImage.read(v.get(1));
    if (v.get(0).equals("-l") || v.get(0).equals("-t")) {
      ASmallerImage.write(page, System.getProperty("java.home") + File.separator + "APhotoPage" + File.separator + "printout.jpg", 95);
      System.exit(1);
    }
    final Frame f = new Frame("Print Preview");
    f.add(new Canvas() {
      public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.gray);
        g2.fillRect(0, 0, getWidth(), getHeight());
        ASmallerImage.fit(g2, page, 10, 10, getWidth() - 20, getHeight() - 20);
      }
    });
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(1); }
    });
    f.setSize(page.getWidth() > page.getHeight() ? 640 : 480, page.getWidth() > page.getHeight() ? 480 : 640);
    f.setLocationRelativeTo(null);
    f.setVisible(true);
  }
}
