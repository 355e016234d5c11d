import static org.junit.Assert.*;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** Starts the program as the README does and quits it through File > Exit (Ctrl+Q). */
public class ExitIT {
  @Test
  public void exitWritesTheSettingsAndEnds() throws Exception {
    String home = System.getProperty("java.home") + File.separator;
    File settings = new File(home + "APhotoPage" + File.separator + "appProperties");
    settings.delete();
    Process app = new ProcessBuilder(home + "bin" + File.separator + "java", "-jar",
        new File(home).getParent() + File.separator + "APhotoPage.jar").inheritIO().start();
    Robot robot = new Robot();
    // The shortcut reaches the main window once it is up; until then it is pressed again.
    for (int n = 0; n < 120 && !app.waitFor(1, TimeUnit.SECONDS); n++) {
      robot.keyPress(KeyEvent.VK_CONTROL);
      robot.keyPress(KeyEvent.VK_Q);
      robot.keyRelease(KeyEvent.VK_Q);
      robot.keyRelease(KeyEvent.VK_CONTROL);
    }
    assertEquals(0, app.exitValue());
    Properties written = new Properties();
    try (FileInputStream in = new FileInputStream(settings)) {
      written.load(in);
    }
    assertTrue(written.getProperty("imageGalleryDirectory1").startsWith(new File(home + "SampleImages").getCanonicalPath()));
  }
}
