/*
 * Drives the photo-page program from inside the test JVM: start launches it once through
 * APhotoPage.main, and newPage resets the border, the page and the gallery before each test, so no
 * test depends on another's leftovers. Tests act through real mouse moves and keys from a
 * java.awt.Robot, or by calling the frame's handlers on the event dispatch thread. They then read
 * the canvas's slot arrays and rendered image files. Dialogs are answered by answerLater from a
 * background thread started before the action, or closed by cancelFileDialog. waitFor polls for
 * rendering that finishes later, and photo locates the picture inside a rendered image.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the installed program as APhotoPage.main starts it and drives its jobs the way a user does. */
public class JobsIT {
  /**
   * Set once by start and shared by every test; the program runs in this JVM, so its fields are
   * read directly.
   */
  static PPCFrame frame;
  static PPCCanvas canvas;
  static Robot robot;
  /**
   * Each path ends in a separator, so file names are appended to it directly.
   */
  static final String HOME = System.getProperty("java.home") + File.separator;
  static final String SAMPLES = HOME + "SampleImages" + File.separator;
  static final String PROGRAM = HOME + "APhotoPage" + File.separator;
  static final String MY_PAGES = PROGRAM + "MyPhotoPages" + File.separator;

  @BeforeClass
  public static void start() throws Exception {
    APhotoPage.main(new String[0]);
    frame = APhotoPage.frMain;
    canvas = frame.m_ppcCanvas;
    robot = new Robot();
    robot.setAutoDelay(20);
    robot.waitForIdle();
  }

  @Before
  public void newPage() throws Exception {
    // Resets the stored border to width 0 and matte 0 on colour 16777215, which colorRef turns
    // into white, so a border set by one test does not reach the next test's renders.
    TVImageEdit.setBorder("-k 0 -l 0 1 -37 0 400 0 0 0 0 32768 Arial [text] -j 50 -y 2 -m 0 -c 16777215");
    // invokeAndWait makes the new page exist before the gallery is changed and the test begins.
    EventQueue.invokeAndWait(() -> canvas.newPPC(canvas.getQuality()));
    frame.imageGalleryScrollPane.setImageDirectory(SAMPLES);
    robot.waitForIdle();
  }

  @Test
  public void startShowsMainWindowWithGallery() {
    assertEquals("APhotoPage(TM)", frame.getTitle());
    assertTrue(frame.isShowing());
    assertEquals("sample1.jpg", frame.imageGalleryScrollPane.filenameAt(0));
  }

  @Test
  public void dragFromGalleryFitsPhotoIntoSlot() throws Exception {
    dropFromGallery(0, 0);
    assertEquals(SAMPLES + "sample1.jpg", canvas.m_filenames[0]);
    BufferedImage slot = ImageIO.read(new File(canvas.m_tmpFilenames[0]));
    assertEquals(canvas.m_outWidth, slot.getWidth());
    assertEquals(canvas.m_outHeight, slot.getHeight());
    // The assertions expect sample1 to fill the slot's width at 4:3, e.g. 600 wide gives 450 high;
    // the 2 pixels of slack cover photo's sampling of every second pixel.
    Rectangle photo = photo(slot);
    assertEquals(canvas.m_outWidth, photo.width, 2);
    assertEquals(photo.width * 3 / 4, photo.height, 2);
  }

  @Test
  public void dragOnPageMovesCopiesAndDeletes() throws Exception {
    dropFromGallery(0, 0);
    drag(center(0), center(1));
    assertNull(canvas.m_filenames[0]);
    assertEquals(SAMPLES + "sample1.jpg", canvas.m_filenames[1]);

    // Dropping on the clipboard slot copies: both slots name the same source file but keep
    // separate rendered files.
    drag(center(1), center(canvas.m_clipboardIndex));
    assertEquals(canvas.m_filenames[1], canvas.m_filenames[canvas.m_clipboardIndex]);
    assertNotEquals(canvas.m_tmpFilenames[1], canvas.m_tmpFilenames[canvas.m_clipboardIndex]);

    Rectangle trash = canvas.m_dragTrashRect;
    // Dropping on the trash removes the photo from the page, while the clipboard copy stays.
    drag(center(1), new Point(trash.x + trash.width / 2, trash.y + trash.height / 2));
    assertNull(canvas.m_filenames[1]);
    assertNotNull(canvas.m_filenames[canvas.m_clipboardIndex]);
  }

  @Test
  public void rotateTurnsThePhotoAndAddsUp() throws Exception {
    dropFromGallery(0, 0);
    act(PPCFrame.rotateRightTbButton);
    Rectangle photo = photo(ImageIO.read(new File(canvas.m_tmpFilenames[0])));
    assertTrue(photo.height > photo.width);
    act(PPCFrame.rotateLeftTbButton);
    act(PPCFrame.rotateLeftTbButton);
    // Right once and left twice nets -90 degrees, recorded as 90 - 90 - 90 + 360 = 270.
    assertEquals(Integer.valueOf(270), canvas.m_rotateBeforeEditParams[0]);
    photo = photo(ImageIO.read(new File(canvas.m_tmpFilenames[0])));
    assertTrue(photo.height > photo.width);
  }

  @Test
  public void copyAnsweredNoFillsOnlyEmptySlots() throws Exception {
    dropFromGallery(1, 0);
    // Started before act so the copy's question gets No; only slot 0 held a photo, so every slot
    // ends up with sample2 and a rendered file.
    answerLater("No");
    act(PPCFrame.copyTbButton);
    for (int i = 0; i < canvas.totalRectangles; i++) {
      assertEquals(SAMPLES + "sample2.jpg", canvas.m_filenames[i]);
      assertTrue(new File(canvas.m_tmpFilenames[i]).exists());
    }
  }

  @Test
  public void layoutOrientationAndResolutionReRenderThePhotos() throws Exception {
    dropFromGallery(0, 0);
    dropFromGallery(1, 5);
    try {
      choose(PPCFrame.m_Layout4CheckboxMenuItem);
      // Four slots drop slot 5, which the new layout no longer has.
      assertNull(canvas.m_filenames[5]);
      assertSlots(4, 600, 800);
      choose(PPCFrame.m_LandscapeCheckboxMenuItem);
      assertSlots(4, 800, 600);
      choose(PPCFrame.m_240CheckboxMenuItem);
      // At 240 the slot shrinks from 800x600 to 480x360, keeping its 4:3 shape.
      assertSlots(4, 480, 360);
    } finally {
      // Restores the six-slot portrait page at 400 for later tests; the page is emptied first, so
      // choose asks no question.
      EventQueue.invokeAndWait(() -> canvas.newPPC(canvas.getQuality()));
      frame.applicationProps.put("showResolutionWarning", "false");
      choose(PPCFrame.m_Layout6CheckboxMenuItem);
      choose(PPCFrame.m_PortraitCheckboxMenuItem);
      choose(PPCFrame.m_400CheckboxMenuItem);
    }
  }

  @Test
  public void exportWritesThePageWithItsPhotos() throws Exception {
    dropFromGallery(0, 0);
    File out = new File(MY_PAGES + "export.jpg");
    out.delete();
    EventQueue.invokeAndWait(() -> canvas.exportAsJPG(out.getPath()));
    // The file is written on exportAsJPGThread, so the test joins it, for at most 60 seconds,
    // before reading it.
    canvas.exportAsJPGThread.join(60000);
    BufferedImage page = ImageIO.read(out);
    assertEquals(1200, page.getWidth());
    assertEquals(1600, page.getHeight());
    // A six-slot portrait page of 1200x1600 has cells of 600x533 (1600 / 3 rounded down); the
    // top-left cell holds slot 0's photo and the bottom-right one, starting at y 1066, stays
    // empty.
    assertFalse(photo(page.getSubimage(0, 0, 600, 533)).isEmpty());
    assertTrue(photo(page.getSubimage(600, 1066, 600, 533)).isEmpty());
  }

  @Test
  public void exportProposesThePageNameWithJpg() throws Exception {
    dropFromGallery(0, 0);
    assertTrue(canvas.save(MY_PAGES + "Trip.App"));
    act(PPCFrame.exportjpgMenuItem);
    // The file dialog proposes the saved page's name with .jpg appended; it is read and the dialog
    // cancelled.
    assertEquals("Trip.App.jpg", cancelFileDialog());
  }

  @Test
  public void printSendsThePageToThePrinter() throws Exception {
    dropFromGallery(2, 5);
    File printout = new File(PROGRAM + "printout.jpg");
    printout.delete();
    act(PPCFrame.printTbButton);
    canvas.printThread.join(60000);
    BufferedImage page = ImageIO.read(printout);
    assertEquals(1200, page.getWidth());
    // Slot 5 lands in the bottom-right cell of the printed page, and the frame must be enabled
    // again afterwards.
    assertFalse(photo(page.getSubimage(600, 1066, 600, 533)).isEmpty());
    assertTrue(frame.isEnabled());
  }

  @Test
  public void editDialogRendersTheSlotWithItsSettings() throws Exception {
    dropFromGallery(0, 0);
    act(PPCFrame.editTbButton);
    typeIntoToolDialog("10");
    // The recorded edit parameters and the frame taking actions again mark the end of the edit.
    waitFor(() -> canvas.m_editParams[0] != null && frame.getHandleActions());
    Rectangle photo = photo(ImageIO.read(new File(canvas.m_tmpFilenames[0])));
    // A 10 percent matte leaves at least 53 pixels of white, 10 percent of a 533-pixel slot side.
    assertTrue(photo.x >= 53);
  }

  @Test
  public void doubleClickEditsAndLeavesNoDragBehind() throws Exception {
    dropFromGallery(0, 0);
    Point c = canvas.getLocationOnScreen(), p = center(0);
    // Two clicks at one spot make a double-click, which opens the edit dialog.
    click(c.x + p.x, c.y + p.y);
    click(c.x + p.x, c.y + p.y);
    typeIntoToolDialog("10");
    waitFor(() -> canvas.m_editParams[0] != null && frame.getHandleActions());
    Rectangle trash = canvas.m_dragTrashRect;
    // Dragging empty slot 1 to the trash must leave slot 0 alone; a drag of slot 0 still pending
    // after the double-click would delete it.
    drag(center(1), new Point(trash.x + trash.width / 2, trash.y + trash.height / 2));
    assertEquals(SAMPLES + "sample1.jpg", canvas.m_filenames[0]);
  }

  @Test
  public void borderDialogWithoutItsToolGivesControlBack() throws Exception {
    File tool = new File(HOME + "bin" + File.separator + "ASmallerImage.exe"), off = new File(tool.getPath() + ".off");
    // Renaming the tool stops the program from starting it; the finally block renames it back even
    // when the test fails.
    assertTrue(tool.renameTo(off));
    try {
      answerLater("OK");
      act(PPCFrame.borderMenuItem);
      // Gives the failed launch time to show its message before waiting for control to come back.
      Thread.sleep(2000);
      waitFor(() -> frame.getHandleActions());
    } finally {
      off.renameTo(tool);
    }
  }

  @Test
  public void borderDialogAndBorderForAllReRenderSlots() throws Exception {
    dropFromGallery(0, 0);
    dropFromGallery(1, 1);
    String first = canvas.m_tmpFilenames[0], second = canvas.m_tmpFilenames[1];
    act(PPCFrame.borderMenuItem);
    typeIntoToolDialog("10");
    // "-m 10 " appears once the tool has written the new border line, and the slot's rendered file
    // must have changed and reloaded.
    waitFor(() -> TVImageEdit.getBorder().contains("-m 10 ") && TVImageEdit.getBorder().equals(canvas.m_borderBeforeEditParams[1])
        && !second.equals(canvas.m_tmpFilenames[1]) && canvas.m_images[1] != null);
    assertTrue(photo(ImageIO.read(new File(canvas.m_tmpFilenames[1]))).y >= 53);
    // The dialog re-renders only slot 1, selected by the last drop; slot 0 keeps its file until
    // the border is applied to all slots.
    assertEquals(first, canvas.m_tmpFilenames[0]);

    act(PPCFrame.applyBorderMenuItem);
    waitFor(() -> !first.equals(canvas.m_tmpFilenames[0]) && canvas.m_images[0] != null);
    assertTrue(photo(ImageIO.read(new File(canvas.m_tmpFilenames[0]))).x >= 53);
  }

  @Test
  public void savedPageOpensAgain() throws Exception {
    dropFromGallery(1, 2);
    act(PPCFrame.rotateRightTbButton);
    String path = MY_PAGES + "page.app";
    assertTrue(canvas.save(path));
    EventQueue.invokeAndWait(() -> canvas.newPPC(canvas.getQuality()));
    assertNull(canvas.m_filenames[2]);
    boolean[] loaded = new boolean[1];
    EventQueue.invokeAndWait(() -> loaded[0] = canvas.load(path));
    assertTrue(loaded[0]);
    assertEquals(SAMPLES + "sample2.jpg", canvas.m_filenames[2]);
    assertEquals(Integer.valueOf(90), canvas.m_rotateBeforeEditParams[2]);
    Rectangle photo = photo(ImageIO.read(new File(canvas.m_tmpFilenames[2])));
    // sample2 is 240x320, so turned 90 degrees and reloaded it must be wider than tall.
    assertTrue(photo.width > photo.height);
  }

  @Test
  public void newPageKeepsThePageWhenItsSaveIsCancelled() throws Exception {
    dropFromGallery(0, 0);
    // Yes asks to save first; cancelling that save must keep the page and its modified state.
    answerLater("Yes");
    act(PPCFrame.newMenuItem);
    cancelFileDialog();
    Thread.sleep(500);
    assertEquals(SAMPLES + "sample1.jpg", canvas.m_filenames[0]);
    assertTrue(canvas.modified());
  }

  @Test
  public void openKeepsThePageWhenItsSaveIsCancelled() throws Exception {
    dropFromGallery(0, 0);
    answerLater("Yes");
    act(PPCFrame.openMenuItem);
    // Open offers to save the unnamed page first, so the dialog proposes untitled.app.
    assertEquals("untitled.app", cancelFileDialog());
    assertEquals(SAMPLES + "sample1.jpg", canvas.m_filenames[0]);
  }

  @Test
  public void galleryShowsNotesChosenFilesAndClears() throws Exception {
    act(frame.imageGalleryNotesButton);
    assertEquals("note1.jpg", frame.imageGalleryScrollPane.filenameAt(0));
    assertEquals("note2.jpg", frame.imageGalleryScrollPane.filenameAt(1));

    // A "dir|name" string shows only the named file; a bare directory shows all its images.
    frame.imageGalleryScrollPane.setImages(SAMPLES + "|sample3.jpg");
    assertEquals("sample3.jpg", frame.imageGalleryScrollPane.filenameAt(0));
    assertEquals(new Dimension(320, 240), frame.imageGalleryScrollPane.dimensionAt(0));
    frame.imageGalleryScrollPane.setImages(SAMPLES);
    assertEquals("sample2.jpg", frame.imageGalleryScrollPane.filenameAt(1));

    act(frame.imageGalleryClearButton);
    // A cleared gallery has a preferred height of 1.
    assertEquals(1, frame.imageGalleryImageSelectorCanvas.getPreferredSize().height);
  }

  @Test
  public void mouseOverGalleryNamesThePhoto() throws Exception {
    Point p = frame.imageGalleryImageSelectorCanvas.getLocationOnScreen();
    // 40 pixels into the second cell the mouse rests over sample2, whose name and size appear in
    // the text field.
    robot.mouseMove(p.x + 50, p.y + ImageSelectorCanvas.CELL_HEIGHT + 40);
    robot.waitForIdle();
    waitFor(() -> frame.imageGalleryNameTextField.getText().equals("sample2.jpg (240x320)"));
  }

  @Test
  public void recentFoldersPopupReloadsAFolder() throws Exception {
    String notes = PROGRAM + "Notes" + File.separator;
    // A multi-selection entry is listed under its directory, the text before '|'.
    frame.updateRecentList(notes + "|note2.jpg");
    act(frame.imageGalleryRecentButton);
    MenuItem item = frame.recentPopupMenu.getItem(0);
    assertEquals(notes, item.getLabel());
    robot.keyPress(KeyEvent.VK_ESCAPE);
    robot.keyRelease(KeyEvent.VK_ESCAPE);
    frame.imageGalleryScrollPane.clear();
    // With the popup as source and the folder label as command, actionPerformed reloads that
    // folder.
    act(frame.recentPopupMenu, item.getLabel());
    assertEquals("note2.jpg", frame.imageGalleryScrollPane.filenameAt(0));
  }

  @Test
  public void helpAndQuickStartShowTheirPages() throws Exception {
    act(PPCFrame.helpTbButton);
    assertTrue(frame.m_helpDialog.isShowing());
    assertTrue(frame.m_helpDialog.m_pane.getPage().getPath().endsWith("help.htm"));
    act(PPCFrame.quickStartMenuItem);
    assertTrue(frame.m_helpDialog.m_pane.getPage().getPath().endsWith("quikstart.htm"));
    try {
      // A missing page must make changeDocument throw IOException; returning normally fails the
      // test.
      frame.m_helpDialog.changeDocument(new File(HOME + "missing.htm").toURI().toURL());
      fail();
    } catch (java.io.IOException expected) {
    }
  }

  @Test
  public void aboutBoxOpensAndCloses() throws Exception {
    // The returned thread is joined so the test can check that the Close button was found within
    // ten seconds.
    Thread answer = answerLater("Close");
    act(PPCFrame.aboutMenuItem);
    answer.join(10000);
    assertFalse(answer.isAlive());
  }

  /** Checks a Layout or Options item as a click does, answers Yes if asked and waits for the re-render. */
  static void choose(CheckboxMenuItem item) throws Exception {
    // Only a page with photos needs the Yes answer before its re-render.
    if (canvas.containsImages())
      answerLater("Yes");
    EventQueue.invokeAndWait(() -> {
      // setState alone fires no ItemEvent, so the event a click would bring is passed to
      // itemStateChanged by hand.
      item.setState(true);
      frame.itemStateChanged(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item.getLabel(), ItemEvent.SELECTED));
    });
    // The frame being enabled again is taken as the end of the re-render.
    waitFor(() -> frame.isEnabled());
  }

  /** Checks the page's slot count and the size of slot 0's rendered file. */
  static void assertSlots(int slots, int width, int height) throws Exception {
    assertEquals(slots, canvas.totalRectangles);
    BufferedImage slot = ImageIO.read(new File(canvas.m_tmpFilenames[0]));
    assertEquals(width, slot.getWidth());
    assertEquals(height, slot.getHeight());
  }

  /** Presses the button with this label on the next dialog that shows it. */
  static Thread answerLater(String label) {
    Thread t = new Thread(() -> {
      // Polls 400 times at 50 ms, about 20 seconds, then gives up silently.
      for (int n = 0; n < 400; n++) {
        for (Window w : Window.getWindows())
          if (w instanceof Dialog && w.isShowing()) {
            Button b = button(w, label);
            if (b != null) {
              // The click is queued onto the event thread, where AWT listeners run.
              EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
              return;
            }
          }
        robot.delay(50);
      }
    });
    t.start();
    return t;
  }

  /** Cancels the file dialog once it shows, waits for the main window and returns the name it proposed. */
  static String cancelFileDialog() throws Exception {
    FileDialog[] shown = new FileDialog[1];
    // Keeps the showing FileDialog once one appears.
    waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof FileDialog && w.isShowing())
          shown[0] = (FileDialog) w;
      return shown[0] != null;
    });
    // The proposed name is read before the dialog is hidden.
    String name = shown[0].getFile();
    EventQueue.invokeLater(() -> shown[0].setVisible(false));
    waitFor(() -> frame.isEnabled());
    return name;
  }

  static Button button(Container c, String label) {
    for (Component k : c.getComponents()) {
      // Searches depth first; labels are trimmed so padded button texts still match.
      if (k instanceof Button && label.equals(((Button) k).getLabel().trim()))
        return (Button) k;
      Button inner = k instanceof Container ? button((Container) k, label) : null;
      if (inner != null)
        return inner;
    }
    return null;
  }

  static void act(Object source) throws Exception {
    act(source, "");
  }

  static void act(Object source, String command) throws Exception {
    // invokeAndWait runs the handler on the event thread, and waitForIdle lets the events it
    // queued be processed.
    EventQueue.invokeAndWait(() -> frame.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command)));
    robot.waitForIdle();
  }

  /** The image tools' dialog opens in the screen's centre with its matte field there. */
  static void typeIntoToolDialog(String matte) throws Exception {
    Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
    // 40 right and 8 down from the screen centre lands in the matte field.
    int x = s.width / 2 + 40, y = s.height / 2 + 8;
    // pgrep exits with 0 once a process whose command line contains ASmallerImage is running.
    waitFor(() -> Runtime.getRuntime().exec(new String[] { "pgrep", "-f", "ASmallerImage" }).waitFor() == 0);
    robot.delay(3000);
    click(x, y);
    // End puts the caret after the field's "0", so typing 10 gives "010", which parses as 10.
    robot.keyPress(KeyEvent.VK_END);
    robot.keyRelease(KeyEvent.VK_END);
    for (char c : matte.toCharArray()) {
      robot.keyPress(c);
      robot.keyRelease(c);
    }
    robot.keyPress(KeyEvent.VK_ENTER);
    robot.keyRelease(KeyEvent.VK_ENTER);
  }

  static Point center(int slot) {
    Rectangle r = canvas.m_rectangles[slot];
    return new Point(r.x + r.width / 2, r.y + r.height / 2);
  }

  static void dropFromGallery(int image, int slot) throws Exception {
    Point g = frame.imageGalleryImageSelectorCanvas.getLocationOnScreen();
    Point c = canvas.getLocationOnScreen();
    Point to = center(slot);
    screenDrag(g.x + 50, g.y + image * ImageSelectorCanvas.CELL_HEIGHT + 40, c.x + to.x, c.y + to.y);
    // A drop ends when the slot has a file and a loaded image and no drag outline is left.
    waitFor(() -> canvas.m_filenames[slot] != null && canvas.m_images[slot] != null && canvas.m_dragGraphics == null);
    assertEquals(slot, canvas.m_selectedIndex);
  }

  static void drag(Point from, Point to) throws Exception {
    Point c = canvas.getLocationOnScreen();
    screenDrag(c.x + from.x, c.y + from.y, c.x + to.x, c.y + to.y);
    robot.delay(300);
    // A press on a slot toggles its selection; a plain click leaves no drag behind.
    waitFor(() -> canvas.m_dragGraphics == null);
  }

  /** Presses at the first point, glides to the second in ten steps and releases there. */
  static void screenDrag(int x0, int y0, int x1, int y1) {
    robot.mouseMove(x0, y0);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    for (int i = 1; i <= 10; i++)
      robot.mouseMove(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    robot.waitForIdle();
  }

  static void click(int x, int y) {
    robot.mouseMove(x, y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  static void waitFor(Condition c) throws Exception {
    // 600 polls at 100 ms allow 60 seconds before the test fails.
    for (int n = 0; n < 600; n++) {
      if (c.holds())
        return;
      Thread.sleep(100);
    }
    fail("timed out");
  }

  /** The bounds of the coloured photo pixels, leaving out white matte, grey and black borders. */
  static Rectangle photo(BufferedImage image) {
    Rectangle r = null;
    for (int y = 0; y < image.getHeight(); y += 2)
      for (int x = 0; x < image.getWidth(); x += 2) {
        Color c = new Color(image.getRGB(x, y));
        // Chroma is the spread between the largest and smallest channel: red (200,40,30) gives 170
        // and counts, while white, grey and black give 0.
        int chroma = Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue())) - Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue()));
        if (chroma > 40) {
          if (r == null)
            r = new Rectangle(x, y, 1, 1);
          else
            r.add(new Rectangle(x, y, 2, 2));
        }
      }
    // With no coloured pixel the result is an empty rectangle, which isEmpty reports.
    return r == null ? new Rectangle() : r;
  }
}
