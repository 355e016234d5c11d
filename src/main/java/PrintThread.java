/*
 * Runs a print job on a daemon thread so the caller is not blocked. It copies the non-null source
 * images to temporary files that share one generated prefix and a trailing index. It then starts
 * TVImageEdit.CreatePrintMatrix on the first copy, waits for that process, deletes the copies,
 * passes the resulting JPEG to TVImageEdit.PrintJpg, and finally deletes the JPEG. An optional
 * progress dialog reports each stage, and hiding it cancels the remaining work. cleanup() can
 * abort from another thread by using the process and file names that run() stores in fields.
 */
import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;

/**
 * A class that creates an APhotoPage and sends it to the printer.
 */
class PrintThread extends Thread{
        /** The names of the tmp image files */
    protected String m_tmpFilenames[];
    /** The directory to put temporary files */
    protected String m_tempDirname;
    /** The JPEG quality level used*/
    protected int m_quality;
    /** The dialog to display while waiting */
    protected ProgressDialog m_progressDialog;
    /** The dialog's parent */
    protected Frame m_dialogParent;
    /** The prefix for all of the copied image files*/
    protected String m_copyPrefix;
    /** The file to hold the APhotoPage JPEG*/
    protected String m_jpgFilename;
    /** The currently executing TVImageEdit process */
    protected Process m_currentProcess;
    /** Should it show a preview during printing */
    protected boolean m_bShowPreview = false;
    /** Should the orientation be landscape */
    protected boolean m_bLandscape = false;
    /** The print matrix size */
    protected String m_printMatrix = "2x3";

    /** The maximum number of images to generate matrix of */
    public static int MAX_IMAGES = 17;

    /**
     * Creates a new PrintThread.
     * @param filenames The array of tmp image file names used for the
     *                  APhotoPage; null entries are skipped
     * @param directoryname A directory to store temporary files in
     * @param quality The compression quality for the images
     * @param parent The parent frame for the dialog
     * @param progressDialog the dialog to display progress
     * @param bShowPreview A flag indicating whether to show a preview dialog
     * @param bLandscape A flag indicating intended landscape or portrait mode
     * @param printMatrix The type of print matrix to use.
     */
    public PrintThread(String filenames[], String directoryname ,
                        int quality, Frame parent,
                       ProgressDialog progressDialog, boolean bShowPreview,
                       boolean bLandscape, String printMatrix) {

        // make this a daemon thread so it does not keep the VM running
        this.setDaemon(true);
        // The filenames array is stored by reference, not copied. Both run and cleanup index it
        // from 0 to MAX_IMAGES - 2, so it must be non-null and hold at least MAX_IMAGES - 1
        // entries.
        m_progressDialog = progressDialog;
        m_dialogParent = parent;
        m_tmpFilenames = filenames;
        m_tempDirname = directoryname;
        m_quality = quality;
        m_bShowPreview = bShowPreview;
        m_bLandscape = bLandscape;
        m_printMatrix = printMatrix;
    }

    /**
     * Each stage runs only if no earlier stage failed or was cancelled. The copied files and the
     * JPEG are deleted whatever the outcome, and the parent frame is re-enabled at the end.
     */
    public void run() {
        boolean bError = false;
        boolean bInterrupted = false;

        // bring up a progress dialog
        if(m_progressDialog != null) {
            m_progressDialog.setVisible(true);
            // The parent stays disabled with a wait cursor for the whole job, and is restored by
            // the block at the end of run.
            m_dialogParent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            m_dialogParent.setEnabled(false);
        }

        // create a temporary file for holding the jpg
        m_jpgFilename = TempFilename.getFilename(m_tempDirname);
        // make sure it has the right extension
        m_jpgFilename = m_jpgFilename + ".jpg";
        // come up with a unique base name for the copied image files
        m_copyPrefix = TempFilename.getFilename(m_tempDirname);


        // The same counter drives both the copy loop and the delete loop.
        int count = 0;
        try{
            // copy all of the tmp files and save as tpgs
            for(count=0;count<(MAX_IMAGES - 1); count++) {
                // Null entries are skipped, but the index still advances, so copy numbers match
                // array positions. For example, an image at position 3 is copied to the prefix
                // followed by "3.tpg".
                if(m_tmpFilenames[count] != null) {
                    FileCopier.copyFile(m_tmpFilenames[count],
                                          m_copyPrefix +
                                                                    count + ".tpg");
                }
                if(m_progressDialog != null) {
                    // Progress is count divided by MAX_IMAGES - 1. With MAX_IMAGES at 17 and count
                    // 8, it reports 8/16 = 0.5.
                    m_progressDialog.setPercent((double)count/(MAX_IMAGES - 1));
                    // quit if the progress dialog was hidden
                    bInterrupted = !m_progressDialog.isShowing();
                    // A dialog that is no longer showing counts as a user cancel and stops the
                    // copying early.
                    if(bInterrupted)
                        break;
                }
            }

        }catch(Exception e) {
            // tell the user what happened
            MessageDialog dlg =
                new MessageDialog(m_dialogParent,
                                  "An error occured while trying to" +
                                  " rotate.\nPlease reinstall APhotoPage",
                                  "Error",
                                  true);
            // Any exception while copying, including indexing past a short array, skips both the
            // matrix step and printing.
            bError = true;
        }

        if(!bError && !bInterrupted) {
            // create a matrix print from the images
            try{
                // The template name combines orientation and quality. For example, landscape with
                // quality 75 gives "Landscape75.jpg".
                String templateName;
                if(m_bLandscape) {
                    templateName = "Landscape" + m_quality + ".jpg";
                }
                else {
                    templateName = "Portrait" + m_quality + ".jpg";
                }

                // Only the name of copy 0 is passed; the other copies share its prefix with
                // consecutive indices. The process handle is kept in the field so cleanup() can
                // destroy it while run waits.
                m_currentProcess = TVImageEdit.CreatePrintMatrix(
                    m_copyPrefix + "0.tpg", // use the first image in the set
                    templateName,
                    m_jpgFilename,
                    m_printMatrix);              // type of print matrix to create
                // A null process means the matrix could not be started, and this is treated as
                // failure.
                if(m_currentProcess == null)
                    bError = true;
                else{

                    // wait for the process to finish
                    try{
                        m_currentProcess.waitFor();
                        // Any nonzero exit value is treated as failure, and so is an interrupted
                        // wait.
                        bError = m_currentProcess.exitValue() != 0;
                    }
                    catch(InterruptedException ie){
                        bError = true;
                    }
                }
                // The field is cleared once the process has ended, so cleanup() only destroys a
                // process that is still running.
                m_currentProcess = null;
                if(bError)
                {
                    MessageDialog dlg =
                        new MessageDialog(m_dialogParent,
                                          "An error occured while trying to create the APhotoPage.\n" +
                                          "If the problem persists please contact the software vendor.",
                                          "Error", true);
                }

                if(m_progressDialog != null) {
                    // After the matrix step, progress is set to a fixed 0.8. Hiding the dialog
                    // here still cancels printing, even though the matrix was built.
                    m_progressDialog.setPercent(0.8);
                    bInterrupted = !m_progressDialog.isShowing();

                }

            }catch(Exception e) {
                // tell the user what happened
                MessageDialog dlg =
                    new MessageDialog(m_dialogParent,
                                      "An error occured while trying to create the APhotoPage.\n" +
                                      "Please reinstall APhotoPage.",
                                      "Error",
                                      true);
                bError = true;
            }
        }

        // delete copied files
        for(count=0;count<(MAX_IMAGES - 1); count++) {
            // The null test matches the copy loop, so only positions that had a source image are
            // deleted. A copy never made because of an early break just fails to delete, and that
            // failure is ignored.
            if(m_tmpFilenames[count] != null) {
                try{
                    File tmpFile =
                        new File(m_copyPrefix
                                 + count + ".tpg");
                    tmpFile.delete();
                }
                catch(Exception e) {}
            }
            if(m_progressDialog != null) {
                // bInterrupted is re-read on each pass, so hiding the dialog during deletion also
                // prevents printing.
                m_progressDialog.setPercent(1.0);
                bInterrupted = !m_progressDialog.isShowing();
            }
        }


        if(!bInterrupted && !bError) {

            try{
                // The preview and orientation flags go straight to the print call. The JPEG is
                // deleted right after this returns.
                TVImageEdit.PrintJpg(m_jpgFilename, m_bShowPreview,
                                    m_bLandscape);
            }catch(Exception e) {
                // The parent is restored before the error dialog is shown. The same restore runs
                // again at the end of run, which has no further effect.
                if(m_progressDialog != null) {
                    m_progressDialog.setVisible(false);
                    m_dialogParent.setEnabled(true);
                    m_dialogParent.setCursor(Cursor.getDefaultCursor());
                }
                // tell the user what happened
                MessageDialog dlg =
                    new MessageDialog(m_dialogParent,
                                   "An error occured while attempting to print." +
                                      "\nPlease reinstall APhotoPage",
                                   "Error",
                                   true);
            }
        }

        // remove the jpeg file created
        try{
            // The JPEG is deleted in every outcome, including when the matrix step never created
            // it.
            File jpgFile = new File(m_jpgFilename);
            jpgFile.delete();
        }
        catch(Exception e) {}

        // This runs on every path, so the parent is never left disabled with a wait cursor.
        if(m_progressDialog != null) {
            m_dialogParent.setEnabled(true);
            m_dialogParent.setCursor(Cursor.getDefaultCursor());
            m_progressDialog.setVisible(false);
        }

    }

    /**
     * Aborts a job that may be running on another thread: it kills the matrix process, if any, and
     * deletes the files under the names run() generated. The null checks cover a call made before
     * run has set the prefix or the JPEG name.
     */
    public void cleanup() {
        // shutdown the currently running process; the field is read once, since run may clear it
        // at the same time
        Process process = m_currentProcess;
        if(process != null)
            process.destroy();

        // remove all copied files
        if(m_copyPrefix != null) {
            for(int fileCounter = 0;
                fileCounter<(PrintThread.MAX_IMAGES - 1);
                fileCounter++) {

                // This uses the same skip-null rule and the same index naming as the loops in run,
                // so it targets exactly the files run may have created.
                if(m_tmpFilenames[fileCounter] != null) {
                    try{
                        File tmpFile =
                            new File(m_copyPrefix +
                                     fileCounter + ".tpg");
                        tmpFile.delete();
                    }
                    catch(Exception e){}
                }
            }
        }

        // remove the jpg file created
        if(m_jpgFilename != null) {
            try{
                File jpgFile = new File(m_jpgFilename);
                jpgFile.delete();
            }catch(Exception e) {}
        }

    }
}
