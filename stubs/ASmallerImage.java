/*
 * Stand-in for the Windows tool ASmallerImage.exe, which TVImageEdit runs from the runtime's
 * bin folder. Not the original: a small Java program that does the same image work from the
 * options TVImageEdit builds. It renders the source JPEG best fit into a -w W H page slot on a
 * matte of the -c colour, turned by -f and mirrored by -d, with the -k border and the -l caption;
 * -e first asks for the edit in a dialog and writes the edit parameters to the -e file, and -g
 * asks for the border and caption and writes them as the first line of its file. Exit 0 is
 * success, 1 is cancel or failure. The helpers here are shared by the other stand-ins.
 */
import java.awt.*;
import java.awt.event.*;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.*;
import javax.imageio.stream.ImageOutputStream;

public class ASmallerImage {
  /** Joins the tokens Runtime.exec split inside "quoted names" and [caption text]. */
  public static java.util.List<String> args(String[] a) {
    java.util.List<String> r = new ArrayList<String>();
    for (int i = 0; i < a.length; i++) {
      String t = a[i];
      String close = t.startsWith("\"") ? "\"" : t.startsWith("[") ? "]" : null;
      if (close != null)
        while (i + 1 < a.length && (t.length() < 2 || !t.endsWith(close))) t += " " + a[++i];
      if (t.startsWith("\"")) t = t.substring(1, t.endsWith("\"") && t.length() > 1 ? t.length() - 1 : t.length());
      r.add(t);
    }
    return r;
  }

  /** A Windows COLORREF holds blue, green, red from the high byte down. */
  public static Color colorRef(int c) {
    return new Color(c & 255, (c >> 8) & 255, (c >> 16) & 255);
  }

  public static BufferedImage read(String f) throws IOException {
    BufferedImage s = ImageIO.read(new File(f));
    if (s == null) throw new IOException("not an image: " + f);
    BufferedImage b = new BufferedImage(s.getWidth(), s.getHeight(), BufferedImage.TYPE_INT_RGB);
    b.createGraphics().drawImage(s, 0, 0, null);
    return b;
  }

  public static void write(BufferedImage b, String f, int quality) throws IOException {
    ImageWriter w = ImageIO.getImageWritersByFormatName("jpg").next();
    ImageWriteParam p = w.getDefaultWriteParam();
    p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    p.setCompressionQuality(Math.max(1, Math.min(100, quality)) / 100f);
    new File(f).delete();
    ImageOutputStream o = ImageIO.createImageOutputStream(new File(f));
    w.setOutput(o);
    w.write(null, new IIOImage(b, null, null), p);
    o.close();
  }

  /** Draws src scaled to fit and centred in the rectangle. */
  public static void fit(Graphics2D g, BufferedImage src, int x, int y, int w, int h) {
    double s = Math.min(w / (double) src.getWidth(), h / (double) src.getHeight());
    int dw = Math.max(1, (int) Math.round(src.getWidth() * s)), dh = Math.max(1, (int) Math.round(src.getHeight() * s));
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.drawImage(src, x + (w - dw) / 2, y + (h - dh) / 2, dw, dh, null);
  }

  Map<String, java.util.List<String>> opt = new HashMap<String, java.util.List<String>>();
  String src;

  ASmallerImage(java.util.List<String> a) {
    for (int i = 0; i < a.size(); i++) {
      String t = a.get(i);
      if (t.matches("-[a-z]") && !t.equals("-1")) {
        java.util.List<String> v = new ArrayList<String>();
        int n = t.equals("-w") || t.equals("-g") ? 2 : t.equals("-l") ? 12 : 1;
        for (int k = 0; k < n && i + 1 < a.size(); k++) v.add(a.get(++i));
        opt.put(t, v);
      } else
        src = t;
    }
  }

  String get(String key, int i, String def) {
    java.util.List<String> v = opt.get(key);
    return v == null || v.size() <= i ? def : v.get(i);
  }

  int num(String key, int i, int def) {
    try {
      return Integer.parseInt(get(key, i, "" + def));
    } catch (NumberFormatException e) {
      return def;
    }
  }

  String text() {
    String t = get("-l", 11, "[text]");
    return t.equals("[text]") ? "" : t.replaceAll("^\\[|\\]$", "");
  }

  /** The border and caption options in the form TVImageEdit stores them. */
  String border(int k, String text, int m) {
    java.util.List<String> l = new ArrayList<String>(opt.containsKey("-l") ? opt.get("-l")
        : Arrays.asList("0 1 -37 0 400 0 0 0 0 32768 Arial [text]".split(" ")));
    while (l.size() < 12) l.add("0");
    l.set(11, "[" + (text.length() == 0 ? "text" : text) + "]");
    String r = "-k " + k + " -l";
    for (String s : l) r += " " + s;
    return r + " -j " + num("-j", 0, 50) + " -y " + num("-y", 0, 2) + " -m " + m + " -c " + num("-c", 0, 16777215);
  }

  BufferedImage render() throws IOException {
    BufferedImage s = read(src);
    int f = num("-f", 0, -1);
    if (f >= 0 && f <= 2) {
      int q = f + 1;
      boolean swap = q % 2 == 1;
      BufferedImage r = new BufferedImage(swap ? s.getHeight() : s.getWidth(), swap ? s.getWidth() : s.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g = r.createGraphics();
      g.translate(r.getWidth() / 2.0, r.getHeight() / 2.0);
      g.rotate(q * Math.PI / 2);
      g.drawImage(s, -s.getWidth() / 2, -s.getHeight() / 2, null);
      s = r;
    }
    if (num("-d", 0, 0) == 1) {
      BufferedImage r = new BufferedImage(s.getWidth(), s.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g = r.createGraphics();
      g.drawImage(s, new AffineTransform(-1, 0, 0, 1, s.getWidth(), 0), null);
      s = r;
    }
    int w = num("-w", 0, s.getWidth()), h = num("-w", 1, s.getHeight());
    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = out.createGraphics();
    g.setColor(colorRef(num("-c", 0, 16777215)));
    g.fillRect(0, 0, w, h);
    int m = Math.min(w, h) * num("-m", 0, 0) / 100, k = num("-k", 0, 0);
    Color ink = colorRef(num("-l", 9, 0));
    fit(g, s, m + k, m + k, w - 2 * (m + k), h - 2 * (m + k));
    if (k > 0) {
      g.setColor(ink);
      for (int i = 0; i < k; i++) g.drawRect(m + i, m + i, w - 2 * (m + i) - 1, h - 2 * (m + i) - 1);
    }
    String t = text();
    if (t.length() > 0) {
      int size = Math.max(8, Math.min(h / 6, Math.abs(num("-l", 2, 37)) * h / 400));
      g.setFont(new Font(get("-l", 10, "Arial"), num("-l", 4, 400) >= 700 ? Font.BOLD : Font.PLAIN, size));
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      FontMetrics fm = g.getFontMetrics();
      int x = (w - fm.stringWidth(t)) * num("-j", 0, 50) / 100, row = num("-y", 0, 2);
      int y = row == 0 ? m + k + fm.getAscent() : row == 1 ? (h + fm.getAscent()) / 2 : h - m - k - fm.getDescent();
      g.setColor(ink);
      g.drawString(t, x, y);
    }
    return out;
  }

  /** Asks for border width, caption, matte and (for an edit) mirroring; null on cancel. */
  String[] ask(String title, boolean edit) {
    final Dialog d = new Dialog((Frame) null, title, true);
    final String[] result = new String[1];
    TextField k = new TextField("" + num("-k", 0, 0), 4), t = new TextField(text(), 24), m = new TextField("" + num("-m", 0, 0), 4);
    Checkbox mirror = new Checkbox("Mirror", num("-d", 0, 0) == 1);
    Button ok = new Button("OK"), cancel = new Button("Cancel");
    d.setLayout(new GridLayout(0, 2, 4, 4));
    d.add(new Label("Caption text:"));
    d.add(t);
    d.add(new Label("Border width (pixels):"));
    d.add(k);
    d.add(new Label("Matte (percent):"));
    d.add(m);
    if (edit) {
      d.add(mirror);
      d.add(new Label(""));
    }
    d.add(ok);
    d.add(cancel);
    ActionListener yes = e -> { result[0] = "ok"; d.dispose(); };
    ok.addActionListener(yes);
    t.addActionListener(yes);
    k.addActionListener(yes);
    m.addActionListener(yes);
    cancel.addActionListener(e -> d.dispose());
    d.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { d.dispose(); }
    });
    d.pack();
    d.setLocationRelativeTo(null);
    d.setVisible(true);
    if (result[0] == null) return null;
    return new String[] { k.getText().trim(), t.getText().trim(), m.getText().trim(), mirror.getState() ? "1" : "0" };
  }

  int run() throws IOException {
    if (opt.containsKey("-g")) {
      String[] v = ask("Borders and Text", false);
      if (v == null) return 1;
      PrintWriter p = new PrintWriter(new FileWriter(get("-g", 1, "")));
      p.println(border(Integer.parseInt(v[0]), v[1], Integer.parseInt(v[2])));
      p.close();
      return 0;
    }
    if (opt.containsKey("-e")) {
      String[] v = ask("Edit Image", true);
      if (v == null) return 1;
      String b = border(Integer.parseInt(v[0]), v[1], Integer.parseInt(v[2]));
      String line = "-w " + num("-w", 0, 0) + " " + num("-w", 1, 0) + " -f " + num("-f", 0, -1) + " -z 100 -d " + v[3] + " " + b;
      opt.putAll(new ASmallerImage(args(line.split(" "))).opt);
      write(render(), get("-o", 0, ""), num("-q", 0, 85));
      PrintWriter p = new PrintWriter(new FileWriter(get("-e", 0, "")));
      p.println(line);
      p.close();
      return 0;
    }
    write(render(), get("-o", 0, ""), num("-q", 0, 85));
    return 0;
  }

  public static void main(String[] a) {
    int r = 1;
    try {
      r = new ASmallerImage(args(a)).run();
    } catch (Exception e) {
      e.printStackTrace();
    }
    System.exit(r);
  }
}
