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
    File settings = new File(JobsIT.PROGRAM + "appProperties");
    settings.delete();
    Process app = new ProcessBuilder(JobsIT.HOME + "bin" + File.separator + "java", "-jar",
        new File(JobsIT.HOME).getParent() + File.separator + "APhotoPage.jar").inheritIO().start();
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
    assertTrue(written.getProperty("imageGalleryDirectory1").startsWith(new File(JobsIT.SAMPLES).getCanonicalPath()));
  }
}
