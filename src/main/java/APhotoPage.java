/*
 * Launches the application: it finds the installed jar on the class path, shows a splash bitmap
 * read from that jar, then opens the main window with the same jar path. The splash covers the
 * time spent building the main frame and is hidden just before the frame appears.
 */
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.StringTokenizer;

class APhotoPage
{
   static PPCFrame frMain;

/*****************************************************************************
**
**    public static void main(String args[])
**
******************************************************************************/
   public static void main(String args[])
   {
      start();
   }
   
   
/*****************************************************************************
**
**    public static void start()
**
******************************************************************************/
   public static void start()
   {
      // Get the name of the installed jar file
      String classPath = System.getProperty("java.class.path");
      // Default used when no class path entry names the jar; resources are then looked up by this
      // bare name.
      String pathToJar = "APhotoPage.jar";

      if (classPath.indexOf(pathToJar) != -1)
      {
         // Splits on the path separator; a matching entry replaces pathToJar, so later tokens are tested
         // against that full entry.
         StringTokenizer st = new StringTokenizer(classPath, java.io.File.pathSeparator);
         while (st.hasMoreTokens())
         {
            try
            {
               String curName = st.nextToken();
               if (curName.indexOf(pathToJar) != -1)
                  pathToJar = curName;
            }
            catch (Exception e)
            {}
         }
      }


      // Show the title screen
      Image imgSplash = null;
      // Any failure while extracting or decoding the bitmap is swallowed, leaving imgSplash null.
      Win3BMPFile winImage = new Win3BMPFile();
      try
      {
            // Open a stream to read the bytes from the jar file
         byte[] srcBuffer = JarExtractor.getResource(pathToJar, "appsplash.bmp");

         InputStream splashStream = new ByteArrayInputStream(srcBuffer);

         winImage.read(splashStream);
         splashStream.close();

         MemoryImageSource miSource = winImage.makeImageSource();
         imgSplash = Toolkit.getDefaultToolkit().createImage(miSource);
      }
      catch (Exception e)
      {
         // Ignore any errors reading the splash window
      }

      // Use a "blank" frame so it can go away when the splash dissappears
      Frame frHiddenForImage = new Frame();
      // Waits for the splash image to finish loading so it shows complete; the tracker is bound to
      // a throwaway frame that also parents the splash.
      MediaTracker tracker = new MediaTracker(frHiddenForImage);
      tracker.addImage(imgSplash, 0);
      try
      {
         tracker.waitForID(0);
         tracker.removeImage(imgSplash, 0);
      }
      catch (Exception e)
      {}
      SplashWindow splashWindow = new SplashWindow(frHiddenForImage, imgSplash);

      splashWindow.setVisible(true);
      splashWindow.toFront();



      // Create the main window
      frMain = new PPCFrame("APhotoPage(TM)", pathToJar);
      frMain.setSize(640, 480);
      APPRegInfo pi = new APPRegInfo();
      frMain.setRegInfo(pi);

      // The splash is hidden only after the main frame is created, sized and given its
      // registration record, and is disposed once that frame is in front.
      splashWindow.setVisible(false);

      frMain.setVisible(true);
      frMain.toFront();

      splashWindow.dispose();
      splashWindow = null;

   }

}
