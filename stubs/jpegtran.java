/*
 * Stand-in for the Windows build of jpegtran.exe: strips the quotes TVImageEdit puts around file
 * names and hands the same options on to Debian's jpegtran (libjpeg-turbo-progs).
 */
import java.util.List;

public class jpegtran {
  public static void main(String[] a) throws Exception {
    List<String> v = ASmallerImage.args(a);
    v.add(0, "jpegtran");
    System.exit(new ProcessBuilder(v).inheritIO().start().waitFor());
  }
}
