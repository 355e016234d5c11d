/*
 * Reads the splash bitmap packed in APhotoPage.jar and checks that decoding it yields an image
 * source.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class StartIT {
  @Test
  public void splashIsDecodedFromTheJar() throws Exception {
    Win3BMPFile bmp = new Win3BMPFile();
    bmp.read(new java.io.ByteArrayInputStream(JarExtractor.getResource("APhotoPage.jar", "appsplash.bmp")));
    assertNotNull(bmp.makeImageSource());
  }
}
