/*
 * Runs the main window of a photo page editor, where the user arranges images from a side gallery
 * onto a page canvas and saves, opens, exports or prints the page. The constructor builds the
 * menus, toolbar, canvas and gallery, and registers the frame as the listener for all of them.
 * actionPerformed and itemStateChanged route each event to the canvas, to a dialog, or to a nested
 * daemon thread. The file dialogs for open, save, export and browse run on those threads, and each
 * thread disables the frame until it finishes. Settings, the last directory and five recent
 * gallery directories live in one Properties object that is written back to a file under java.home
 * after each change.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

/**
 * The frame is its own window, action and item listener, so every menu item, toolbar button and
 * gallery control reports to the two dispatch methods below.
 */
class PPCFrame extends Frame implements WindowListener, ActionListener, ItemListener {

  /**
   * Gallery widgets: a scroll pane of thumbnails, the canvas that reports hover and click events,
   * and a read-only field showing the name and size of the hovered image.
   */
  protected ImageGalleryScrollPane imageGalleryScrollPane;
  protected ImageSelectorCanvas imageGalleryImageSelectorCanvas;
  protected TextField imageGalleryNameTextField;
  protected TriVistaButton imageGalleryRecentButton;
  protected Button imageGalleryBrowseButton;
  protected Button imageGalleryClearButton;
  protected Button imageGalleryNotesButton;
  /**
   * Created on the first click of the recent button and then emptied and refilled on each later
   * click.
   */
  protected PopupMenu recentPopupMenu;

  /**
   * Saves the page off the event thread, then optionally starts a new page or exits, so that New
   * and Exit can wait for the save to finish before they act.
   */
  static class SaveThread extends Thread {
    private PPCFrame ppcFrame;
    Frame m_dialogParent;
    boolean m_forceDialog = false;
    boolean m_performNew = false;
    boolean m_exit = false;

    /**
     * forceDialog always asks for a file name (Save As), performNew starts a blank page after
     * saving, and exit quits the program after saving.
     */
    public SaveThread(PPCFrame frame,Frame dialogParent, boolean forceDialog,boolean performNew,boolean exit){ 
      super(); this.ppcFrame = frame; 
      // Daemon threads do not keep the JVM running on their own after the window goes away.
      setDaemon(true);
      m_dialogParent = dialogParent;
      m_forceDialog = forceDialog;
      m_performNew = performNew;
      m_exit = exit;
    }
    public void run() {
      // The frame stays disabled, with its event handling off, while savePPC may show a modal file
      // dialog and write the file.
      ppcFrame.setEnabled( false );
      ppcFrame.savePPC( m_forceDialog );
      ppcFrame.setEnabled( true );
      // A page still modified was not saved (the dialog was cancelled or the write failed), so it
      // is neither replaced by a new page nor lost at exit.
      if (ppcFrame.m_ppcCanvas.modified()) return;

      // Takes the resolution for the new page from whichever resolution menu item is checked,
      // testing medium, lowest, then high; if none of those is checked it falls back to the low
      // (240) setting.
      if (m_performNew) {
        int res;
        // The menu items are static fields, so this static nested class reads them without going
        // through ppcFrame.
        if (m_400CheckboxMenuItem.getState()) {
          res = PPCCanvas.RES_400;
        } else if (m_200CheckboxMenuItem.getState()) {
          res = PPCCanvas.RES_200;
        } else if (m_480CheckboxMenuItem.getState()) {
          res = PPCCanvas.RES_480;
        } else
          res = PPCCanvas.RES_240;
        ppcFrame.m_ppcCanvas.newPPC(res);
        m_dialogParent.setTitle( "APhotoPage(TM)" );
      }
      // The page is saved, so verifyAndExit goes straight to its clean exit: it deletes the
      // canvas's temporary files, writes the border settings and ends the process with status 0.
      if (m_exit) {
        ppcFrame.verifyAndExit();
      }
    }
  }

  /**
   * Opens a saved page file: it first offers to save unsaved changes, then shows the load dialog,
   * loads the file, and brings the resolution and layout menus into line with the loaded page.
   */
  static class OpenThread extends Thread {
    private PPCFrame ppcFrame;
    Frame m_dialogParent;
    public OpenThread(PPCFrame frame,Frame dialogParent){ 
      super(); this.ppcFrame = frame; 
      setDaemon(true);
      m_dialogParent = dialogParent;
    }
    /**
     * The frame stays disabled from here to the end of run; every return path re-enables it first.
     */
    public void run() {
      // check to see if current ppc has been modified
      ppcFrame.setEnabled( false );
      // A modified page triggers a three-way question before anything is discarded.
      if (ppcFrame.m_ppcCanvas.modified()) {
        String name = ppcFrame.m_ppcCanvas.getPPCFilename();

        // With no file name yet, the prompt uses the program name; otherwise only the part after
        // the last separator is shown, for example "trip.app" from a full path.
        if (name==null) {
          name = "APhotoPage";
        } else {
          int i = name.lastIndexOf( java.io.File.separator );
          if (i!=-1)
            name = name.substring( i+1 );
        }
        QuestionDialog dlg = new QuestionDialog( m_dialogParent,
          "\nSave changes to "+name+"?",
          "APhotoPage",
          true,
          true );
        dlg.setVisible( true );
        int ret = dlg.getResponseInt();
        // A response of 0 saves in place on this thread, and a page still modified after it was not
        // saved, which cancels the open as -1 or 2 do; any other response drops the changes and
        // goes on.
        if (ret==0) {
          ppcFrame.savePPC(false);
          if (ppcFrame.m_ppcCanvas.modified()) {
            ppcFrame.setEnabled( true );
            return;
          }
        } else
        if ((ret==-1)||(ret==2)) {
          ppcFrame.setEnabled( true );
          return;
        }
      }

      // The open and save dialog is shared, so filter, extension, mode and title are reset on
      // every use.
      ppcFrame.m_openAndSaveFileDialog.setFilter("APhotoPage Files (*.app)|*.app");
      ppcFrame.m_openAndSaveFileDialog.setExt("app");
      ppcFrame.m_openAndSaveFileDialog.setMode(WinFileDialog.LOAD);
      ppcFrame.m_openAndSaveFileDialog.setTitle("Open");

      // default to current ppc file name if there is one
      String path = ppcFrame.m_ppcCanvas.getPPCFilename();
      // Starts in the current file's location, or else in the stored last directory, which
      // defaults to MyPhotoPages under the program folder in java.home.
      if (path != null) {
        ppcFrame.m_openAndSaveFileDialog.setPath(path);
      } else {
        String dir = java.io.File.separator + "APhotoPage" + java.io.File.separator;
        dir = System.getProperty("java.home") + dir;
        dir = ppcFrame.applicationProps.getProperty("openAndSaveDir",
          dir + "MyPhotoPages" + java.io.File.separator);
        ppcFrame.m_openAndSaveFileDialog.setPath(dir);
      }
      ppcFrame.m_openAndSaveFileDialog.showDialog();
      path = ppcFrame.m_openAndSaveFileDialog.getPath();
      // A null path means the dialog was cancelled and nothing is loaded.
      if (path != null) {
        String filename = null;
        try {
        // Keeps the text after the last separator; with no separator lastIndexOf gives -1 and the
        // whole path is kept. A path ending in a separator gives an empty name and the open is
        // abandoned.
        filename = path.substring(path.lastIndexOf( java.io.File.separator )+1);
        } catch (Exception e) {
        filename=null;
        }
        if (filename==null || filename.length()<1) { ppcFrame.setEnabled( true ); return; }
        ppcFrame.setCursor( ppcFrame.waitCursor );
        // The title shows the file name only when the load succeeds.
        if (ppcFrame.m_ppcCanvas.load( path ))
          m_dialogParent.setTitle( filename+" - APhotoPage(TM)");
        else
          m_dialogParent.setTitle( "APhotoPage(TM)" );

        String dir;
        try {
          // Stores the directory part, trailing separator included, as the next default for open,
          // save and export, and writes it to disk at once.
          dir = path.substring(0,path.lastIndexOf(java.io.File.separator)+1);
        } catch (Exception e) {dir="";}
        ppcFrame.applicationProps.put("openAndSaveDir",dir);
        ppcFrame.writeApplicationProps();

        // All four items are cleared before one is checked, so exactly one resolution ends up
        // checked to match the loaded page; any value other than the three named constants maps to
        // the low item.
        m_200CheckboxMenuItem.setState(false);
        m_240CheckboxMenuItem.setState(false);
        m_480CheckboxMenuItem.setState(false);
        m_400CheckboxMenuItem.setState(false);
        int res = ppcFrame.m_ppcCanvas.getQuality();
        if (res==PPCCanvas.RES_400)
          m_400CheckboxMenuItem.setState(true);
        else
        if (res==PPCCanvas.RES_200)
          m_200CheckboxMenuItem.setState(true);
        else
        if (res==PPCCanvas.RES_480)
          m_480CheckboxMenuItem.setState(true);
        else
          m_240CheckboxMenuItem.setState(true);
        // conform gui items to current layout
        int lay = ppcFrame.m_ppcCanvas.getLayout();
        // The layout and orientation menus are not updated by the load itself, so they are synced
        // here from the canvas.
        boolean land = ppcFrame.m_ppcCanvas.getOrientation();
        ppcFrame.setLayoutStates( lay, land );

        ppcFrame.setCursor( Cursor.getDefaultCursor() );
      }
      ppcFrame.setEnabled( true );
    }
  }

  /**
   * Asks for a JPEG file name and exports the page to it, remembering the chosen directory as it
   * does after open and save.
   */
  static class GetJPGFileThread extends Thread {
    private PPCFrame ppcFrame;
    Frame m_dialogParent;
    public GetJPGFileThread(PPCFrame frame,Frame dialogParent){ 
      super(); this.ppcFrame = frame; 
      setDaemon(true);
      m_dialogParent = dialogParent;
    }
    public void run() {
      // ask for jpg filename to export
      ppcFrame.setEnabled( false );

      ppcFrame.m_openAndSaveFileDialog.setFilter("JPG Files (*.jpg;*.jpeg)|*.jpg;*.jpeg");
      ppcFrame.m_openAndSaveFileDialog.setExt("jpg");
      ppcFrame.m_openAndSaveFileDialog.setMode(WinFileDialog.SAVE);
      ppcFrame.m_openAndSaveFileDialog.setTitle("Export JPEG");

      // default to current ppc file name if there is one
      String path = ppcFrame.m_ppcCanvas.getPPCFilename();
      // Proposes the page's own name with a .jpg extension, for example "/pages/trip.app" becomes
      // "/pages/trip.jpg"; the lowercase extension is looked for first, and the uppercase one is
      // tried when it is absent or at index 0. A name with neither, such as "/pages/Trip.App",
      // keeps its whole name: "/pages/Trip.App.jpg".
      if (path != null) {
        int i = path.lastIndexOf( ".app" );
        if (i<=0) {
          i = path.lastIndexOf( ".APP" );
        }
        if (i!=-1)
          path = path.substring( 0, i );
        path += ".jpg";
        ppcFrame.m_openAndSaveFileDialog.setPath(path);
      } else {
        String dir = java.io.File.separator + "APhotoPage" + java.io.File.separator;
        dir = System.getProperty("java.home") + dir;
        dir = ppcFrame.applicationProps.getProperty("openAndSaveDir",
          dir + "MyPhotoPages" + java.io.File.separator);
        ppcFrame.m_openAndSaveFileDialog.setPath( dir + "untitled.jpg" );
      }
      ppcFrame.m_openAndSaveFileDialog.showDialog();
      path = ppcFrame.m_openAndSaveFileDialog.getPath();
      // Exports only when the dialog returns a path.
      if (path != null) {
        ppcFrame.m_ppcCanvas.exportAsJPG( path );

        String dir;
        try {
          dir = path.substring(0,path.lastIndexOf(java.io.File.separator)+1);
        } catch (Exception e) {dir="";}
        ppcFrame.applicationProps.put("openAndSaveDir",dir);
        ppcFrame.writeApplicationProps();
      }

      ppcFrame.setEnabled( true );
    }
  }

  /**
   * Lets the user pick one or more JPEG files for the gallery, then records the choice as the most
   * recent gallery entry and shows it.
   */
  static class BrowseThread extends Thread {
    private PPCFrame ppcFrame;
    Frame m_dialogParent;
    public BrowseThread(PPCFrame frame,Frame dialogParent){ 
      super(); this.ppcFrame = frame; 
      setDaemon(true);
      m_dialogParent = dialogParent;
    }
    public void run() {
      // ask for files to add into image gallery
      String path = "";
      // Reopens the dialog in the gallery's current directory when that name is not blank.
      String curr = ppcFrame.imageGalleryScrollPane.getDirectoryName();
      if (curr.trim().length()>0)
        ppcFrame.m_imageGalleryBrowseFileDialog.setPath( curr );
      ppcFrame.m_imageGalleryBrowseFileDialog.setFilter("JPG Files (*.jpg;*.jpeg)|*.jpg;*.jpeg");
      ppcFrame.m_imageGalleryBrowseFileDialog.setMode(WinFileDialog.BROWSE);
      ppcFrame.m_imageGalleryBrowseFileDialog.showDialog();
      path = ppcFrame.m_imageGalleryBrowseFileDialog.getPath();
      // The returned path is passed as-is to both the recent list and the gallery, so it is stored
      // in the same form the gallery accepts.
      if (path != null) {
        // update recent list
        ppcFrame.updateRecentList( path );

        // update scroller
        ppcFrame.imageGalleryScrollPane.setImages( path );
      }
      // m_dialogParent is this frame, so the overriding setEnabled also turns event handling back
      // on.
      m_dialogParent.setEnabled( true );
    }
  }

  /**
   * Shows the recent-directories popup just under the recent button, at the button's left edge and
   * a y offset of its height.
   */
  static class ShowPopupThread extends Thread {
    private PPCFrame ppcFrame;
    public ShowPopupThread(PPCFrame frame) { super(); this.ppcFrame = frame; setDaemon(true); }
    public void run() {
      Dimension r = ppcFrame.imageGalleryRecentButton.getSize();
      ppcFrame.recentPopupMenu.show( ppcFrame.imageGalleryRecentButton, 0, r.height);
    }
  }

  /**
   * The gallery browse dialog and the open and save dialog are separate instances, so each keeps
   * its own last path.
   */
  protected WinFileDialog m_imageGalleryBrowseFileDialog =
    new WinFileDialog(this, "Select One or More Images (Use Ctrl-A to Select All)" );
  protected WinFileDialog m_openAndSaveFileDialog = new WinFileDialog(this);

  protected MenuBar mbMain;
  /**
   * Static menu items and buttons: actionPerformed tells sources apart by comparing with these
   * references, and the static nested threads read the resolution items directly.
   */
  protected static MenuItem newMenuItem, openMenuItem, saveMenuItem,
                            saveAsMenuItem, printMenuItem, exportjpgMenuItem,
                            exitMenuItem, printpreviewMenuItem;
  protected static CheckboxMenuItem m_200CheckboxMenuItem,
                                    m_240CheckboxMenuItem,
                                    m_480CheckboxMenuItem,
                                    m_400CheckboxMenuItem,
                                    m_PortraitCheckboxMenuItem,
                                    m_LandscapeCheckboxMenuItem,
                                    m_Layout1CheckboxMenuItem,
                                    m_Layout2CheckboxMenuItem,
                                    m_Layout4CheckboxMenuItem,
                                    m_Layout6CheckboxMenuItem,
                                    m_Layout9CheckboxMenuItem,
                                    m_Layout12CheckboxMenuItem,
                                    m_Layout16CheckboxMenuItem;
  protected static MenuItem editMenuItem, rotateLeftMenuItem,
                            rotateRightMenuItem, copyMenuItem;
  protected static MenuItem helpMenuItem, quickStartMenuItem, aboutMenuItem,
                             borderMenuItem, applyBorderMenuItem;
  /**
   * Toolbar buttons share the handling of their matching menu items in actionPerformed.
   */
  protected static TriVistaButton newTbButton,
    openTbButton,
    saveTbButton,
    exportjpgTbButton,
    printTbButton,
    editTbButton,
    rotateLeftTbButton,
    rotateRightTbButton,
    copyTbButton,
    helpTbButton;

  protected Image m_icon;
  protected Cursor waitCursor = new Cursor( Cursor.WAIT_CURSOR );
  /**
   * Gates both dispatch methods; setEnabled keeps it equal to the frame's enabled state, while
   * setHandleActions changes it alone.
   */
  protected boolean m_handleActions = true;
  protected APPRegInfo m_regInfo = new APPRegInfo();

  protected PPCCanvas m_ppcCanvas;
  protected boolean m_helpNeverShown = true;

  HtmlDialog m_helpDialog;

  /**
   * Holds program settings plus recent gallery entries under the keys imageGalleryDirectory1 to
   * imageGalleryDirectory5, slot 1 being the most recent.
   */
  protected Properties applicationProps = new Properties();

  /**
   * Builds the whole window in a fixed order: settings first, since the file dialog path and
   * border settings depend on them, then menus, toolbar, canvas, gallery and help dialog.
   */
  PPCFrame(String title, String jarName) {
    super(title);
    setBackground(Color.lightGray);
    addWindowListener(this);
    m_icon = getToolkit().createImage(JarExtractor.getResource(jarName, "appicon32.gif"));
    setIconImage(m_icon);

    // default application properties, overridden by the saved ones
    String dir = java.io.File.separator + "APhotoPage" + java.io.File.separator;
    dir = System.getProperty("java.home") + dir;
    applicationProps.put("openAndSaveDir", dir + "MyPhotoPages" + java.io.File.separator);
    applicationProps.put("showResolutionWarning", "true");
    applicationProps.put("showFileSizeWarning", "true");
    applicationProps.put("borderSettings", TVImageEdit.getBorder());
    // A missing or unreadable settings file, as on first run, is silently ignored and the defaults
    // stand.
    try {
      FileInputStream fis = new FileInputStream(dir+"appProperties");
      applicationProps.load(fis);
      fis.close();
    } catch (Exception e) {}
    String saveDir = applicationProps.getProperty("openAndSaveDir",
      dir + "MyPhotoPages" + java.io.File.separator);
    m_openAndSaveFileDialog.setPath(saveDir);
    // Border settings saved on exit are handed back to the image editor before any page is built.
    TVImageEdit.setBorder(applicationProps.getProperty("borderSettings"));

    mbMain = new MenuBar();

    // File menu
    Menu fileMenu = new Menu("File");
    newMenuItem = new MenuItem("New", new MenuShortcut('N'));
    newMenuItem.addActionListener(this);
    fileMenu.add(newMenuItem);
    openMenuItem = new MenuItem("Open...", new MenuShortcut('O'));
    openMenuItem.addActionListener(this);
    fileMenu.add(openMenuItem);
    // A MenuItem labelled "-" is shown by AWT as a separator line.
    fileMenu.add(new MenuItem("-"));
    saveMenuItem = new MenuItem("Save", new MenuShortcut('S'));
    saveMenuItem.addActionListener(this);
    fileMenu.add(saveMenuItem);
    saveAsMenuItem = new MenuItem("Save As...", new MenuShortcut('A'));
    saveAsMenuItem.addActionListener(this);
    fileMenu.add(saveAsMenuItem);
    fileMenu.add(new MenuItem("-"));
    exportjpgMenuItem = new MenuItem("Export JPEG...", new MenuShortcut('J'));
    exportjpgMenuItem.addActionListener(this);
    fileMenu.add(exportjpgMenuItem);
    fileMenu.add(new MenuItem("-"));
    printMenuItem = new MenuItem("Print...", new MenuShortcut('P'));
    printMenuItem.addActionListener(this);
    fileMenu.add(printMenuItem);
    printpreviewMenuItem = new MenuItem("Print Preview...", new MenuShortcut('X'));
    printpreviewMenuItem.addActionListener(this);
    fileMenu.add(printpreviewMenuItem);
    fileMenu.add(new MenuItem("-"));
    exitMenuItem = new MenuItem("Exit", new MenuShortcut('Q'));
    exitMenuItem.addActionListener(this);
    fileMenu.add(exitMenuItem);
    mbMain.add(fileMenu);

    // Layout menu
    Menu layoutMenu = new Menu("Layout");
    m_Layout1CheckboxMenuItem = new CheckboxMenuItem("1 - Full page");
    m_Layout1CheckboxMenuItem.setState(false);
    m_Layout1CheckboxMenuItem.addItemListener(this);
    layoutMenu.add(m_Layout1CheckboxMenuItem);
    m_Layout2CheckboxMenuItem = new CheckboxMenuItem("2 - Half page");
    m_Layout2CheckboxMenuItem.setState(false);
    m_Layout2CheckboxMenuItem.addItemListener(this);
    layoutMenu.add(m_Layout2CheckboxMenuItem);
    m_Layout4CheckboxMenuItem = new CheckboxMenuItem("4");
    m_Layout4CheckboxMenuItem.setState(false);
    m_Layout4CheckboxMenuItem.addItemListener(this);
    layoutMenu.add(m_Layout4CheckboxMenuItem);
    m_Layout6CheckboxMenuItem = new CheckboxMenuItem("6");
    m_Layout6CheckboxMenuItem.setState(true);
    m_Layout6CheckboxMenuItem.addItemListener(this);
    layoutMenu.add(m_Layout6CheckboxMenuItem);
    m_Layout9CheckboxMenuItem = new CheckboxMenuItem("9 - large wallet size");
    m_Layout9CheckboxMenuItem.setState(false);
    m_Layout9CheckboxMenuItem.addItemListener(this);
    layoutMenu.add(m_Layout9CheckboxMenuItem);
    m_Layout12CheckboxMenuItem = new CheckboxMenuItem("12 - Square");
    m_Layout12CheckboxMenuItem.setState(false);
    m_Layout12CheckboxMenuItem.addItemListener(this);
    layoutMenu.add(m_Layout12CheckboxMenuItem);
    m_Layout16CheckboxMenuItem = new CheckboxMenuItem("16 - small wallet size");
    m_Layout16CheckboxMenuItem.setState(false);
    m_Layout16CheckboxMenuItem.addItemListener(this);
    layoutMenu.add(m_Layout16CheckboxMenuItem);
    layoutMenu.add(new MenuItem("-"));
    m_PortraitCheckboxMenuItem = new CheckboxMenuItem("Portrait");
    m_PortraitCheckboxMenuItem.setState(true);
    m_PortraitCheckboxMenuItem.addItemListener(this);
    layoutMenu.add(m_PortraitCheckboxMenuItem);
    m_LandscapeCheckboxMenuItem = new CheckboxMenuItem("Landscape");
    m_LandscapeCheckboxMenuItem.setState(false);
    m_LandscapeCheckboxMenuItem.addItemListener(this);
    layoutMenu.add(m_LandscapeCheckboxMenuItem);
    mbMain.add(layoutMenu);

    // Edit menu
    Menu editMenu = new Menu("Edit");
    editMenuItem = new MenuItem("Edit Selected...", new MenuShortcut('E'));
    editMenuItem.addActionListener(this);
    editMenu.add(editMenuItem);
    rotateLeftMenuItem = new MenuItem("Rotate Left", new MenuShortcut('L'));
    rotateLeftMenuItem.addActionListener(this);
    editMenu.add(rotateLeftMenuItem);
    rotateRightMenuItem = new MenuItem("Rotate Right", new MenuShortcut('R'));
    rotateRightMenuItem.addActionListener(this);
    editMenu.add(rotateRightMenuItem);
    copyMenuItem = new MenuItem("Copy Selected (fill page)", new MenuShortcut('C'));
    copyMenuItem.addActionListener(this);
    editMenu.add(copyMenuItem);
    mbMain.add(editMenu);

    // Options menu
    Menu optionsMenu = new Menu("Options");
    borderMenuItem = new MenuItem("Global Borders and Text Preferences...");
    borderMenuItem.addActionListener(this);
    optionsMenu.add(borderMenuItem);
    applyBorderMenuItem = new MenuItem("Apply Border and Text to All Images");
    applyBorderMenuItem.addActionListener(this);
    optionsMenu.add(applyBorderMenuItem);
    optionsMenu.add(new MenuItem("-"));
    // The resolution items also act as a radio group, with medium checked at start.
    m_200CheckboxMenuItem = new CheckboxMenuItem("Lowest Resolution (smallest filesize for webpage)");
    m_200CheckboxMenuItem.setState(false);
    m_200CheckboxMenuItem.addItemListener(this);
    optionsMenu.add(m_200CheckboxMenuItem);
    m_240CheckboxMenuItem = new CheckboxMenuItem("Low Resolution (< 640x480 images)");
    m_240CheckboxMenuItem.setState(false);
    m_240CheckboxMenuItem.addItemListener(this);
    optionsMenu.add(m_240CheckboxMenuItem);
    m_400CheckboxMenuItem = new CheckboxMenuItem("Medium Resolution");
    m_400CheckboxMenuItem.setState(true);
    m_400CheckboxMenuItem.addItemListener(this);
    optionsMenu.add(m_400CheckboxMenuItem);
    m_480CheckboxMenuItem = new CheckboxMenuItem("High Resolution (Megapixel images)");
    m_480CheckboxMenuItem.setState(false);
    m_480CheckboxMenuItem.addItemListener(this);
    optionsMenu.add(m_480CheckboxMenuItem);
    mbMain.add(optionsMenu);

    // Help menu
    Menu helpMenu = new Menu("Help");
    helpMenuItem = new MenuItem("Help Manual", new MenuShortcut('M'));
    helpMenuItem.addActionListener(this);
    helpMenu.add(helpMenuItem);
    quickStartMenuItem = new MenuItem("Quick Start");
    quickStartMenuItem.addActionListener(this);
    helpMenu.add(quickStartMenuItem);
    helpMenu.add(new MenuItem("-"));
    aboutMenuItem = new MenuItem("About...");
    aboutMenuItem.addActionListener(this);
    helpMenu.add(aboutMenuItem);
    mbMain.add(helpMenu);

    setMenuBar(mbMain);

    // BorderLayout: toolbar above the canvas in the centre panel, and the gallery on the frame's
    // East side.
    Container mainPanel = new Panel(new BorderLayout());
    add("Center", mainPanel);

    // toolbar icons
    Toolkit tk = getToolkit();
    Image newImg = tk.createImage(JarExtractor.getResource(jarName, "new.gif"));
    Image openImg = tk.createImage(JarExtractor.getResource(jarName, "open.gif"));
    Image saveImg = tk.createImage(JarExtractor.getResource(jarName, "save.gif"));
    Image saveJpgImg = tk.createImage(JarExtractor.getResource(jarName, "savejpg.gif"));
    Image printImg = tk.createImage(JarExtractor.getResource(jarName, "print.gif"));
    Image editImg = tk.createImage(JarExtractor.getResource(jarName, "edit.gif"));
    Image rotLeftImg = tk.createImage(JarExtractor.getResource(jarName, "rotLeft.gif"));
    Image rotRightImg = tk.createImage(JarExtractor.getResource(jarName, "rotRight.gif"));
    Image copyImg = tk.createImage(JarExtractor.getResource(jarName, "copy.gif"));
    Image helpImg = tk.createImage(JarExtractor.getResource(jarName, "help.gif"));
    Image downArrowImg = tk.createImage(JarExtractor.getResource(jarName, "downarrow.gif"));
    // Every toolbar icon gets its own tracker ID, and waitForAll blocks until all are loaded so
    // the buttons are built with images of known size; an interrupt only shows a warning and
    // construction goes on.
    MediaTracker tracker = new MediaTracker(this);
    tracker.addImage(newImg, 0);
    tracker.addImage(openImg, 1);
    tracker.addImage(saveImg, 2);
    tracker.addImage(saveJpgImg, 3);
    tracker.addImage(printImg, 4);
    tracker.addImage(editImg, 5);
    tracker.addImage(rotLeftImg, 6);
    tracker.addImage(rotRightImg, 7);
    tracker.addImage(helpImg, 8);
    tracker.addImage(downArrowImg, 9);
    tracker.addImage(copyImg, 10);
    try {
      tracker.waitForAll();
    } catch (InterruptedException ie) {
      new MessageDialog(
        this,
        "An error occurred while loading button icons\nSome of the buttons in the toolbar may not be drawn properly",
        "APhotoPage",
        true);
    }

    // toolbar
    Container toolbar = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    newTbButton = new TriVistaButton(newImg);
    newTbButton.setMargin(0);
    newTbButton.addActionListener(this);
    // One ToolTip object is created with the first button; the others are registered with it, and
    // a failure to register only loses that tooltip.
    ToolTip tip = new ToolTip(newTbButton, "New");
    toolbar.add(newTbButton);
    openTbButton = new TriVistaButton(openImg);
    openTbButton.setMargin(0);
    openTbButton.addActionListener(this);
    try {
      tip.registerComponent(openTbButton, "Open");
    } catch (Exception e) {}
    toolbar.add(openTbButton);
    toolbar.add(new Label(""));
    saveTbButton = new TriVistaButton(saveImg);
    saveTbButton.setMargin(0);
    saveTbButton.addActionListener(this);
    try {
      tip.registerComponent(saveTbButton, "Save");
    } catch (Exception e) {}
    toolbar.add(saveTbButton);
    toolbar.add(new Label(""));
    exportjpgTbButton = new TriVistaButton(saveJpgImg);
    exportjpgTbButton.setMargin(0);
    exportjpgTbButton.addActionListener(this);
    try {
      tip.registerComponent(exportjpgTbButton, "Export PhotoPage as JPEG Image");
    } catch (Exception e) {}
    toolbar.add(exportjpgTbButton);
    toolbar.add(new Label(""));
    printTbButton = new TriVistaButton(printImg);
    printTbButton.setMargin(0);
    printTbButton.addActionListener(this);
    try {
      tip.registerComponent(printTbButton, "Print");
    } catch (Exception e) {}
    toolbar.add(printTbButton);
    toolbar.add(new Label(""));
    editTbButton = new TriVistaButton(editImg);
    editTbButton.setMargin(0);
    editTbButton.addActionListener(this);
    try {
      tip.registerComponent(editTbButton, "Edit selected image");
    } catch (Exception e) {}
    toolbar.add(editTbButton);
    rotateLeftTbButton = new TriVistaButton(rotLeftImg);
    rotateLeftTbButton.setMargin(0);
    rotateLeftTbButton.addActionListener(this);
    try {
      tip.registerComponent(rotateLeftTbButton, "Rotate Left");
    } catch (Exception e) {}
    toolbar.add(rotateLeftTbButton);
    rotateRightTbButton = new TriVistaButton(rotRightImg);
    rotateRightTbButton.setMargin(0);
    rotateRightTbButton.addActionListener(this);
    try {
      tip.registerComponent(rotateRightTbButton, "Rotate Right");
    } catch (Exception e) {}
    toolbar.add(rotateRightTbButton);
    copyTbButton = new TriVistaButton(copyImg);
    copyTbButton.setMargin(0);
    copyTbButton.addActionListener(this);
    try {
      tip.registerComponent(copyTbButton, "Copy selected image (fill page)");
    } catch (Exception e) {}
    toolbar.add(copyTbButton);
    toolbar.add(new Label(""));
    helpTbButton = new TriVistaButton(helpImg);
    helpTbButton.setMargin(0);
    helpTbButton.addActionListener(this);
    try {
      tip.registerComponent(helpTbButton, "Help Manual");
    } catch (Exception e) {}
    toolbar.add(helpTbButton);
    // Thin separators above and below set the toolbar apart from the menu bar and the canvas.
    Container toolbarPanel = new Panel(new BorderLayout());
    toolbarPanel.add("North", new Separator(10, 2, 0));
    toolbarPanel.add("Center", toolbar);
    toolbarPanel.add("South", new Separator(10, 2, 0));
    mainPanel.add("North", toolbarPanel);

    m_ppcCanvas = new PPCCanvas(this, m_regInfo, jarName);
    mainPanel.add("Center", m_ppcCanvas);

    // image gallery
    Container galleryPanel = new Panel();
    galleryPanel.setLayout(new BorderLayout());
    add("East", galleryPanel);
    Container galleryButtons = new Panel();
    Container galleryButtonsPanel = new Panel(new BorderLayout());
    galleryButtonsPanel.add("North", new Separator(10, 2, 0));
    galleryButtonsPanel.add("Center", galleryButtons);
    galleryPanel.add("North", galleryButtonsPanel);
    // The same constraints object is reused, so gridy, gridwidth, anchor and fill set for the
    // first button carry over to the rest; only gridx and ipadx change.
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    galleryButtons.setLayout(gbl);

    imageGalleryBrowseButton = new Button("Browse...");
    imageGalleryBrowseButton.addActionListener(this);
    imageGalleryBrowseButton.setBackground(Color.lightGray);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    // Negative internal padding narrows the text buttons by a few pixels; the arrow button gets
    // zero padding.
    gbc.ipadx = -3;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.VERTICAL;
    gbl.setConstraints(imageGalleryBrowseButton, gbc);
    galleryButtons.add(imageGalleryBrowseButton);
    try {
      tip.registerComponent(imageGalleryBrowseButton, "Load images into gallery");
    } catch (Exception e) {}

    imageGalleryRecentButton = new TriVistaButton(downArrowImg);
    imageGalleryRecentButton.addActionListener(this);
    imageGalleryRecentButton.setBackground(Color.lightGray);
    gbc.gridx = 1;
    gbc.ipadx = 0;
    gbl.setConstraints(imageGalleryRecentButton, gbc);
    galleryButtons.add(imageGalleryRecentButton);
    try {
      tip.registerComponent(imageGalleryRecentButton, "Select from recently loaded directories");
    } catch (Exception e) {}

    imageGalleryNotesButton = new Button("Notes");
    imageGalleryNotesButton.addActionListener(this);
    imageGalleryNotesButton.setBackground(Color.lightGray);
    gbc.gridx = 2;
    gbc.ipadx = -3;
    gbl.setConstraints(imageGalleryNotesButton, gbc);
    galleryButtons.add(imageGalleryNotesButton);
    try {
      tip.registerComponent(imageGalleryNotesButton, "Special Background Images for Text");
    } catch (Exception e) {}

    imageGalleryClearButton = new Button("Clear");
    imageGalleryClearButton.addActionListener(this);
    imageGalleryClearButton.setBackground(Color.lightGray);
    gbc.gridx = 3;
    gbc.ipadx = -3;
    gbl.setConstraints(imageGalleryClearButton, gbc);
    galleryButtons.add(imageGalleryClearButton);
    try {
      tip.registerComponent(imageGalleryClearButton, "Clear Images");
    } catch (Exception e) {}

    // The gallery reads and may update the shared properties and reports back to this frame; its
    // selector canvas is fetched so hover and click events reach actionPerformed.
    imageGalleryScrollPane = new ImageGalleryScrollPane(null, applicationProps, this);
    imageGalleryImageSelectorCanvas = imageGalleryScrollPane.getImageSelectorCanvas();
    imageGalleryImageSelectorCanvas.addActionListener(this);
    galleryPanel.add("Center", imageGalleryScrollPane);
    imageGalleryNameTextField = new TextField();
    imageGalleryNameTextField.setEditable(false);
    galleryPanel.add("South", imageGalleryNameTextField);

    // One help dialog is kept for the frame's lifetime and reused for each help page.
    m_helpDialog = new HtmlDialog(this);
    m_helpDialog.setSize(450, 450);
  }

  protected void showHelp(String helpPath) {
    // display help in app's internal html viewer
    URL url = null;
    try {
      url = new URL( "file:///"+helpPath );
    } catch (MalformedURLException mue) {
      new MessageDialog(
        this,
        "Unable to access Help page.\nYou can get online help from our Web site:\nhttp://www.vendor.example/products/APhotoPage",
        "APhotoPage",
        true);
      return;
    }
    // The dialog is made visible before the document changes, and hidden again if loading fails.
    if (!m_helpDialog.isShowing()) {
      m_helpDialog.setVisible(true);
    }
    try {
      m_helpDialog.changeDocument( url );
    } catch (Exception ex) {
      m_helpDialog.setVisible(false);
      new MessageDialog(
        this,
        "Unable to access Help page.\nYou can get online help from our Web site:\nhttp://www.vendor.example/products/APhotoPage",
        "APhotoPage",
        true);
    }
  }

  /**
   * Checks exactly the layout item equal to lay and exactly one orientation item, used after a
   * page load.
   */
  protected void setLayoutStates(int lay,boolean land) {
    m_Layout1CheckboxMenuItem.setState(lay==PPCCanvas.LAY_1);
    m_Layout2CheckboxMenuItem.setState(lay==PPCCanvas.LAY_2);
    m_Layout4CheckboxMenuItem.setState(lay==PPCCanvas.LAY_4);
    m_Layout6CheckboxMenuItem.setState(lay==PPCCanvas.LAY_6);
    m_Layout9CheckboxMenuItem.setState(lay==PPCCanvas.LAY_9);
    m_Layout12CheckboxMenuItem.setState(lay==PPCCanvas.LAY_12);
    m_Layout16CheckboxMenuItem.setState(lay==PPCCanvas.LAY_16);
    m_LandscapeCheckboxMenuItem.setState(land);
    m_PortraitCheckboxMenuItem.setState(!land);
  }

  /**
   * Loads a directory of JPEGs into the gallery, returning false when the path does not exist or
   * holds no JPEG files, and true otherwise.
   */
  protected boolean loadKPD(String path) {
    File f = new File(path);
    if (!f.exists()) return false;
    String[] list = f.list( new JpegFilenameFilter() );
    if (list.length==0)
      return false;
    // switch to medium resolution if not there already
    if (!m_400CheckboxMenuItem.getState()) {
      String msg = "\nWould you like to change to the\nKODAK Picture Disk resolution?";

      if (m_ppcCanvas.containsImages())
        msg+="\n\nPlease note that images already dropped\n"+
             "onto the APhotoPage will be resized\n"+
             "to the auto fit for the new resolution.\n"+
             "Any user edits will be lost.";
      QuestionDialog dlg = new QuestionDialog( this, msg, "APhotoPage", true );
      dlg.setVisible( true );
      boolean ok = dlg.getResponse();
      if (ok) {
        // warn about large filesize
        if (Boolean.valueOf(applicationProps.getProperty("showResolutionWarning","true")).booleanValue()) {
          String warning = 
"Note: The Medium and High Resolution settings require\n"+
"a lot of system resources because of the large size of the\n"+
"composite image.  At least 32 MB of RAM is recommended.\n"+
"See the Help files for more information.\n  \n";
          Checkbox cbox = new Checkbox( "Don't show me this message again", true );
          MessageDialog msgdlg = new MessageDialog(
            this,
            warning,
            "OK",
            cbox,
            17,
            0,
            "Warning",
            true);
          applicationProps.put(
            "showResolutionWarning",
            String.valueOf(!cbox.getState()));
          writeApplicationProps();
        }

        // Clearing all four and then checking medium leaves it as the one checked item, and the
        // canvas is switched to match.
        m_200CheckboxMenuItem.setState(false);
        m_240CheckboxMenuItem.setState(false);
        m_480CheckboxMenuItem.setState(false);
        m_400CheckboxMenuItem.setState(false);
        m_400CheckboxMenuItem.setState(true);
        m_ppcCanvas.setQuality(PPCCanvas.RES_400);
      }
    }
    imageGalleryScrollPane.setImageDirectory( path );
    return true;
  }

  /**
   * Switches the canvas layout, asking first only when images already on the page would be refit;
   * returns whether the change stands, which the caller uses as the clicked item's state.
   */
  protected boolean askChangeLayout(int lay) {
    boolean ok = true;
    String msg = "\nWould you like to change the layout?\n";
    // Asking for the layout already in use changes nothing and returns true.
    if (m_ppcCanvas.getLayout() != lay) {
      if (m_ppcCanvas.containsImages()) {
        msg+="\n\nPlease note that images already dropped\n"+
             "onto the PhotoPage will be resized\n"+
             "using auto fit for the new layout.\n"+
             "Any user edits will be lost.";
        QuestionDialog dlg = new QuestionDialog( this, msg, "APhotoPage", true );
        dlg.setVisible( true );
        ok = dlg.getResponse();
      } else {
        ok = true;
      }
      // Only on acceptance are all layout items cleared, so a refusal leaves the old item checked;
      // the caller then checks the new one.
      if (ok) {
        m_Layout1CheckboxMenuItem.setState(false);
        m_Layout2CheckboxMenuItem.setState(false);
        m_Layout4CheckboxMenuItem.setState(false);
        m_Layout6CheckboxMenuItem.setState(false);
        m_Layout9CheckboxMenuItem.setState(false);
        m_Layout12CheckboxMenuItem.setState(false);
        m_Layout16CheckboxMenuItem.setState(false);
        m_ppcCanvas.setLayout(lay);
      }
    }
    return ok;
  }

  /**
   * Same pattern as askChangeLayout for portrait and landscape: asks only when images would be
   * refit, clears both items on acceptance, and the caller checks the chosen one.
   */
  protected boolean askChangeOrientation(boolean landscape) {
    boolean ok = true;
    String msg = "\nWould you like to change the orientation?\n";
    if (m_ppcCanvas.getOrientation() != landscape) {
      if (m_ppcCanvas.containsImages()) {
        msg+="\n\nPlease note that images already dropped\n"+
             "onto the PhotoPage will be resized\n"+
             "using auto fit for the new orientation.\n"+
             "Any user edits will be lost.";
        QuestionDialog dlg = new QuestionDialog( this, msg, "APhotoPage", true );
        dlg.setVisible( true );
        ok = dlg.getResponse();
      } else {
        ok = true;
      }
      if (ok) {
        m_PortraitCheckboxMenuItem.setState(false);
        m_LandscapeCheckboxMenuItem.setState(false);
        m_ppcCanvas.setOrientation(landscape);
      }
    }
    return ok;
  }

  /**
   * Ties event handling to the frame's enabled state, so a disabled frame also ignores menu events
   * dispatched to it.
   */
  public void setEnabled(boolean b) {
    m_handleActions = b;
    super.setEnabled( b );
  }

  public void setHandleActions(boolean b) {
    m_handleActions = b;
  }

  public boolean getHandleActions() {
    return m_handleActions;
  }

  /**
   * Makes checkbox menu items behave as radio groups and confirms changes that would refit images
   * already placed.
   */
  public void itemStateChanged(ItemEvent ie) {
    ItemSelectable src = ie.getItemSelectable();
    // Unchecking an item by clicking it is undone at once, so one item of each group stays
    // checked; this runs even while event handling is off.
    if (ie.getStateChange()==ItemEvent.DESELECTED) {
      ((CheckboxMenuItem)src).setState(true);
      return;
    }
    if (!m_handleActions) return;
    // For each orientation or layout item the clicked item's new state is the answer from the
    // confirm method, so a refusal unchecks it again.
    if (src==m_PortraitCheckboxMenuItem) {
      boolean ok = askChangeOrientation( false );
      m_PortraitCheckboxMenuItem.setState( ok );
    } else
    if (src==m_LandscapeCheckboxMenuItem) {
      boolean ok = askChangeOrientation( true );
      m_LandscapeCheckboxMenuItem.setState( ok );
    } else
    if (src==m_Layout1CheckboxMenuItem) {
      int lay = PPCCanvas.LAY_1;
      boolean ok = askChangeLayout( lay );
      m_Layout1CheckboxMenuItem.setState( ok );
    } else
    if (src==m_Layout2CheckboxMenuItem) {
      int lay = PPCCanvas.LAY_2;
      boolean ok = askChangeLayout( lay );
      m_Layout2CheckboxMenuItem.setState( ok );
    } else
    if (src==m_Layout4CheckboxMenuItem) {
      int lay = PPCCanvas.LAY_4;
      boolean ok = askChangeLayout( lay );
      m_Layout4CheckboxMenuItem.setState( ok );
    } else
    if (src==m_Layout6CheckboxMenuItem) {
      int lay = PPCCanvas.LAY_6;
      boolean ok = askChangeLayout( lay );
      m_Layout6CheckboxMenuItem.setState( ok );
    } else
    if (src==m_Layout9CheckboxMenuItem) {
      int lay = PPCCanvas.LAY_9;
      boolean ok = askChangeLayout( lay );
      m_Layout9CheckboxMenuItem.setState( ok );
    } else
    if (src==m_Layout12CheckboxMenuItem) {
      int lay = PPCCanvas.LAY_12;
      boolean ok = askChangeLayout( lay );
      m_Layout12CheckboxMenuItem.setState( ok );
    } else
    if (src==m_Layout16CheckboxMenuItem) {
      int lay = PPCCanvas.LAY_16;
      boolean ok = askChangeLayout( lay );
      m_Layout16CheckboxMenuItem.setState( ok );
    } else {
      // Any item not matched above is a resolution item; low (240) is the fallback and is used
      // when the low item is the source. The other three resolution items are unchecked before
      // anything is asked.
      int res = PPCCanvas.RES_240;
      if (src==m_400CheckboxMenuItem) {
        res = PPCCanvas.RES_400;
        m_200CheckboxMenuItem.setState(false);
        m_240CheckboxMenuItem.setState(false);
        m_480CheckboxMenuItem.setState(false);
      } else
      if (src==m_200CheckboxMenuItem) {
        res = PPCCanvas.RES_200;
        m_400CheckboxMenuItem.setState(false);
        m_240CheckboxMenuItem.setState(false);
        m_480CheckboxMenuItem.setState(false);
      } else
      if (src==m_480CheckboxMenuItem) {
        res = PPCCanvas.RES_480;
        m_200CheckboxMenuItem.setState(false);
        m_240CheckboxMenuItem.setState(false);
        m_400CheckboxMenuItem.setState(false);
      } else {
        m_480CheckboxMenuItem.setState(false);
        m_400CheckboxMenuItem.setState(false);
        m_200CheckboxMenuItem.setState(false);
      }

      // Selecting the resolution already in use does nothing more.
      if (m_ppcCanvas.getQuality() != res) {

        boolean warnReso = (Boolean.valueOf(applicationProps.getProperty("showResolutionWarning","true"))).booleanValue();
        // Warns about memory for resolution constants of at least 400, unless turned off; the
        // message shows the constant as a square size, for example 400 gives "400x400".
        if (res >= PPCCanvas.RES_400 && warnReso) {
          String warning = "Note: The resolution setting of "+res+"x"+res+" pixels per face requires\n"+
            "a lot of system resources because of the large size of the\n"+
            "composite image.  At least 32 MB of RAM is recommended.\n"+
            "See the Help files for more information.\n  \n";
          Checkbox cbox = new Checkbox( "Don't show me this message again", true );
          MessageDialog msgdlg = new MessageDialog(
            this,
            warning,
            "OK",
            cbox,
            17,
            0,
            "Warning",
            true);
          // The same checkbox rule as in loadKPD: a checked box stores "false" and the warning
          // stops.
          applicationProps.put(
            "showResolutionWarning",
            String.valueOf(!cbox.getState()));
          writeApplicationProps();
        }

        boolean ok = true;

        // Only a page that already holds images needs confirmation, since those images will be
        // refit.
        if (m_ppcCanvas.containsImages()) {
          String msg = "\nImages already dropped onto the APhotoPage will\n"+
                       "be resized to the auto fit for the new resolution.\n"+
                       "Any user edits will be lost.\n\n"+
                       "Do you really want to change the resolution?";
          QuestionDialog dlg = new QuestionDialog( this, msg, "Select an Option", true );
          dlg.setVisible( true );
          ok = dlg.getResponse();
        } else {
          ok = true;
        }

        // On refusal all four items are cleared and the one matching the canvas's current quality
        // is checked again, so the menu never shows a resolution the canvas is not using.
        if (ok) {
          m_ppcCanvas.setQuality(res);
        } else {
          m_200CheckboxMenuItem.setState(false);
          m_240CheckboxMenuItem.setState(false);
          m_480CheckboxMenuItem.setState(false);
          m_400CheckboxMenuItem.setState(false);
          res = m_ppcCanvas.getQuality();
          if (res==PPCCanvas.RES_400) {
            m_400CheckboxMenuItem.setState(true);
          } else if (res==PPCCanvas.RES_200) {
            m_200CheckboxMenuItem.setState(true);
          } else if (res==PPCCanvas.RES_480) {
            m_480CheckboxMenuItem.setState(true);
          } else {
            m_240CheckboxMenuItem.setState(true);
          }
        }
      }
    }
  }

  /**
   * Dispatches by comparing the event source with the stored components; menu items and their
   * toolbar twins share a branch.
   */
  public void actionPerformed(ActionEvent evt) {

    // Ignores all actions while the frame is disabled or handling is turned off, which blocks a
    // second dialog or thread from starting during a long task.
    if (!m_handleActions) return;

    Object src = evt.getSource();

    // Help menu
    if (src == aboutMenuItem) {
      showAboutDialog();
    } else

    if (src == helpMenuItem || src == helpTbButton) {
      setCursor( waitCursor );
      setEnabled( false );
      String dir = java.io.File.separator + "APhotoPage" + java.io.File.separator;
      dir = System.getProperty("java.home") + dir+"help"+java.io.File.separator;
      File pFile = new File(dir+"help.htm");
      String path = pFile.getAbsolutePath();
      showHelp( path );
      setEnabled( true );
      setCursor( Cursor.getDefaultCursor() );

  } else
  if (src == quickStartMenuItem) {
      setCursor( waitCursor );
      setEnabled( false );
      String dir = java.io.File.separator + "APhotoPage" + java.io.File.separator;
      dir = System.getProperty("java.home") + dir+"help"+java.io.File.separator;
      File pFile = new File(dir+"quikstart.htm");
      String path = pFile.getAbsolutePath();
      showHelp( path );
      setEnabled( true );
      setCursor( Cursor.getDefaultCursor() );
      } else
    if (src == exitMenuItem) {
      setEnabled( false );
      verifyAndExit();
      setEnabled( true );

    } else

    // File menu
    if (src == newMenuItem || src == newTbButton) {

      // newPPC may hand off to a SaveThread and return early, in which case this title is set
      // before the new page exists and set again by the thread.
      newPPC();
      setTitle( "APhotoPage(TM)" );
    } else

    if (src == openMenuItem || src == openTbButton) {

      // Open, save, save as, export and browse disable the frame here and start a thread that
      // re-enables it when done, keeping their modal dialogs off the event thread.
      setEnabled( false );
      new OpenThread(this,this).start();

    } else

    if (src == saveMenuItem || src == saveTbButton) {

      setEnabled( false );
      // The SaveThread flags are forceDialog, performNew and exit; Save passes all false, so the
      // dialog appears only when the page has no file name yet.
      new SaveThread(this,this,false,false,false).start();

    } else

    if (src == saveAsMenuItem) {

      setEnabled( false );
      // Save As forces the file dialog even when the page already has a name.
      new SaveThread(this,this,true,false,false).start();

    } else

    if (src == exportjpgMenuItem || src == exportjpgTbButton) {

      setEnabled( false );
      new GetJPGFileThread(this,this).start();

    } else

    if (src == printMenuItem || src == printTbButton) {
      // Printing and print preview disable the frame and leave re-enabling it to the canvas.
      setEnabled( false );
      m_ppcCanvas.jpegPrint();

    } else
    if (src == printpreviewMenuItem) {
      setEnabled( false );
      m_ppcCanvas.jpegPrintPreview();

    } else

    // Edit menu
    if (src == editMenuItem || src == editTbButton) {

      m_ppcCanvas.editSelected();

    } else

    if (src == rotateLeftMenuItem || src == rotateLeftTbButton) {

      setCursor( waitCursor );
      setEnabled( false );
      // Rotation is given in degrees: 270 turns the selected image left, 90 turns it right.
      m_ppcCanvas.rotateSelected(270);
      setEnabled( true );
      setCursor( Cursor.getDefaultCursor() );

    } else
    if (src == rotateRightMenuItem || src == rotateRightTbButton) {

      setCursor( waitCursor );
      setEnabled( false );
      m_ppcCanvas.rotateSelected(90);
      setEnabled( true );
      setCursor( Cursor.getDefaultCursor() );

    } else

    if (src == copyMenuItem || src == copyTbButton) {

      setCursor( waitCursor );
      setEnabled( false );
      m_ppcCanvas.copySelected();
      setEnabled( true );
      setCursor( Cursor.getDefaultCursor() );

    } else

    // Options menu
    if (src == borderMenuItem) {
      m_ppcCanvas.borderDialog();
    } else

    if (src == applyBorderMenuItem) {
      m_ppcCanvas.borderAll();
    } else


    // Image Gallery
    if (src == imageGalleryBrowseButton) {

      setEnabled( false );
      new BrowseThread(this,this).start();

    } else

    if (src == imageGalleryRecentButton) {
      // pop up recent list
      if (recentPopupMenu==null) {
        recentPopupMenu = new PopupMenu();
        recentPopupMenu.addActionListener(this);
        add(recentPopupMenu);
      } else {
        recentPopupMenu.removeAll();
      }
      for (int i=1;i<=5;i++) {
        String recent = applicationProps.getProperty( "imageGalleryDirectory"+i, "" );
        if (recent.length()>0) {
          String fs = WinFileDialogTools.getFilesDirectory( recent );
          if (!fs.endsWith(java.io.File.separator))
            fs+=java.io.File.separator;
          recentPopupMenu.add( fs );
        }
      }
      // The popup is shown from a separate thread, anchored below the recent button.
      new ShowPopupThread(this).start();
    } else

    if (src == recentPopupMenu) {
      String cmd = evt.getActionCommand();
      for (int i=1;i<6;i++) {
        try {
          String recent = applicationProps.getProperty("imageGalleryDirectory"+i,"");
          String fs = WinFileDialogTools.getFilesDirectory( recent );
          if (!fs.endsWith(java.io.File.separator))
            fs+=java.io.File.separator;
          // Exceptions from a malformed slot are ignored, so the search simply goes on to the next
          // slot.
          if (cmd.equals(fs)) {
            // update list order
            updateRecentList( recent );
            // update display
            imageGalleryScrollPane.setImages( recent );
            break;
          }
        } catch (Exception e) {
        }
      }

    } else

    if (src == imageGalleryNotesButton) {

      // Loads the fixed Notes folder under the program directory in java.home into the gallery.
      setEnabled( false );
      String path = java.io.File.separator + "APhotoPage" + java.io.File.separator;
      path = System.getProperty("java.home") + path+"Notes"+java.io.File.separator;
      imageGalleryScrollPane.setImageDirectory( path );
      setEnabled( true );

    } else

    if (src == imageGalleryClearButton) {

      imageGalleryScrollPane.clear();

    } else

    if (src == imageGalleryImageSelectorCanvas) {
      // Hover events carry an index; a non-negative one shows the file name and size, for example
      // "beach.jpg (640x480)", and a negative one clears the field.
      if (evt instanceof MouseOverEvent) {
        int i = ((MouseOverEvent)evt).getIndex();
        if (i >= 0) {
          Dimension d = imageGalleryScrollPane.dimensionAt(i);
          String s = imageGalleryScrollPane.filenameAt(i)+" ("+d.width+"x"+d.height+")";
          imageGalleryNameTextField.setText( s );
        } else {
          imageGalleryNameTextField.setText( "" );
        }
        return;
      }

      // drop selected image onto PPC canvas
      // get current imageGalleryImageSelectorCanvas selected index
      int i = 0;
      // A click gives the selected index as its action command; a non-numeric or negative command
      // is ignored.
      try {
        i = Integer.parseInt(evt.getActionCommand());
      } catch (NumberFormatException nfe) {
        return;
      }
      if (i < 0) return;
      Image img = imageGalleryScrollPane.imageAt(i);
      String path = imageGalleryScrollPane.pathAt(i);
      Dimension d = imageGalleryScrollPane.dimensionAt(i);
      // Passes the image, its path, its size and the selector canvas to the page canvas, which
      // places it on the page.
      m_ppcCanvas.addImage(
        img,
        path,
        d,
        imageGalleryImageSelectorCanvas);

    }

  }

  public void windowClosed(WindowEvent wEvt) {}
  public void windowOpened(WindowEvent wEvt) {}
  public void windowActivated(WindowEvent wEvt) {}
  /**
   * Closing the main window goes through the same save prompt as File, Exit.
   */
  public void windowClosing(WindowEvent wEvt) {
    if(wEvt.getWindow() == this)
      verifyAndExit();
  }
  public void windowDeactivated(WindowEvent wEvt) {}
  public void windowDeiconified(WindowEvent wEvt) {}
  public void windowIconified(WindowEvent wEvt) {}

  /**
   * Keeps the frame and canvas on the same registration object.
   */
  public void setRegInfo(APPRegInfo _regInfo) {
    m_regInfo = _regInfo;
    m_ppcCanvas.setRegInfo( m_regInfo );
  }

  /**
   * Exits after offering to save a modified page; response 0 hands the save and exit to a
   * SaveThread, -1 or 2 cancels, and any other response exits without saving.
   */
  public void verifyAndExit() {
    if (m_ppcCanvas.modified()) {

      String name = m_ppcCanvas.getPPCFilename();

      if (name==null) {
        name = "APhotoPage";
      } else {
        int i = name.lastIndexOf( java.io.File.separator );
        if (i!=-1)
          name = name.substring( i+1 );
      }
      QuestionDialog dlg = new QuestionDialog(
       this,
       "\nSave changes to "+name+"?",
       "APhotoPage",
       true,
       true
       );
      dlg.setVisible( true );
      int ret = dlg.getResponseInt();
      if (ret==0) {
        new SaveThread(this,this,false,false,true).start();
        return;
      } else
      if ((ret==-1)||(ret==2)) {
        return;
      }
    }
    // The clean exit path deletes temporary files and writes the current border settings to the
    // settings file before ending the process.
    m_ppcCanvas.blankImagesAndDeleteTempFiles();
    // save border settings
    String border = TVImageEdit.getBorder();
    applicationProps.put( "borderSettings", border );
    writeApplicationProps();
    dispose();
    System.exit( 0 );
  }

  /**
   * Starts a blank page at the checked resolution, after offering to save a modified one; if the
   * user saves, a SaveThread with performNew creates the page after the save.
   */
  protected void newPPC() {
    setEnabled( false );
    // check to see if current ppc has been modified
    if (m_ppcCanvas.modified()) {
      String name = m_ppcCanvas.getPPCFilename();
      if (name==null) {
        name = "APhotoPage";
      } else {
        int i = name.lastIndexOf( java.io.File.separator );
        if (i!=-1)
          name = name.substring( i+1 );
      }
      QuestionDialog dlg = new QuestionDialog( this, "\nSave changes to "+name+"?", "APhotoPage", true, true);
      dlg.setVisible( true );
      int ret = dlg.getResponseInt();
      // The thread re-enables the frame and creates the page, so this method returns with the
      // frame still disabled.
      if (ret==0) {
        new SaveThread(this,this,false,true,false).start();
        return;
      } else
      if ((ret==-1)||(ret==2)) {
        setEnabled( true );
        return;
      }
    }
    // Same resolution order as in SaveThread: medium, lowest, high, else low.
    int res;
    if (m_400CheckboxMenuItem.getState()) {
      res = PPCCanvas.RES_400;
    } else if (m_200CheckboxMenuItem.getState()) {
      res = PPCCanvas.RES_200;
    } else if (m_480CheckboxMenuItem.getState()) {
      res = PPCCanvas.RES_480;
    } else
      res = PPCCanvas.RES_240;
    m_ppcCanvas.newPPC(res);
    setTitle( "APhotoPage(TM)" );
    setEnabled( true );
  }

  /**
   * The dialog is given the window icon and the registration information.
   */
  public void showAboutDialog() {
    new AboutDialog( this, m_icon, m_regInfo );
  }

  /**
   * On first showing, fills the gallery from the most recent entry; with none stored, it builds
   * one from the JPEGs in SampleImages under java.home.
   */
  public void setVisible(boolean b) {
    super.setVisible(b);
    if (b) {
      // add recent to image gallery scroller
      String recent = applicationProps.getProperty("imageGalleryDirectory1",null);
      if (recent==null) {
        // assume first run
        String ps = System.getProperty("java.home");
        // get sample image dir
        ps = ps + File.separator + "SampleImages"+File.separator;
        // Canonicalising the sample path is best effort; on failure the path stays as built, and a
        // trailing separator is ensured either way.
        try {
          ps = (new File(ps)).getCanonicalPath();
        } catch (IOException ioe) {}
        if (!ps.endsWith(java.io.File.separator))
          ps+=java.io.File.separator;
        // Entries take the form "dir|name1|name2", the directory followed by file names joined
        // with '|'; a missing directory, where list returns null, gives just the directory.
        String[] list = (new File(ps)).list( new JpegFilenameFilter() );
        recent = ps;
        if (list != null)
          for (int j=0;j<list.length;j++)
            recent+="|"+list[j];
      }
      updateRecentList( recent );
      imageGalleryScrollPane.setImages( recent );
      String dir;
      // The browse dialog starts in the entry's directory: the text before the first '|', or else
      // the path up to and including its last separator.
      try {
        if (recent.indexOf('|')!=-1)
          dir = recent.substring(0,recent.indexOf('|'));
        else
          dir = recent.substring(0,recent.lastIndexOf(java.io.File.separator)+1);
        if (!dir.endsWith(java.io.File.separator))
          dir+=java.io.File.separator;
      } catch (Exception e) {dir="";}
      m_imageGalleryBrowseFileDialog.setPath( dir );
    }
  }

  /**
   * Overwrites the settings file with every current property; any failure, such as a missing
   * folder, is swallowed and the settings stay only in memory.
   */
  protected void writeApplicationProps() {
    String dir = java.io.File.separator + "APhotoPage" + java.io.File.separator;
    dir = System.getProperty("java.home") + dir;
    try {
      FileOutputStream fos = new FileOutputStream(
        dir+"appProperties");
      applicationProps.save(
        fos,
        "APP Properties");
      fos.close();
    } catch (Exception e) {}
  }

  /**
   * Saves to the page's current file, asking for a name first when _ask is true or the page has
   * none; a cancelled dialog keeps the previous name, so an unnamed page is then not saved.
   */
  protected void savePPC(boolean _ask) {

    String filename = m_ppcCanvas.getPPCFilename();

    if (_ask || filename==null) {
      // open up window to select filename to save as
      m_openAndSaveFileDialog.setFilter("APhotoPage Files (*.app)|*.app");
      m_openAndSaveFileDialog.setExt("app");
      m_openAndSaveFileDialog.setMode(WinFileDialog.SAVE);
      m_openAndSaveFileDialog.setTitle("Save");

      // default to current ppc file name if there is one
      if (filename != null) {
        m_openAndSaveFileDialog.setPath(filename);
      } else {
        String dir = java.io.File.separator + "APhotoPage" + java.io.File.separator;
        dir = System.getProperty("java.home") + dir;
        dir = applicationProps.getProperty("openAndSaveDir",
          dir + "MyPhotoPages" + java.io.File.separator);
        m_openAndSaveFileDialog.setPath(dir+"untitled.app");
      }
      m_openAndSaveFileDialog.showDialog();
      // The dialog path is read twice, so a null result leaves filename as it was.
      if (m_openAndSaveFileDialog.getPath()!=null)
        filename = m_openAndSaveFileDialog.getPath();
    }
    if (filename != null) {
      String fn = null;
      try {
        fn = filename.substring(filename.lastIndexOf( java.io.File.separator )+1);
      } catch (Exception e) {
        fn = null;
      }
      // A name that ends in a separator gives an empty file part, and the save is skipped before
      // the wait cursor is set.
      if (fn==null || fn.length()<1) return;
      setCursor( waitCursor );
      if (m_ppcCanvas.save(filename))
        setTitle( fn+" - APhotoPage(TM)");
      else
        setTitle( "APhotoPage(TM)" );

      String dir;
      try {
        // As after open and export, the directory with its trailing separator becomes the next
        // default and is written to disk.
        dir = filename.substring(0,filename.lastIndexOf(java.io.File.separator)+1);
      } catch (Exception e) {dir="";}
      applicationProps.put("openAndSaveDir",dir);
      writeApplicationProps();

      setCursor( Cursor.getDefaultCursor() );
    }
  }  // end savePPC

  /**
   * Moves an entry to the front of the five recent slots, dropping older slots with the same
   * directory; it changes only the in-memory properties, which reach disk on the next
   * writeApplicationProps.
   */
  public void updateRecentList(String recent) {
    Vector vp = new Vector(); // save all paths (without dups)
    Vector vf = new Vector(); // saved dirs (for comparison)
    // update list order
    String f = WinFileDialogTools.getFilesDirectory( recent );
    // Directories are compared without a trailing separator, so "/a/b/" and "/a/b" count as the
    // same directory.
    if (f.endsWith(java.io.File.separator))
      f = f.substring( 0, f.length() - 1 );
    vp.addElement( recent );
    vf.addElement( f );
    // Each stored slot is kept only if its directory is not yet listed. With slots A,B,C,D,E and a
    // new entry for C's directory, the result is C,A,B,D,E; a brand-new F gives F,A,B,C,D and E is
    // dropped. All five slots are then blanked and refilled from the list, at most five entries.
    for (int j=1;j<=5;j++) {
      String s = applicationProps.getProperty("imageGalleryDirectory"+j,"");
      f = WinFileDialogTools.getFilesDirectory( s );
      if (f.endsWith(java.io.File.separator))
        f = f.substring( 0, f.length() - 1 );
      if (vf.indexOf(f)==-1) {
        vp.addElement( s );
        vf.addElement( f );
      }
    }
    // remove all
    for (int j=1;j<=5;j++)
      applicationProps.put("imageGalleryDirectory"+j, "");
    // set new
    for (int j=0;j<vp.size();j++)
      if (j < 5)
        applicationProps.put("imageGalleryDirectory"+(j+1), (String)vp.elementAt(j));
  }

} // end of class PPCFrame
