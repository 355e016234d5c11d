/*
 * Runs a print-sheet export on a background daemon thread. It copies each supplied image to a
 * numbered temporary file, then starts an external process through TVImageEdit.CreatePrintMatrix
 * with the first temporary name, a template name and the output path, and afterwards deletes the
 * temporaries. When a progress dialog is given, it is shown, advanced and watched for cancellation
 * while the parent frame is disabled. cleanup stops the external process and removes the
 * temporaries and the output.
 */
import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;

class ExportAsJPGThread extends Thread
{
   public ExportAsJPGThread(String outFilename, String[] filenames, 
                            String tempDirname, int quality,
                            Frame dialogParent, ProgressDialog progressDialog,
                            boolean bPrintLandscape, String sPrintMatrix)
   {
      // Daemon, so an unfinished export does not keep the JVM alive.
      setDaemon(true);

      m_outFilename = outFilename;
      m_filenames = filenames;
      m_tempDirname = tempDirname;
      m_quality = quality;
      m_progressDialog = progressDialog;
      m_dialogParent = dialogParent;
      m_bLandscape = bPrintLandscape;
      m_printMatrix = sPrintMatrix;
   }

   public void run()
   {
      boolean bError = false;
      boolean bCanceled = false;

      if (m_progressDialog != null)
      {
         m_progressDialog.setVisible(true);
         m_dialogParent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
         m_dialogParent.setEnabled(false);
      }

         // Copy all the images to temporary files first
      m_copyPrefix = TempFilename.getFilename(m_tempDirname);

      try
      {
         // Covers slots 0 to MAX_IMAGES-2, which is 16 slots with the default, so m_filenames
         // needs at least that many entries; null slots are skipped. Progress is i/16, reaching
         // 15/16 here.
         for (int i=0; i<MAX_IMAGES-1; i++)
         {
            if (m_filenames[i] != null)
            {
               String tempName = m_copyPrefix + i + ".tpg";
               FileCopier.copyFile(m_filenames[i], tempName);
            }

            if (m_progressDialog != null)
            {
               m_progressDialog.setPercent((double)i/(MAX_IMAGES-1));
               // Closing the progress dialog counts as a cancel and stops the copying.
               bCanceled = !m_progressDialog.isShowing();
               if (bCanceled)
                  break;
            }
         }
      }
      catch (Exception e)
      {
         bError = true;

         MessageDialog md = new MessageDialog(m_dialogParent,
                                 "An error occured while trying to rotate.\nPlease reinstall APhotoPage", 
                                 "Error", true);
      }


      if (!bError && !bCanceled)
      {
         try
         {
            String templateName;
            // The template name joins orientation and quality, e.g. Landscape75.jpg for quality
            // 75.
            if (m_bLandscape)
               templateName = "Landscape" + m_quality + ".jpg";
            else
               templateName = "Portrait" + m_quality + ".jpg";

            
            // Only the slot 0 name is passed; the other temporaries share its prefix and
            // numbering.
            m_currentProcess = TVImageEdit.CreatePrintMatrix(m_copyPrefix+"0.tpg",
                                                             templateName, m_outFilename, m_printMatrix);

            // -1 stands for a process that could not be started or a wait that was interrupted.
            int exitCode = 0;
            if (m_currentProcess == null)
               exitCode = -1;
            else
            {
               try
               {
                  m_currentProcess.waitFor();
                  exitCode = m_currentProcess.exitValue();
               }
               catch (InterruptedException ee)
               {
                  exitCode = -1;
               }
            }

            // Cleared so cleanup does not destroy a process that has already ended.
            m_currentProcess = null;

            // Only a message here; bError stays false and progress still goes to 100%.
            if (exitCode != 0)
            {   // Some type of error occured
               MessageDialog md = new MessageDialog(m_dialogParent,
                                       "An error occured while trying to create the APhotoPage.\nIf the problem persists please contact the software vendor.", 
                                       "Error", true);
            }

            if (m_progressDialog != null)
               m_progressDialog.setPercent(1.0);
         }
         catch (Exception e)
         {
            bError = true;

            MessageDialog md = new MessageDialog(m_dialogParent,
                                    "An error occured while trying to create the APhotoPage.\nPlease reinstall APhotoPage.", 
                                    "Error", true);
         }
      }

         // Delete all temporary files
      for (int i=0; i<MAX_IMAGES-1; i++)
      {
         if (m_filenames[i] != null)
         {
            try
            {
               String tempName = m_copyPrefix + i + ".tpg";
               File temp = new File(tempName);
               temp.delete();
            }
            catch (Exception e)
            {}
         }
      }


      // Undoes the cursor change and the disable from the start, and hides the dialog if it is
      // still showing.
      if (m_progressDialog != null)
      {
         m_dialogParent.setEnabled(true);
         m_dialogParent.setCursor(Cursor.getDefaultCursor());
         m_progressDialog.setVisible(false);
      }
   }

   /**
    * Kills any running external process, deletes the temporaries only if run has chosen a prefix,
    * and deletes the output file.
    */
   public void cleanup()
   {
      // Read once, since run may clear the field at the same time.
      Process process = m_currentProcess;
      if (process != null)
         process.destroy();

         // Delete the temporary files
      if (m_copyPrefix != null)
      {
         for (int i=0; i<MAX_IMAGES-1; i++)
         {
            if (m_filenames[i] != null)
            {
               try
               {
                  String tempName = m_copyPrefix + i + ".tpg";
                  File temp = new File(tempName);
                  temp.delete();
               }
               catch (Exception e)
               {}
            }
         }
      }


         // Delete the output file
      try
      {
         File temp = new File(m_outFilename);
         temp.delete();
      }
      catch (Exception e)
      {}
   }

   protected String m_outFilename;
   protected String[] m_filenames;
   protected String m_tempDirname;
   protected Frame m_dialogParent;
   protected int m_quality;
   protected String m_copyPrefix;
   protected ProgressDialog m_progressDialog;
   /**
    * Set while run waits on the external process and cleared afterwards.
    */
   protected Process m_currentProcess;
   protected boolean m_bLandscape = false;
   protected String m_printMatrix = "2x3";

   /**
    * Public and not final, so changing it alters the slot count that every loop uses.
    */
   public static int MAX_IMAGES = 17;

}
