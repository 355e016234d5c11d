/*
 * Shows a printable photo page as a paper outline divided into a grid of image slots, with a small
 * clipboard slot at the top right and a trash icon at the bottom right, and lets the user drag
 * images between them. Each slot index addresses the same position in seven parallel arrays:
 * display image, source file, rendered temp file, edit parameters, rotation, border and original
 * size. Every move, copy, delete, rotate or border step must keep those arrays in step.
 * calculateRectangles derives the slot geometry and the per-slot render size m_outWidth x
 * m_outHeight from layout, orientation and quality, and noChecksAdd and the nested threads render
 * each source into its own temp file through TVImageEdit for display. save writes the settings and
 * source-side arrays, and load rebuilds every temp file from them.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

class PPCCanvas extends Canvas implements MouseListener, MouseMotionListener, ActionListener {
	public static int m_version = 1001; // stored in saved files, must match when loading

	/**
	 * Quality values for m_quality; calculateRectangles multiplies the chosen one by 4 and by 3 to
	 * get the whole page's pixel size, then divides that by the grid.
	 */
	public static int RES_200 = 200;
	public static int RES_240 = 240;
	public static int RES_480 = 480;
	public static int RES_400 = 400;

	/**
	 * Layout values equal the number of slots in the grid, which setLayout relies on when it
	 * passes the layout as the first slot index to clear.
	 */
	public static int LAY_1 = 1;
	public static int LAY_2 = 2;
	public static int LAY_4 = 4;
	public static int LAY_6 = 6;
	public static int LAY_9 = 9;
	public static int LAY_12 = 12;
	public static int LAY_16 = 16;

	/**
	 * Sixteen page slots for the largest layout plus the clipboard slot at index 16, so every
	 * parallel array has this length.
	 */
	public static int MAX_IMAGES = 17;

	/**
	 * Grid written as columns x rows, kept in step with m_layOut and bLandscape by setLoadLayout,
	 * setOrientation and setLayout, and handed to the export and print threads.
	 */
	public String m_printMatrix = "2x3";

	/**
	 * Outline of the sheet in canvas coordinates, recomputed by each calculateRectangles call.
	 */
	protected Rectangle m_paper;

	/**
	 * Pixel size each slot's image is rendered to; the defaults equal what calculateRectangles
	 * derives for RES_400 with six portrait slots (400*3/2 = 600, 400*4/3 = 533).
	 */
	protected int m_outWidth = 600;
	protected int m_outHeight = 533;

	/**
	 * Static, so the orientation is shared by every canvas instance; true means landscape.
	 */
	public static boolean bLandscape = false;
	protected int m_layOut = LAY_6;

	/**
	 * Slot count of the current grid (columns times rows), set by calculateRectangles; slots from
	 * this index up to 15 get zero-size rectangles.
	 */
	protected int totalRectangles = 6;
	protected String m_jarFilename;

	/**
	 * Set by changes to the page and cleared by save, load and newPPC.
	 */
	protected boolean m_modified = false;

	protected int m_quality = RES_400;

	/**
	 * Hit-test and drawing rectangle per slot; calculateRectangles replaces the entries with new
	 * Rectangle objects on every call, and paint calls it every time.
	 */
	protected Rectangle m_rectangles[] = new Rectangle[MAX_IMAGES];
	protected Image m_images[] = new Image[MAX_IMAGES];
	protected String m_filenames[] = new String[MAX_IMAGES];
	/**
	 * Rendered copy of each slot in the temp folder; each slot owns its file and removeImage
	 * deletes it, so copies always get a fresh file.
	 */
	protected String m_tmpFilenames[] = new String[MAX_IMAGES];
	/**
	 * Parameter string read back after an interactive edit; when present, load and the border
	 * threads rebuild the slot from it instead of from the rotation.
	 */
	protected String m_editParams[] = new String[MAX_IMAGES];
	protected Dimension m_originalImageSizes[] = new Dimension[MAX_IMAGES];
	/**
	 * Rotation in degrees applied when rendering from the source; null means none.
	 */
	protected Integer m_rotateBeforeEditParams[] = new Integer[MAX_IMAGES];
	protected String m_borderBeforeEditParams[] = new String[MAX_IMAGES];

	/**
	 * Index of the hatched, selected slot, or -1 when none.
	 */
	protected int m_selectedIndex = -1;
	protected String m_ppcFilename;
	protected Image m_trashIcon;
	protected Image m_trashDisabledIcon;

	protected PPCFrame m_dialogParent;

	protected APPRegInfo m_reginfo;

	/**
	 * Slot that holds the trial image while unregistered; while unregistered it cannot be
	 * selected, replaced or edited.
	 */
	protected int m_unregIndex = 4;
	/**
	 * Last array slot, used as a copy buffer: dragging to or from it copies instead of swapping.
	 */
	protected int m_clipboardIndex = 16;

	/**
	 * Temp folder path under the java.home directory, ending with a separator so file names can be
	 * appended directly.
	 */
	protected String m_tempDirname = new StringBuffer(System.getProperty("java.home")).append(File.separator)
	    .append("APhotoPage").append(File.separator).append("tmp").append(File.separator).toString();

	/**
	 * Screen graphics in XOR mode during a drag; a non-null value is what mouseDragged and
	 * mouseReleased treat as a drag in progress.
	 */
	protected Graphics m_dragGraphics;
	/**
	 * Slot the drag began in, or -1 when the drag brings in a new image from another component.
	 */
	protected int m_dragStartIndex;
	/**
	 * Rectangle last drawn with XOR; drawing it again erases it.
	 */
	protected Rectangle m_dragPrevRect;
	/**
	 * Offset from the outline's top-left corner to the mouse, so the outline keeps its grip point
	 * while moving.
	 */
	protected Dimension m_dragMouseOffset;
	protected Rectangle m_dragTrashRect;
	protected Rectangle m_dragClipboardRect;
	/**
	 * Slot currently marked with the triple XOR outline, or -1.
	 */
	protected int m_dragHighlightedIndex = -1;

	/**
	 * Source file and original size of an image being dragged in from another component;
	 * mouseReleased clears both when a drop ends.
	 */
	protected String m_addingFilename;
	protected Dimension m_addingDimension;
	protected Component m_dragInitiator;

	protected ExportAsJPGThread exportAsJPGThread;
	protected PrintThread printThread;

	/**
	 * Off-screen image that paint draws into before copying to the screen; setBounds recreates it
	 * at each size change.
	 */
	protected Image m_backBuffer;
	protected Graphics m_backGC;

	/**
	 * Tooltips for the trash area and for the clipboard area.
	 */
	protected ToolTip m_ttip;
	protected ToolTip m_ctip;

	/*
	 * This constructor also extracts the trash icon images from the JAR file
	 */
	PPCCanvas(PPCFrame dialogParent, APPRegInfo reginfo, String jarFilename) {
		m_dialogParent = dialogParent;
		m_reginfo = reginfo;

		m_jarFilename = jarFilename;

		m_trashIcon = getToolkit().createImage(JarExtractor.getResource(m_jarFilename, "trash.gif"));
		m_trashDisabledIcon = getToolkit().createImage(JarExtractor.getResource(m_jarFilename, "trashDisabled.gif"));
		// Waiting for both icons makes their widths and heights known before paint and the drag
		// code place the trash rectangle from them; until an image has loaded, getWidth returns
		// -1.
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(m_trashIcon, 0);
		tracker.addImage(m_trashDisabledIcon, 1);
		try {
			tracker.waitForAll();
		} catch (InterruptedException e) {
			new MessageDialog(m_dialogParent, "An error occured while trying to load the Trash Can icon.\n"
			    + "Please reinstall APhotoPage", "Error", true);
		}

		addMouseListener(this);
		addMouseMotionListener(this);

		// mkdir creates only the last folder level, so this relies on the parent folder already
		// existing.
		File f = new File(m_tempDirname);
		if (!f.exists())
			try {
				f.mkdir();
			} catch (SecurityException e) {
			}
	}

	/**
	 * When unregistered, extracts the trial image from the JAR next to the temp folder and renders
	 * it into slot m_unregIndex with a 480 x 480 original size; when registered, clears that slot
	 * only if it still holds the extracted trial image, leaving any other image alone.
	 */
	public void setRegInfo(APPRegInfo reginfo) {
		m_reginfo = reginfo;

		String tmpDirname = new StringBuffer(System.getProperty("java.home")).append(File.separator)
		    .append("APhotoPage").append(File.separator).toString();

		if (m_reginfo.registered == false) {
			try {
				JarExtractor.writeResourceToFile(m_jarFilename, "app.jpg", new StringBuffer(tmpDirname).append("app.jpg").toString());
				noChecksAdd(new StringBuffer(tmpDirname).append("app.jpg").toString(), new Dimension(240 * 2, 240 * 2), m_unregIndex, true);
			} catch (Exception e) {
			}
			return;
		}

		// the app.jpg file to be replaced is in the proper slot, get rid of it
		if (m_filenames[m_unregIndex] != null
				&& m_filenames[m_unregIndex].equals(new StringBuffer(tmpDirname).append("app.jpg").toString())) {
			// Flushes the image and deletes its temp file the way removeImage does, then clears
			// all seven parallel entries so the slot reads as empty.
			if (m_images[m_unregIndex] != null)
				m_images[m_unregIndex].flush();
			if (m_tmpFilenames[m_unregIndex] != null) {
				try {
					new File(m_tmpFilenames[m_unregIndex]).delete();
				} catch (Exception e) {
				}
			}
			m_images[m_unregIndex] = null;
			m_filenames[m_unregIndex] = null;
			m_tmpFilenames[m_unregIndex] = null;
			m_editParams[m_unregIndex] = null;
			m_rotateBeforeEditParams[m_unregIndex] = null;
			m_borderBeforeEditParams[m_unregIndex] = null;
			m_originalImageSizes[m_unregIndex] = null;
		}
	}

	/*
	 * This calls the super class' setBounds then sets up the individual rectangles which indicate valid image target
	 * locations
	 */
	public synchronized void setBounds(int x, int y, int width, int height) {
		// The back buffer must match the new size; createImage returns null while the component is
		// not displayable, in which case m_backGC stays null and paint draws nothing.
		super.setBounds(x, y, width, height);
		if (m_backBuffer != null) {
			m_backBuffer.flush();
			m_backBuffer = null;
			m_backGC = null;
		}
		try {
			m_backBuffer = createImage(width, height);
			if (m_backBuffer != null)
				m_backGC = m_backBuffer.getGraphics();
		} catch (Exception e) {
		}

		// For a zero or negative size the slot rectangles keep their previous geometry.
		if (width <= 0 || height <= 0)
			return;

		// Leaves a 5-pixel margin on each side; paint repeats the same call with its current size.
		calculateRectangles(x + 5, y + 5, width - 10, height - 10);
	}

	/**
	 * The paper and slots are placed from width and height alone, centred on (width/2, height/2)
	 * of that area; y only sets the clipboard slot's top edge.
	 */
	protected void calculateRectangles(int x, int y, int width, int height) {
		int columns = 0;
		int rows = 0;
		int rectIndex = 0;
		int imageWidth;
		int imageHeight;
		int lineHeight;
		int paperUnit;
		int imagesWidth;
		int imagesHeight;
		int cellWidth;
		int cellHeight;
		int paperBorderSize;
		int leftMargin;
		Point center;
		int divideFactor;

		// Layouts 2, 6 and 12 swap columns and rows with orientation, e.g. six slots are 2 columns
		// by 3 rows in portrait and 3 by 2 in landscape; an unlisted layout value leaves a 1 x 1
		// grid.
		columns = 1;
		rows = 1;
		if (m_layOut == LAY_1) {
			columns = 1;
			rows = 1;
		} else if (m_layOut == LAY_2) {
			if (bLandscape)
				columns = 2;
			else
				rows = 2;
		} else if (m_layOut == LAY_4) {
			columns = 2;
			rows = 2;
		} else if (m_layOut == LAY_6) {
			if (bLandscape) {
				rows = 2;
				columns = 3;
			} else {
				rows = 3;
				columns = 2;
			}
		} else if (m_layOut == LAY_9) {
			columns = 3;
			rows = 3;
		} else if (m_layOut == LAY_12) {
			if (bLandscape) {
				rows = 3;
				columns = 4;
			} else {
				rows = 4;
				columns = 3;
			}
		} else if (m_layOut == LAY_16) {
			columns = 4;
			rows = 4;
		}
		totalRectangles = columns * rows;

		/*
		 * We first shrink the available rectangle to keep the perspectives correct, below we calculate the real
		 * paper/printing rectangle
		 */
		imageWidth = Math.min((int) (width / 4.33), height / 3);
		imageHeight = imageWidth;
		lineHeight = imageWidth;
		// Sizes the sheet in the 8.5 x 11 shape: a 600 x 800 area gives imageWidth = min(138, 266)
		// = 138 and paperUnit = min(48, 65) = 48, so a portrait sheet is 408 x 528 pixels.
		paperUnit = Math.min((int) (width / 12.3), (int) (height / 12.3));

		// now get the real perspectives

		/* for 8 1/2 x 11, 11:8.5 ratio or 4:3 ratio */

		if (bLandscape) {
			// Splits the page's 4:3 pixel budget over the grid: RES_400 in landscape with 3 x 2
			// slots gives 400*4/3 = 533 by 400*3/2 = 600 pixels per slot.
			imagesWidth = paperUnit * 11;
			imagesHeight = (int) (paperUnit * 8.5);
			m_outWidth = (int) (m_quality * 4.0 / columns);
			m_outHeight = (int) (m_quality * 3.0 / rows);
		} else {
			imagesWidth = (int) (paperUnit * 8.5);
			imagesHeight = paperUnit * 11;
			m_outWidth = (int) (m_quality * 3.0 / columns);
			m_outHeight = (int) (m_quality * 4.0 / rows);
		}

		// Cells tile the sheet: 408 x 528 divided into 2 x 3 slots gives cells of 204 x 176.
		cellWidth = imagesWidth / columns;
		cellHeight = imagesHeight / rows;

		center = new Point(width / 2, height / 2);

		// The sheet's left edge sits two image widths left of centre, with a further twelfth of an
		// image width in landscape; in the 600 x 800 portrait example that is 300 - 2*138 = 24.
		leftMargin = (center.x - 2 * imageWidth);
		if (bLandscape)
			leftMargin -= (int) (imageWidth / 12.0);
		paperBorderSize = (int) (imageWidth / 12.0);
		// The paper outline adds paperBorderSize (138/12 = 11 in the example) around the cells,
		// with the half-border offset horizontal in landscape and vertical in portrait.
		if (bLandscape) {
			m_paper = new Rectangle(leftMargin - paperBorderSize / 2, center.y - imagesHeight / 2 - paperBorderSize,
					imagesWidth + 2 * paperBorderSize, imagesHeight + 2 * paperBorderSize);
		} else {
			m_paper = new Rectangle(leftMargin - paperBorderSize, center.y - imagesHeight / 2 - paperBorderSize / 2,
					imagesWidth + 2 * paperBorderSize, imagesHeight + 2 * paperBorderSize);
		}

		// The three row loops always run whatever the row count, writing 3 x columns entries; rows
		// beyond the grid are overwritten by the zero-size loop below, so for a 1 x 1 grid indices
		// 1 and 2 are written here and then reset.
		for (int x1 = 0; x1 < columns; ++x1)
			m_rectangles[rectIndex++] = new Rectangle(leftMargin + x1 * cellWidth, center.y - imagesHeight / 2, cellWidth,
			    cellHeight); // top row

		for (int x1 = 0; x1 < columns; ++x1)
			m_rectangles[rectIndex++] = new Rectangle(leftMargin + x1 * cellWidth, center.y - imagesHeight / 2 + cellHeight,
			    cellWidth, cellHeight); // second row

		for (int x1 = 0; x1 < columns; ++x1)
			m_rectangles[rectIndex++] = new Rectangle(leftMargin + x1 * cellWidth, center.y - imagesHeight / 2 + 2 * cellHeight,
			    cellWidth, cellHeight); // third row

		// Runs only while fewer than columns * rows entries exist, so it adds a fourth row only
		// for four-row grids: 3 x 4 fills indices 9 to 11 and 4 x 4 fills 12 to 15.
		for (int x1 = 0; rectIndex < columns * rows; ++x1) {
			m_rectangles[rectIndex++] = new Rectangle(leftMargin + x1 * cellWidth, center.y - imagesHeight / 2 + 3 * cellHeight,
			    cellWidth, cellHeight); // fourth row
		}

		// Unused page slots up to index 15 become zero-size rectangles at the sheet's corner,
		// which contains never matches, and the clipboard at index 16 is left alone.
		for (int z = totalRectangles; z < (MAX_IMAGES - 1); ++z)
			m_rectangles[z] = new Rectangle(m_paper.x, m_paper.y, 0, 0);

		// Smaller grids have larger cells, so the clipboard divides them more: up to four slots
		// use a quarter of the cell, larger grids use half, and landscape with one or two slots
		// uses a sixth.
		divideFactor = 2;
		if (totalRectangles <= 4)
			divideFactor = 4;
		else if (totalRectangles <= 2)
			divideFactor = 8;

		if (bLandscape && totalRectangles <= 2)
			divideFactor += 2;

		// The clipboard sits flush with the right edge of the passed width, e.g. 600 - 204/2 = 498
		// in the six-slot portrait example.
		m_rectangles[m_clipboardIndex] = new Rectangle(width - cellWidth / divideFactor, y, cellWidth / divideFactor, cellHeight
				/ divideFactor);
	}

	/*
	 * This paints the paper and slot outlines (signifying valid drop locations), the images (if they exist) and the
	 * trash can (always)
	 */
	public synchronized void paint(Graphics g) {
		if (m_backGC == null) // in case it wasn't created yet
			return;

		// Everything is drawn into the back buffer and copied with a single drawImage at the end,
		// so the screen never shows a half-drawn page.
		Dimension currentSize = getSize();
		m_backGC.clearRect(0, 0, currentSize.width, currentSize.height);

		// make sure the rectangles are calculated based on our current size
		calculateRectangles(5, 5, currentSize.width - 10, currentSize.height - 10);

		paintImagesAndTabs(m_backGC);

		// The hatching is XOR, so it has to be drawn exactly once on the freshly cleared buffer; a
		// second call would erase it.
		paintSelectBorder(m_backGC, m_selectedIndex);

		Rectangle bounds = getBounds();
		// The trash icon sits 3 pixels in from the bottom-right corner; addImage and mousePressed
		// build m_dragTrashRect at the same place.
		m_backGC.drawImage(m_trashIcon, bounds.width - m_trashIcon.getWidth(this) - 3, bounds.height
				- m_trashIcon.getHeight(this) - 3, this);

		g.drawImage(m_backBuffer, 0, 0, this);
	}

	/**
	 * Replaces the default update, which clears the component before calling paint; paint already
	 * copies the whole back buffer over the old picture.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Draws the sheet outline and every slot rectangle, including the clipboard and the zero-size
	 * unused slots, then scales each image into its slot one pixel inside the outline; print
	 * reuses it with page-sized rectangles.
	 */
	protected void paintImagesAndTabs(Graphics g) {
		g.setColor(Color.black);
		g.drawRect(m_paper.x, m_paper.y, m_paper.width, m_paper.height);
		for (int i = 0; i < m_rectangles.length; ++i) {
			g.drawRect(m_rectangles[i].x, m_rectangles[i].y, m_rectangles[i].width, m_rectangles[i].height);
			if (m_images[i] != null)
				g.drawImage(m_images[i], m_rectangles[i].x + 1, m_rectangles[i].y + 1, m_rectangles[i].width - 1,
				    m_rectangles[i].height - 1, this);
		}
	}

	/**
	 * Draws diagonals from the left edge to the top edge every 3 pixels across the whole
	 * rectangle; the caller's clip keeps only one border strip of them, which gives the hatched
	 * look.
	 */
	protected void drawLines(Graphics g, Rectangle rect) {
		int diagonalGap = 3;
		for (int x1 = 0; x1 < rect.height + rect.width; x1 += diagonalGap)
			g.drawLine(rect.x, rect.y + x1, rect.x + x1, rect.y);
	}

	/**
	 * Hatches 5-pixel strips along the left, bottom, top and right edges of the slot in XOR mode,
	 * so calling it twice on the same slot erases the hatching, as mousePressed does to toggle
	 * selection; an index of -1 draws nothing.
	 */
	protected void paintSelectBorder(Graphics g, int index) {
		if (index > -1 && index < m_rectangles.length) {
			// The caller's clip is saved and restored and paint mode is reset, so later drawing on
			// the same Graphics is neither clipped nor XORed.
			Shape clip = g.getClip();
			g.setXORMode(Color.white);

			int width = 5;
			g.setClip(m_rectangles[index].x + 1, m_rectangles[index].y, width, m_rectangles[index].height);
			drawLines(g, m_rectangles[index]);

			g.setClip(m_rectangles[index].x + width + 1, m_rectangles[index].y + m_rectangles[index].height - width,
			    m_rectangles[index].width - width - 1, width);
			drawLines(g, m_rectangles[index]);

			g.setClip(m_rectangles[index].x + width + 1, m_rectangles[index].y, m_rectangles[index].width - width - 1, width);
			drawLines(g, m_rectangles[index]);

			g.setClip(m_rectangles[index].x + m_rectangles[index].width - width, m_rectangles[index].y + width, width,
			    m_rectangles[index].height - 2 * width);
			drawLines(g, m_rectangles[index]);

			g.setClip(clip);
			g.setPaintMode();
		}
	}

	/**
	 * Draws straight to the screen rather than into the back buffer, so the notice shows at once
	 * while a slow render runs; the next paint replaces it.
	 */
	protected void paintResizingImage(Rectangle rect) {
		int width;
		int height;
		Font font;
		FontMetrics fontMetrics;

		if (rect == null || rect.width == 0)
			return;

		Graphics g = getGraphics();
		if (g == null)
			return;

		font = g.getFont();
		if (font == null)
			font = new Font("Courier", Font.PLAIN, 12);
		fontMetrics = getFontMetrics(font);

		width = fontMetrics.stringWidth("Resizing");
		// Shrinks the font one point at a time until the word fits the slot's width.
		while (width > rect.width) {
			font = new Font(font.getName(), font.getStyle(), font.getSize() - 1);
			fontMetrics = getFontMetrics(font);
			width = fontMetrics.stringWidth("Resizing");
		}

		height = fontMetrics.getAscent() + fontMetrics.getDescent();
		g.setFont(font);
		g.setColor(getBackground());
		g.fillRect(rect.x + 1, rect.y + 1, rect.width - 1, rect.height - 1);
		g.setColor(Color.black);
		// Both lines start at the same x, centred on the width of the first word, with the second
		// line one text height lower.
		g.drawString("Resizing", rect.x + rect.width / 2 - width / 2, rect.y + rect.height / 2);
		g.drawString(" Image", rect.x + rect.width / 2 - width / 2, rect.y + rect.height / 2 + height);
		g.dispose();
	}

	/*
	 * This method starts a drag operation for a provided image and sets up the environment for the drag operation.
	 */
	public void addImage(Image image, String filename, Dimension originalImageSize, Component dragInitiator) {
		// Called by another component when a drag starts there; the drop itself is handled by
		// mouseReleased.
		m_addingFilename = filename;
		m_addingDimension = originalImageSize;
		m_dragInitiator = dragInitiator;
		// The canvas listens on the component where the drag started, because AWT keeps sending
		// that drag's mouse events to it; mouseReleased removes these listeners.
		m_dragInitiator.addMouseListener(this);
		m_dragInitiator.addMouseMotionListener(this);

		m_dragInitiator.setCursor(new Cursor(Cursor.MOVE_CURSOR));
		setCursor(new Cursor(Cursor.MOVE_CURSOR));

		m_dragGraphics = getGraphics();
		// The first XOR outline is placed off-screen and sized like slot 0, so the first erase in
		// mouseDragged draws nothing visible.
		m_dragPrevRect = new Rectangle(-m_rectangles[0].width - 5, -m_rectangles[0].height - 5, m_rectangles[0].width,
		    m_rectangles[0].height);
		m_dragGraphics.setColor(Color.black);
		m_dragGraphics.setXORMode(Color.white);
		// Grips the outline at its centre.
		m_dragMouseOffset = new Dimension(m_rectangles[0].width / 2, m_rectangles[0].height / 2);
		// -1 marks an incoming image rather than a slot move, which keeps the trash, move and copy
		// branches in mouseReleased from running.
		m_dragStartIndex = -1;
		m_dragHighlightedIndex = -1;

		Rectangle bounds = getBounds();
		m_dragTrashRect = new Rectangle(bounds.width - m_trashIcon.getWidth(null) - 3, bounds.height
				- m_trashIcon.getHeight(null) - 3, m_trashIcon.getWidth(null), m_trashIcon.getHeight(null));
	}

	/**
	 * Sets m_printMatrix as columns x rows for the loaded layout and orientation, matching the
	 * grid calculateRectangles builds, e.g. six slots in landscape give "3x2".
	 */
	protected void setLoadLayout() {
		if (m_layOut == LAY_1) {
			m_printMatrix = "1x1";
		} else if (m_layOut == LAY_2) {
			if (bLandscape)
				m_printMatrix = "2x1";
			else
				m_printMatrix = "1x2";
		} else if (m_layOut == LAY_4) {
			m_printMatrix = "2x2";
		} else if (m_layOut == LAY_6) {
			if (bLandscape)
				m_printMatrix = "3x2";
			else
				m_printMatrix = "2x3";
		} else if (m_layOut == LAY_12) {
			if (bLandscape)
				m_printMatrix = "4x3";
			else
				m_printMatrix = "3x4";
		} else if (m_layOut == LAY_9)
			m_printMatrix = "3x3";
		else if (m_layOut == LAY_16)
			m_printMatrix = "4x4";
		repaint();
	}

	/**
	 * Flushes the slot's image and deletes its temp file but leaves every array entry in place;
	 * callers null or overwrite the entries afterwards.
	 */
	protected void removeImage(int index) {
		if (m_images[index] != null)
			m_images[index].flush();
		if (m_tmpFilenames[index] != null) {
			try {
				new File(m_tmpFilenames[index]).delete();
			} catch (Exception e) {
			}
		}
	}

	/*
	 * This method adds an image to the given slot of the PPC page without any checks or redundancies
	 */
	protected int noChecksAdd(String filename, Dimension originalImageSize, int index, boolean repaintNow) {
		// Renders filename into a new temp file sized m_outWidth x m_outHeight and installs it in
		// slot index, replacing what was there. Returns 0 on success and 1 after showing an error
		// dialog. Edit parameters and rotation are reset and the current global border from
		// TVImageEdit is recorded for the slot.
		String tmpFilename;

		// Show that this slot is being resized
		paintResizingImage(m_rectangles[index]);

		// Kill existing image and delete tmp file
		removeImage(index);

		// Generate filename and attempt to make an AS Image out of it that fits into rectangle
		tmpFilename = TempFilename.getFilename(m_tempDirname);
		try {
			// A nonzero result is a failed render; the message depends on whether the source file
			// still exists, so a moved or missing source gets its own explanation.
			if (TVImageEdit.ASISaveBestFitBorder(6, filename, tmpFilename, m_outWidth, m_outHeight, 85, 0) != 0) {
				String errString;

				if (new File(filename).exists() == false)
					errString = "Cannot find the image source file.\n"
							+ "It may have been deleted or moved.\n"
							+ "Or, a removable media such as a floppy\n"
							+ "disk or CD-ROM cannot be located.";
				else
					errString = "An error occured while trying to resize.\n"
							+ "If the problem persists please contact the software vendor.";

				new MessageDialog(m_dialogParent, errString, "Error", true);
				repaint();
				return 1;
			}
			// Toolkit.getImage loads lazily, so the rendered file is read when the slot is
			// painted.
			m_images[index] = getToolkit().getImage(tmpFilename);
			m_filenames[index] = filename;
			m_tmpFilenames[index] = tmpFilename;
			m_editParams[index] = null;
			m_rotateBeforeEditParams[index] = null;
			m_borderBeforeEditParams[index] = TVImageEdit.getBorder();
			m_originalImageSizes[index] = originalImageSize;
		} catch (Exception e) {
			new MessageDialog(m_dialogParent, "An error occured while trying to resize.\n"
					+ "Please reinstall APhotoPage", "Error", true);
			repaint();
			return 1;
		}
		// Callers that render many slots, such as ChangeResolutionThread, pass false to avoid a
		// repaint per slot.
		if (repaintNow)
			repaint();

		return 0;
	}

	/* MouseListener interface */
	public void mousePressed(MouseEvent evt) {
		// Starts a move drag from an occupied slot and toggles its selection: pressing the
		// selected slot deselects it, pressing another moves the hatching there. The trial slot is
		// ignored while unregistered.
		int x = evt.getX();
		int y = evt.getY();

		for (int index = 0; index < m_rectangles.length; ++index) {
			if (m_rectangles[index].contains(x, y) && m_images[index] != null) {
				if (m_reginfo.registered || index != m_unregIndex) {
					m_dragGraphics = getGraphics();
					// Selection hatching is XOR, so redrawing the same slot clears it, and the old
					// slot is cleared before the new one is hatched.
					if (m_selectedIndex == index) {
						m_selectedIndex = -1;
						paintSelectBorder(m_dragGraphics, index);
					} else {
						paintSelectBorder(m_dragGraphics, m_selectedIndex);
						m_selectedIndex = index;
						paintSelectBorder(m_dragGraphics, m_selectedIndex);
					}
					m_dragGraphics.setColor(Color.black);
					m_dragGraphics.setXORMode(Color.white);
					// The first XOR outline lies on the slot itself; mouseDragged erases it by
					// redrawing m_dragPrevRect.
					m_dragGraphics.drawRect(m_rectangles[index].x, m_rectangles[index].y, m_rectangles[index].width,
					    m_rectangles[index].height);
					m_dragPrevRect = m_rectangles[index];
					m_dragMouseOffset = new Dimension(x - m_rectangles[index].x, y - m_rectangles[index].y);
					m_dragStartIndex = index;
					m_dragHighlightedIndex = -1;

					Rectangle bounds = getBounds();
					m_dragTrashRect = new Rectangle(bounds.width - m_trashIcon.getWidth(null) - 3, bounds.height
							- m_trashIcon.getHeight(null) - 3, m_trashIcon.getWidth(null), m_trashIcon.getHeight(null));
				}
			}
		}
	}

	/**
	 * Ends a click, double-click or drag. A double-click opens the editor on the slot under the
	 * mouse; otherwise a drop goes to the trash, swaps two slots, copies through the clipboard
	 * slot, or adds the incoming image. The non-double-click path finishes by resetting the drag
	 * state and the initiator's listeners.
	 */
	public void mouseReleased(MouseEvent evt) {
		if (evt.getSource().equals(this) == false) {
			Point source = ((Component) evt.getSource()).getLocationOnScreen();
			Point dest = this.getLocationOnScreen();
			// Events from the drag initiator are moved into canvas coordinates by the difference
			// of screen positions, e.g. an initiator at screen x 100 and the canvas at screen x
			// 300 shift x by -200.
			evt.translatePoint(source.x - dest.x, source.y - dest.y);
		}

		int x = evt.getX();
		int y = evt.getY();

		// Erases the last XOR outline left by mousePressed or mouseDragged.
		if (m_dragGraphics != null && m_dragPrevRect != null)
			m_dragGraphics.drawRect(m_dragPrevRect.x, m_dragPrevRect.y, m_dragPrevRect.width, m_dragPrevRect.height);

		if (evt.getClickCount() == 2) {
			// The second press began a drag; it ends here, so a later press on an empty area
			// cannot move or delete this slot.
			if (m_dragGraphics != null)
				m_dragGraphics.dispose();
			m_dragGraphics = null;
			for (int index = 0; index < m_rectangles.length; ++index) {
				if (m_rectangles[index].contains(x, y) && m_images[index] != null) {
					if (m_reginfo.registered || index != m_unregIndex) {
						Graphics g = getGraphics();
						paintSelectBorder(g, m_selectedIndex);
						m_selectedIndex = index;
						paintSelectBorder(g, m_selectedIndex);
						g.dispose();
						// The edit thread starts only when the frame accepts actions, and handling
						// is switched off first so a further double-click during the edit finds it
						// off.
						if (m_dialogParent.getHandleActions()) {
							m_dialogParent.setHandleActions(false);
							new EditImageThread(this, m_selectedIndex).start();
							return;
						}
						break;
					}
				}
			}
			return;
		}

		if (m_dragGraphics != null) {
			setCursor(Cursor.getDefaultCursor());

			// The dragged outline is rebuilt at the release point; any overlap with the trash icon
			// deletes, but only when the drag began in a slot.
			Rectangle trashRect = new Rectangle(x - m_dragMouseOffset.width, y - m_dragMouseOffset.height, m_dragPrevRect.width,
			    m_dragPrevRect.height);
			if (trashRect.intersects(m_dragTrashRect) && m_dragStartIndex != -1) {
				removeImage(m_dragStartIndex);
				m_images[m_dragStartIndex] = null;
				m_filenames[m_dragStartIndex] = null;
				m_tmpFilenames[m_dragStartIndex] = null;
				m_editParams[m_dragStartIndex] = null;
				m_rotateBeforeEditParams[m_dragStartIndex] = null;
				m_borderBeforeEditParams[m_dragStartIndex] = null;
				m_originalImageSizes[m_dragStartIndex] = null;
				// Deleting the selected slot also drops the selection.
				if (m_selectedIndex == m_dragStartIndex)
					m_selectedIndex = -1;
				m_modified = true;
			} else {
				// Each slot whose rectangle contains the release point is handled; the zero-size
				// unused slots never match.
				for (int index = 0; index < m_rectangles.length; ++index)
					if (m_rectangles[index].contains(x, y)) {
						// A drop onto the trial slot while unregistered is refused before any
						// move, copy or add.
						if (!m_reginfo.registered && index == m_unregIndex) {
							getToolkit().beep();
							new MessageDialog(m_dialogParent, "Sorry, you cannot replace or edit this "
									+ "image during the free trial.", "Warning", true);
							setCursor(Cursor.getDefaultCursor());
							break;
						}
						// A move swaps all seven parallel entries between the two slots, so
						// dropping on an empty slot leaves the start slot empty; the clipboard
						// only takes part in copies.
						if (m_dragStartIndex != -1 && index != m_dragStartIndex && index != m_clipboardIndex
								&& m_dragStartIndex != m_clipboardIndex) { // move images
							Image tmpImage;
							String tmpName;
							String tmpName2;
							String tmpString;
							Integer tmpInt;
							String tmpString2;
							Dimension tmpDimension;

							tmpImage = m_images[index];
							tmpName = m_filenames[index];
							tmpName2 = m_tmpFilenames[index];
							tmpString = m_editParams[index];
							tmpInt = m_rotateBeforeEditParams[index];
							tmpString2 = m_borderBeforeEditParams[index];
							tmpDimension = m_originalImageSizes[index];

							m_images[index] = m_images[m_dragStartIndex];
							m_filenames[index] = m_filenames[m_dragStartIndex];
							m_tmpFilenames[index] = m_tmpFilenames[m_dragStartIndex];
							m_editParams[index] = m_editParams[m_dragStartIndex];
							m_rotateBeforeEditParams[index] = m_rotateBeforeEditParams[m_dragStartIndex];
							m_borderBeforeEditParams[index] = m_borderBeforeEditParams[m_dragStartIndex];
							m_originalImageSizes[index] = m_originalImageSizes[m_dragStartIndex];

							m_images[m_dragStartIndex] = tmpImage;
							m_filenames[m_dragStartIndex] = tmpName;
							m_tmpFilenames[m_dragStartIndex] = tmpName2;
							m_editParams[m_dragStartIndex] = tmpString;
							m_rotateBeforeEditParams[m_dragStartIndex] = tmpInt;
							m_borderBeforeEditParams[m_dragStartIndex] = tmpString2;
							m_originalImageSizes[m_dragStartIndex] = tmpDimension;

							m_selectedIndex = index;

							m_modified = true;
						} else {
							// Copies to or from the clipboard duplicate the temp file, because
							// each slot must own its file for removeImage to delete; an occupied
							// target is removed first.
							if (m_dragStartIndex != -1 && (index == m_clipboardIndex || m_dragStartIndex == m_clipboardIndex)) { // copy
								try {
									String tmpFilename;

									tmpFilename = TempFilename.getFilename(m_tempDirname);
									FileCopier.copyFile(m_tmpFilenames[m_dragStartIndex], tmpFilename);
									if (m_filenames[index] != null)
										removeImage(index);
									m_tmpFilenames[index] = tmpFilename;
									m_images[index] = getToolkit().getImage(tmpFilename);
									m_filenames[index] = m_filenames[m_dragStartIndex];
									m_editParams[index] = m_editParams[m_dragStartIndex];
									m_rotateBeforeEditParams[index] = m_rotateBeforeEditParams[m_dragStartIndex];
									m_borderBeforeEditParams[index] = m_borderBeforeEditParams[m_dragStartIndex];
									m_originalImageSizes[index] = m_originalImageSizes[m_dragStartIndex];
									m_selectedIndex = index;

									m_modified = true;
								} catch (Exception e) {
									new MessageDialog(m_dialogParent, "An error occured while trying to copy.\n", "Error", true);
								}
							} else { // check for a newly added image
								// Only an external drag has m_addingFilename, so a slot dropped
								// back onto itself reaches here with it null and nothing happens.
								if (m_addingFilename != null && noChecksAdd(m_addingFilename, m_addingDimension, index, true) == 0) {
									m_selectedIndex = index;
									m_modified = true;
								}
							}
						}
					}
			}

			// Clearing m_dragGraphics ends the drag for mouseDragged.
			m_dragGraphics.dispose();
			m_dragGraphics = null;

			repaint();
		}

		// Detaches from the initiator so its later mouse events no longer reach the canvas.
		if (m_dragInitiator != null) {
			m_dragInitiator.removeMouseListener(this);
			m_dragInitiator.removeMouseMotionListener(this);
			m_dragInitiator.setCursor(Cursor.getDefaultCursor());
		}
		m_dragInitiator = null;
		m_addingFilename = null;
		m_addingDimension = null;

	}

	public void mouseClicked(MouseEvent evt) {
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}

	/* MouseMotionListener interface */
	public void mouseDragged(MouseEvent evt) {
		// Erases the previous XOR outline, updates the trash icon or slot highlight for the new
		// position, then draws the outline there. Events from a drag initiator are first moved
		// into canvas coordinates as in mouseReleased.
		if (evt.getSource().equals(this) == false) {
			Point source = ((Component) evt.getSource()).getLocationOnScreen();
			Point dest = this.getLocationOnScreen();
			evt.translatePoint(source.x - dest.x, source.y - dest.y);
		}
		if (m_dragGraphics != null) {
			m_dragGraphics.drawRect(m_dragPrevRect.x, m_dragPrevRect.y, m_dragPrevRect.width, m_dragPrevRect.height);
			Rectangle currentRect = new Rectangle(evt.getX() - m_dragMouseOffset.width, evt.getY() - m_dragMouseOffset.height,
			    m_dragPrevRect.width, m_dragPrevRect.height);

			// The trash icon is swapped only when the outline enters or leaves it, drawn in paint
			// mode so it is not XORed, and XOR mode is restored for the outline.
			if (currentRect.intersects(m_dragTrashRect) && m_dragPrevRect.intersects(m_dragTrashRect) == false) {
				m_dragGraphics.setPaintMode();
				m_dragGraphics.drawImage(m_trashDisabledIcon, m_dragTrashRect.x, m_dragTrashRect.y, this);
				m_dragGraphics.setXORMode(Color.white);
			} else if (m_dragPrevRect.intersects(m_dragTrashRect) && currentRect.intersects(m_dragTrashRect) == false) {
				m_dragGraphics.setPaintMode();
				m_dragGraphics.drawImage(m_trashIcon, m_dragTrashRect.x, m_dragTrashRect.y, this);
				m_dragGraphics.setXORMode(Color.white);
			} else {
				// The previous mouse position is recovered from the previous outline plus the grip
				// offset.
				int mouseOffsetX = m_dragPrevRect.x + m_dragMouseOffset.width;
				int mouseOffsetY = m_dragPrevRect.y + m_dragMouseOffset.height;

				// unhilite the highlighted rectangle
				if (m_dragHighlightedIndex != -1) {
					// A slot is unhighlighted when the old mouse position was inside it and the
					// new one is not; redrawing the three inset XOR rectangles removes them.
					for (int index = 0; index < m_rectangles.length; ++index) {
						if (m_rectangles[index].contains(mouseOffsetX, mouseOffsetY)
								&& m_rectangles[index].contains(evt.getX(), evt.getY()) == false) {
							m_dragGraphics.drawRect(m_rectangles[index].x + 1, m_rectangles[index].y + 1,
							    m_rectangles[index].width - 2, m_rectangles[index].height - 2);
							m_dragGraphics.drawRect(m_rectangles[index].x + 2, m_rectangles[index].y + 2,
							    m_rectangles[index].width - 4, m_rectangles[index].height - 4);
							m_dragGraphics.drawRect(m_rectangles[index].x + 3, m_rectangles[index].y + 3,
							    m_rectangles[index].width - 6, m_rectangles[index].height - 6);
							m_dragHighlightedIndex = -1;
							break;
						}
					}
				}

				// hilite a new rectangle
				for (int index = 0; index < m_rectangles.length; ++index)
					if (m_rectangles[index].contains(evt.getX(), evt.getY())
							&& m_rectangles[index].contains(mouseOffsetX, mouseOffsetY) == false) {
						// A slot is highlighted once, when the mouse enters it from outside, with
						// three nested XOR outlines 1 to 3 pixels inside its edge.
						m_dragGraphics.drawRect(m_rectangles[index].x + 1, m_rectangles[index].y + 1,
						    m_rectangles[index].width - 2, m_rectangles[index].height - 2);
						m_dragGraphics.drawRect(m_rectangles[index].x + 2, m_rectangles[index].y + 2,
						    m_rectangles[index].width - 4, m_rectangles[index].height - 4);
						m_dragGraphics.drawRect(m_rectangles[index].x + 3, m_rectangles[index].y + 3,
						    m_rectangles[index].width - 6, m_rectangles[index].height - 6);
						m_dragHighlightedIndex = index;
						break;
					}
			}
			m_dragGraphics.drawRect(currentRect.x, currentRect.y, currentRect.width, currentRect.height);
			// The new outline becomes the one the next drag event or the release erases.
			m_dragPrevRect = currentRect;
		}
	}

	/**
	 * Shows one tooltip over the bottom-right trash corner, sized by the icon plus 5 pixels, and
	 * another over the clipboard area at the top right; leaving an area unregisters its tooltip,
	 * and an existing tooltip is registered again rather than recreated.
	 */
	public void mouseMoved(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();
		Dimension s = getSize();

		// tooltip problems are ignored so they never disrupt the app
		try {
			if (x > s.width - m_trashIcon.getWidth(null) - 5 && x < s.width && y > s.height - m_trashIcon.getHeight(null) - 5
					&& y < s.height) {
				if (m_ttip == null)
					m_ttip = new ToolTip(this, "Drag Here to Remove Image from Page");
				else
					m_ttip.registerComponent(this, "Drag Here to Remove Image from Page");
			} else {
				if (m_ttip != null)
					m_ttip.unregisterComponent(this);
			}
		} catch (Exception e) {
		}
		try {
			if (x > s.width - (m_rectangles[m_clipboardIndex].width + 5)
					&& x < s.width && y > 0
					&& y < m_rectangles[m_clipboardIndex].height + 5) {
				if (m_ctip == null)
					m_ctip = new ToolTip(this, "Drag To or From Here To Copy an Image");
				else
					m_ctip.registerComponent(this, "Drag To or From Here To Copy an Image");
			} else {
				if (m_ctip != null)
					m_ctip.unregisterComponent(this);
			}
		} catch (Exception e) {
		}
	}

	/*
	 * Handle any action messages
	 */
	public void actionPerformed(ActionEvent evt) {
		m_dialogParent.toFront();
		// Events come from the progress dialogs set up in exportAsJPG, jpegPrint and
		// jpegPrintPreview; a running export or print thread is stopped and asked to clean up
		// before the frame is enabled again.
		if (exportAsJPGThread != null && exportAsJPGThread.isAlive()) {
			exportAsJPGThread.stop();
			exportAsJPGThread.cleanup();
			exportAsJPGThread = null;
		}
		if (printThread != null && printThread.isAlive()) {
			printThread.stop();
			printThread.cleanup();
			printThread = null;
		}
		m_dialogParent.setEnabled(true);
		m_dialogParent.setCursor(Cursor.getDefaultCursor());
	}

	/*
	 * Starts a new page: clears all images and, when unregistered, adds the trial image without any checks or
	 * redundancies.
	 */
	public void newPPC(int quality) {
		m_ppcFilename = null;
		m_quality = quality;
		blankImagesAndDeleteTempFiles();

		if (m_reginfo.registered == false) {
			String tmpDirname;

			tmpDirname = new StringBuffer(System.getProperty("java.home")).append(File.separator).append("APhotoPage")
			    .append(File.separator).toString();

			try {
				JarExtractor.writeResourceToFile(m_jarFilename, "app.jpg", new StringBuffer(tmpDirname).append("app.jpg")
				    .toString());
				noChecksAdd(new StringBuffer(tmpDirname).append("app.jpg").toString(), new Dimension(240 * 2, 240 * 2),
				    m_unregIndex, true);
			} catch (Exception e) {
			}
		}
		// Cleared after the trial image is added, so a page holding only that image does not count
		// as modified.
		m_modified = false;
		repaint();
	}

	/*
	 * This method removes any image files for this instance of the PPC canvas and deletes their temp files from the
	 * disk, then blanks all of the arrays. Temp files older than a day are removed as well.
	 */
	public void blankImagesAndDeleteTempFiles() {
		for (int i = 0; i < m_images.length; ++i) {
			removeImage(i);
			m_images[i] = null;
			m_filenames[i] = null;
			m_tmpFilenames[i] = null;
			m_editParams[i] = null;
			m_rotateBeforeEditParams[i] = null;
			m_borderBeforeEditParams[i] = null;
			m_originalImageSizes[i] = null;
		}
		m_selectedIndex = -1;

		// 1000*60*60*24 = 86,400,000 ms; every file in the temp folder last changed before that is
		// deleted, not just this page's files.
		long now = System.currentTimeMillis();
		try {
			File file;
			// list returns null when the folder does not exist, which the outer catch absorbs.
			String files[] = new File(m_tempDirname).list();
			for (int i = 0; i < files.length; ++i) {
				file = new File(new StringBuffer(m_tempDirname).append(files[i]).toString());
				if (now - file.lastModified() > 1000 * 60 * 60 * 24) {
					// older than 1 days, delete it
					try {
						file.delete();
					} catch (SecurityException e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/*
	 * This method removes the images from the given slot onwards (except the clipboard) and deletes their temp files
	 * from the disk, then blanks those array entries. Used when changing the layout.
	 */
	public void blankImagesAndDeleteExtraFiles(int start) {
		// Stops before the last index so the clipboard keeps its image; setLayout passes the new
		// layout, so shrinking from six slots to four clears slots 4 to 15.
		for (int i = start; i < m_images.length - 1; ++i) {
			removeImage(i);
			m_images[i] = null;
			m_filenames[i] = null;
			m_tmpFilenames[i] = null;
			m_editParams[i] = null;
			m_rotateBeforeEditParams[i] = null;
			m_borderBeforeEditParams[i] = null;
			m_originalImageSizes[i] = null;
		}
		m_selectedIndex = -1;
	}

	public String getPPCFilename() {
		return m_ppcFilename;
	}

	public void setPPCFilename(String filename) {
		m_ppcFilename = filename;
	}

	/*
	 * This method writes out all of the necessary information to the specified file so that the same instance of the
	 * PPC can be resumed later
	 */
	public boolean save(String filename) {
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			ObjectOutputStream os = new ObjectOutputStream(fos);

			// The write order is the file format: load checks the version and reads the same
			// values in the same order. Only source-side data is stored, since the temp files are
			// rebuilt on load.
			os.writeInt(m_version);
			os.writeInt(m_quality);
			os.writeInt(m_layOut);
			os.writeBoolean(bLandscape);
			os.writeInt(m_outWidth);
			os.writeInt(m_outHeight);
			os.writeObject(m_filenames);
			os.writeObject(m_originalImageSizes);
			os.writeObject(m_editParams);
			os.writeObject(m_rotateBeforeEditParams);
			os.writeObject(m_borderBeforeEditParams);
			os.flush();
			fos.close();
			// Only a complete write marks the page saved and adopts the name; a failure clears
			// m_ppcFilename.
			m_modified = false;
			m_ppcFilename = filename;
			return true;
		} catch (Exception e) {
			new MessageDialog(m_dialogParent, "Error occured while trying to save", "Error", true);
		}
		m_ppcFilename = null;
		return false;
	}

	/*
	 * This method loads APP file data from the provided file, and sets up all the instance variables to provide
	 * precisely the same state that the re-loaded PPC page had when saved out. This method also checks the validity of
	 * the file being read and fully initializes the means to resume the session.
	 */
	public boolean load(String filename) {
		String badFilenames = "";
		String contactInfo = "";

		// The current page and its temp files are discarded before reading, so a failed load
		// leaves an empty page.
		blankImagesAndDeleteTempFiles();

		String origBorder = TVImageEdit.getBorder();
		// This is the serialized version of the APP files
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename);
			// Deserialization resolves only the class names accepted by isPageFileClass; any other
			// class in the stream throws InvalidClassException, which the catch below reports as a
			// failed load.
			ObjectInputStream is = new ObjectInputStream(fis) {
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isPageFileClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "unexpected class in page file");
					return super.resolveClass(desc);
				}
			};
			// A different version number fails the load through the same catch.
			if (is.readInt() != m_version)
				throw new Exception();
			m_quality = is.readInt();

			m_layOut = is.readInt();
			bLandscape = is.readBoolean();
			m_outWidth = is.readInt();
			m_outHeight = is.readInt();

			m_filenames = (String[]) is.readObject();

			m_originalImageSizes = (Dimension[]) is.readObject();
			m_editParams = (String[]) is.readObject();
			m_rotateBeforeEditParams = (Integer[]) is.readObject();
			m_borderBeforeEditParams = (String[]) is.readObject();
			fis.close();
			m_modified = false;
		} catch (Exception e) {
			// The file is closed on a failed read too.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException ioe) {
			}
			new MessageDialog(m_dialogParent, "An error occured while trying to load", "Error", true);
			m_ppcFilename = null;
			repaint();
			return false;
		}
		// The print matrix is rebuilt from the loaded layout and orientation.
		setLoadLayout();

		// Show that all slots are being resized
		for (int i = 0; i < m_filenames.length; ++i) {
			if (m_filenames[i] != null) {
				paintResizingImage(m_rectangles[i]);
			}
		}
		Toolkit toolkit = getToolkit();
		for (int i = 0; i < m_filenames.length; ++i) {
			if (m_filenames[i] != null) {
				if (new File(m_filenames[i]).canRead()) {
					// When a slot has no stored original size, the source is loaded once with a
					// MediaTracker to measure it and then flushed.
					if (m_originalImageSizes[i] == null) {
						MediaTracker tracker = new MediaTracker(this);
						Image tmpImage = getToolkit().getImage(m_filenames[i]);
						tracker.addImage(tmpImage, 0);
						try {
							tracker.waitForAll();
							m_originalImageSizes[i] = new Dimension(tmpImage.getWidth(null), tmpImage.getHeight(null));
							tmpImage.flush();
						} catch (InterruptedException e) {
							new MessageDialog(m_dialogParent, "An error occured while trying to load one "
									+ "of the original images.\n" + "Please try loading the .ppc file again", "Error", true);
						}
					}

					int angle = 0;
					if (m_rotateBeforeEditParams[i] != null)
						angle = m_rotateBeforeEditParams[i].intValue();
					// The border is global state in TVImageEdit, so each slot's own border is set
					// before its render, and the border from before the load is put back at the
					// end, or before a failed load returns.
					if (m_borderBeforeEditParams[i] != null)
						TVImageEdit.setBorder(m_borderBeforeEditParams[i]);

					// A slot without edit parameters is re-rendered at the saved output size and
					// rotation; one with edit parameters is rebuilt from them instead. Either way
					// the result goes to a fresh temp file.
					if (m_editParams[i] == null) {
						String tmpFilename = TempFilename.getFilename(m_tempDirname);
						try {
							if (TVImageEdit.ASISaveBestFitBorder(6, m_filenames[i], tmpFilename, m_outWidth, m_outHeight, 85,
							    angle) != 0) {
								new MessageDialog(m_dialogParent, "An error occured while trying to resize.\n"
										+ "If the problem persists please contact the software vendor.", "Error", true);
								repaint();
								TVImageEdit.setBorder(origBorder);
								m_ppcFilename = null;
								return false;
							}
						} catch (Exception e) {
							new MessageDialog(m_dialogParent, "An error occured while trying to resize.\n"
									+ "Please reinstall APhotoPage", "Error", true);
							repaint();
							TVImageEdit.setBorder(origBorder);
							m_ppcFilename = null;
							return false;
						}
						m_tmpFilenames[i] = tmpFilename;
					}

					if (m_editParams[i] != null) {
						String tmpFilename = TempFilename.getFilename(m_tempDirname);
						try {
							if (TVImageEdit.ASIRestoreNoBorder(6, m_filenames[i], tmpFilename, m_editParams[i]) != 0) {
								new MessageDialog(m_dialogParent, "An error occured while trying to resize.\n"
										+ "If the problem persists please contact the software vendor.", "Error", true);
								repaint();
								TVImageEdit.setBorder(origBorder);
								m_ppcFilename = null;
								return false;
							}
						} catch (Exception e) {
							new MessageDialog(m_dialogParent, "An error occured while trying to apply edits.\n"
									+ "Please reinstall APhotoPage", "Error", true);
							repaint();
							TVImageEdit.setBorder(origBorder);
							m_ppcFilename = null;
							return false;
						}
						m_tmpFilenames[i] = tmpFilename;
					}

					// Each readable source gets a display image from its new temp file.
					m_images[i] = toolkit.getImage(m_tmpFilenames[i]);
				} else {
					badFilenames += m_filenames[i] + " does not exist or is unreadable\n";
				}
			}
		}

		if (badFilenames.length() > 0) {
			// one or more source images are missing, report them and treat the load as failed
			contactInfo = new StringBuffer("Cannot locate one or more of the source images for\n").append(filename)
			    .append(".\n\n").append(badFilenames).append("\n\n" + "These images may have been moved or deleted.\n")
			    .append("Or, they reference a removable media such as a\n").append("floppy disk or CD-ROM which cannot be located.")
			    .toString();

			new MessageDialog(m_dialogParent, contactInfo, "Warning", true);
			TVImageEdit.setBorder(origBorder);
			m_ppcFilename = null;
			return false;
		}
		m_ppcFilename = filename;
		TVImageEdit.setBorder(origBorder);
		repaint();
		return true;
	}

	/**
	 * Accepts exactly the classes the save format writes: String, Dimension and Integer and their
	 * arrays, plus Number, which is read as Integer's superclass.
	 */
	private static boolean isPageFileClass(String name) {
		String[] allowed = { "[Ljava.lang.String;", "java.lang.String", "[Ljava.awt.Dimension;", "java.awt.Dimension",
				"[Ljava.lang.Integer;", "java.lang.Integer", "java.lang.Number" };
		for (int i = 0; i < allowed.length; ++i)
			if (allowed[i].equals(name))
				return true;
		return false;
	}

	public boolean modified() {
		return m_modified;
	}

	/**
	 * Looks at the clipboard slot too, so an image kept only there still gives true.
	 */
	public boolean containsImages() {
		for (int i = 0; i < m_filenames.length; ++i) {
			if (m_filenames[i] != null)
				return true;
		}
		return false;
	}

	/**
	 * Re-renders every occupied slot on a background thread at the output size of the current
	 * layout, orientation and quality; the canvas's own arrays are passed, so the thread updates
	 * them in place, and the thread enables the frame again when done.
	 */
	public void updateAllImages() {
		calculateRectangles(5, 5, getSize().width - 10, getSize().height - 10);
		m_dialogParent.setEnabled(false);
		new ChangeResolutionThread(this, m_filenames, m_tmpFilenames, m_originalImageSizes, m_rotateBeforeEditParams,
		    m_editParams, m_images, m_quality, m_dialogParent, this, true).start();
		m_modified = true;
	}

	public int getQuality() {
		return (m_quality);
	}

	public int getLayout() {
		return (m_layOut);
	}

	public boolean getOrientation() {
		return (bLandscape);
	}

	/**
	 * Does nothing when the quality is unchanged; otherwise re-renders every image at the new
	 * output size.
	 */
	public void setQuality(int quality) {
		if (quality == m_quality)
			return;
		m_quality = quality;
		updateAllImages();
	}

	/**
	 * Orientation changes the grid shape and the per-slot output size, so the print matrix is
	 * rebuilt and every image re-rendered; bLandscape is static, so other canvases see the change
	 * too.
	 */
	public void setOrientation(boolean bNewLandscape) {
		if (bNewLandscape == bLandscape)
			return;
		bLandscape = bNewLandscape;
		if (m_layOut == LAY_1) {
			m_printMatrix = "1x1";
		} else if (m_layOut == LAY_2) {
			if (bLandscape)
				m_printMatrix = "2x1";
			else
				m_printMatrix = "1x2";
		} else if (m_layOut == LAY_4) {
			m_printMatrix = "2x2";
		} else if (m_layOut == LAY_6) {
			if (bLandscape)
				m_printMatrix = "3x2";
			else
				m_printMatrix = "2x3";
		} else if (m_layOut == LAY_9)
			m_printMatrix = "3x3";
		else if (m_layOut == LAY_12) {
			if (bLandscape)
				m_printMatrix = "4x3";
			else
				m_printMatrix = "3x4";
		} else if (m_layOut == LAY_16)
			m_printMatrix = "4x4";
		repaint();
		updateAllImages();
	}

	/**
	 * Clears slots beyond the new slot count, since the layout constants equal slot counts, then
	 * re-renders the remaining images; e.g. going from 6 to 9 portrait slots turns a 2 x 3 grid
	 * into 3 x 3 cells.
	 */
	public void setLayout(int layOut) {
		if (layOut == m_layOut)
			return;
		m_layOut = layOut;

		if (m_layOut == LAY_1)
			m_printMatrix = "1x1";
		else if (m_layOut == LAY_2) {
			if (bLandscape)
				m_printMatrix = "2x1";
			else
				m_printMatrix = "1x2";
		} else if (m_layOut == LAY_4)
			m_printMatrix = "2x2";
		else if (m_layOut == LAY_6) {
			if (bLandscape)
				m_printMatrix = "3x2";
			else
				m_printMatrix = "2x3";
		} else if (m_layOut == LAY_12) {
			if (bLandscape)
				m_printMatrix = "4x3";
			else
				m_printMatrix = "3x4";
		} else if (m_layOut == LAY_9)
			m_printMatrix = "3x3";
		else if (m_layOut == LAY_16)
			m_printMatrix = "4x4";
		blankImagesAndDeleteExtraFiles(m_layOut);
		repaint();
		updateAllImages();
	}

	/**
	 * Hands the rendered temp files, quality, orientation and print matrix to ExportAsJPGThread;
	 * the progress dialog's action event reaches actionPerformed, which stops the thread.
	 */
	public void exportAsJPG(String filename) {
		ProgressDialog pdialog = new ProgressDialog(m_dialogParent, new StringBuffer("Writing ").append(filename).toString(),
		    "Processing");
		pdialog.addActionListener(this);
		exportAsJPGThread = new ExportAsJPGThread(filename, m_tmpFilenames, m_tempDirname, m_quality, m_dialogParent, pdialog,
		    bLandscape, m_printMatrix);
		exportAsJPGThread.start();
	}

	/**
	 * EditImageThread switches action handling off when it starts and back on when it ends, so
	 * handling is turned back on here only when no edit starts.
	 */
	public void editSelected() {
		if (m_selectedIndex == -1)
			new MessageDialog(m_dialogParent, "No image is selected", " ", true);
		else {
			m_dialogParent.setHandleActions(false);
			new EditImageThread(this, m_selectedIndex).start();
			return;
		}
		m_dialogParent.setHandleActions(true);
	}

	/**
	 * Runs even with no selection, so the dialog still changes the global border that later
	 * renders use and noChecksAdd records per slot.
	 */
	public void borderDialog() {
		if (m_selectedIndex == -1)
			new MessageDialog(m_dialogParent, "No image is selected, the border will be applied to new images only", " ", true);

		m_dialogParent.setHandleActions(false);
		new BorderDialogThread(this, m_selectedIndex, true).start();
		m_dialogParent.setHandleActions(true);
	}

	/**
	 * Same as borderDialog but opens the text dialog.
	 */
	public void textDialog() {
		if (m_selectedIndex == -1)
			new MessageDialog(m_dialogParent, "No image is selected, the text will be applied to new images only", " ", true);

		m_dialogParent.setHandleActions(false);
		new BorderDialogThread(this, m_selectedIndex, false).start();
		m_dialogParent.setHandleActions(true);
	}

	/**
	 * Re-applies the current border to every occupied page slot on a background thread.
	 */
	public void borderAll() {
		m_dialogParent.setHandleActions(false);
		new BorderAllThread(this).start();
		m_dialogParent.setHandleActions(true);
	}

	/**
	 * Copies the selected slot into page slots 0 to totalRectangles - 1, giving each copy its own
	 * temp file. Yes overwrites every other slot, closing the dialog or Cancel does nothing, and
	 * the occupied selected slot is skipped.
	 */
	public void copySelected() {
		if (m_selectedIndex == -1) {
			new MessageDialog(m_dialogParent, "No image is selected", " ", true);
			return;
		}

		QuestionDialog dialog = new QuestionDialog(m_dialogParent, "\nOverwrite all images?\n\n"
				+ "Select Yes to replace all images,\n" + "or No to copy images to empty spaces only.", "APhotoPage", true, true);
		dialog.setVisible(true);
		int button = dialog.getResponseInt();
		// -1: dialog closed, 2: cancel, 0: yes
		if (button == -1 || button == 2)
			return;
		// Any other answer, such as No, copies only into empty slots.
		boolean overwriteAll = (button == 0);

		for (int index = 0; index < totalRectangles; ++index) {
			try {
				if (m_filenames[index] != null && (overwriteAll == false || m_selectedIndex == index))
					continue;
				// In overwrite mode an occupied target's image and temp file are dropped before
				// its entries are overwritten.
				if (m_selectedIndex != index && m_filenames[index] != null && overwriteAll) {
					removeImage(index);
				}
				String tmpFilename = TempFilename.getFilename(m_tempDirname);
				FileCopier.copyFile(m_tmpFilenames[m_selectedIndex], tmpFilename);
				m_tmpFilenames[index] = tmpFilename;
				m_images[index] = getToolkit().getImage(tmpFilename);
				m_filenames[index] = m_filenames[m_selectedIndex];
				m_editParams[index] = m_editParams[m_selectedIndex];
				m_rotateBeforeEditParams[index] = m_rotateBeforeEditParams[m_selectedIndex];
				m_borderBeforeEditParams[index] = m_borderBeforeEditParams[m_selectedIndex];
				m_originalImageSizes[index] = m_originalImageSizes[m_selectedIndex];

				m_modified = true;
			} catch (Exception e) {
				new MessageDialog(m_dialogParent, "An error occured while trying to copy.\n", "Error", true);
			}
		}
		repaint();
	}

	/**
	 * Rotation accumulates on the stored angle and wraps at 360, e.g. a stored 270 plus 180 gives
	 * 90; the slot is re-rendered from the source, so any edit parameters are dropped.
	 */
	public void rotateSelected(int angle) {
		if (m_selectedIndex == -1) {
			new MessageDialog(m_dialogParent, "No image is selected", " ", true);
			return;
		}

		if (m_rotateBeforeEditParams[m_selectedIndex] != null)
			angle += m_rotateBeforeEditParams[m_selectedIndex].intValue();
		angle = angle % 360;
		if (rotateImage(m_selectedIndex, angle) == 0) {
			Image tmpImage = getToolkit().getImage(m_tmpFilenames[m_selectedIndex]);
			m_images[m_selectedIndex] = tmpImage;

			if (m_editParams[m_selectedIndex] != null)
				m_editParams[m_selectedIndex] = null;
			m_rotateBeforeEditParams[m_selectedIndex] = new Integer(angle);
		}
		m_modified = true;
		repaint();
	}

	/**
	 * Renders the source at the output size and absolute angle into a new temp file and returns 0
	 * on success. On success the old image and temp file are removed and the slot points at the
	 * new file, with m_images left null for the caller to reload.
	 */
	protected int rotateImage(int index, int angle) {
		String tmpFilename;
		int r = 0;

		tmpFilename = TempFilename.getFilename(m_tempDirname);
		try {
			r = TVImageEdit.ASISaveBestFitBorder(6, m_filenames[index], tmpFilename, m_outWidth, m_outHeight, 85, angle);
			if (r != 0)
				new MessageDialog(m_dialogParent, "An error occured while trying to rotate.\n"
						+ "If the problem persists please contact the software vendor.", "Error", true);
			else { // NO ERRORS!
				removeImage(index);
				m_images[index] = null;
				m_tmpFilenames[index] = tmpFilename;
			}
		} catch (Exception e) {
			new MessageDialog(m_dialogParent, "An error occured while trying to rotate.\n"
					+ "Please reinstall APhotoPage", "Error", true);
			r = 1;
		}
		return r;
	}

	/**
	 * Disables the frame and hands the temp files to PrintThread; it differs from jpegPrintPreview
	 * only in the boolean argument and the dialog text.
	 */
	public void jpegPrint() {
		m_dialogParent.setEnabled(false);
		ProgressDialog pdialog = new ProgressDialog(m_dialogParent, "Preparing images for printing", "Processing");
		pdialog.addActionListener(this);
		printThread = new PrintThread(m_tmpFilenames, m_tempDirname, m_quality, m_dialogParent, pdialog, false, bLandscape,
		    m_printMatrix);
		printThread.start();
	}

	public void jpegPrintPreview() {
		m_dialogParent.setEnabled(false);
		ProgressDialog pdialog = new ProgressDialog(m_dialogParent, "Preparing images for Print Preview", "Processing");
		pdialog.addActionListener(this);
		printThread = new PrintThread(m_tmpFilenames, m_tempDirname, m_quality, m_dialogParent, pdialog, true, bLandscape,
		    m_printMatrix);
		printThread.start();
	}

	/**
	 * Prints through an AWT PrintJob: the slot rectangles are recalculated for the page with
	 * 30-pixel side and 10-pixel top and bottom margins, drawn, and then recalculated for the
	 * canvas. getPrintJob returns null when the user cancels, and then nothing happens.
	 */
	public void print() {
		Graphics g;
		PrintJob job = getToolkit().getPrintJob(m_dialogParent, "Sam Testing", null);
		if (job != null) {
			m_dialogParent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			Dimension psize = job.getPageDimension();
			g = job.getGraphics();
			calculateRectangles(30, 10, psize.width - 60, psize.height - 20);
			paintImagesAndTabs(g);
			g.setFont(new Font("Courier", Font.PLAIN, 6));
			g.drawString("APhotoPage by Sample Imaging Co.", 5, 10);
			g.dispose();
			job.end();

			Rectangle bounds = getBounds();
			calculateRectangles(bounds.x + 5, bounds.y + 5, bounds.width - 10, bounds.height - 10);
			m_dialogParent.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Re-renders every occupied slot of the arrays it is given, which are the canvas's own,
	 * through noChecksAdd and then rotateImage where a rotation was stored, stopping at the first
	 * failure. A non-modal notice is shown only when at least one slot is occupied.
	 */
	static class ChangeResolutionThread extends Thread {
		private PPCCanvas ppcCanvas;

		public ChangeResolutionThread(PPCCanvas canvas, String[] filenames, String[] tmpFilenames,
		    Dimension[] originalImageSizes, Integer[] rotateBeforeEditParams, String[] editParams, Image[] images, int quality,
		    Frame dialogParent, PPCCanvas ppcCanvas, boolean showDialog) {
			this.ppcCanvas = canvas;

			// A daemon thread does not keep the program running if it exits mid-render.
			setDaemon(true);
			m_showDialog = showDialog;
			m_filenames = filenames;
			m_tmpFilenames = tmpFilenames;
			m_originalImageSizes = originalImageSizes;
			m_rotateBeforeEditParams = rotateBeforeEditParams;
			m_editParams = editParams;
			m_images = images;
			m_quality = quality;
			m_dialogParent = dialogParent;
			m_ppcCanvas = ppcCanvas;
		}

		public void run() {
			int r;
			Image image;
			MessageDialog dialog = null;

			// only show the dialog when there is something to resize
			if (m_showDialog) {
				m_showDialog = false;
				for (int i = 0; i < m_filenames.length; ++i)
					if (m_filenames[i] != null)
						m_showDialog = true;
			}
			if (m_showDialog) {
				dialog = new MessageDialog(m_dialogParent, "Doing auto fit resize on images", "Resizing", false, false, false);
				m_dialogParent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				m_dialogParent.setEnabled(false);
				dialog.setVisible(true);
			}

			Toolkit toolkit = m_dialogParent.getToolkit();
			image = null;

			for (int i = 0; i < m_filenames.length; ++i) {
				if (m_filenames[i] != null) {
					m_editParams[i] = null;
					// The angle is read first because noChecksAdd resets the slot's rotation to
					// null; it is written back once the rotated render succeeds.
					Integer angle = m_rotateBeforeEditParams[i];

					r = m_ppcCanvas.noChecksAdd(m_filenames[i], m_originalImageSizes[i], i, false);
					if (r != 0)
						break;
					if (angle != null) {
						r = m_ppcCanvas.rotateImage(i, angle.intValue());
						if (r != 0)
							break;
						m_rotateBeforeEditParams[i] = angle;
						// rotateImage leaves m_images null, so the rotated file is loaded here.
						m_images[i] = toolkit.getImage(m_tmpFilenames[i]);
					}
				}
			}

			if (m_showDialog) {
				if (dialog != null) {
					dialog.setVisible(false);
					dialog.dispose();
					m_dialogParent.toFront();
				}
				m_dialogParent.setEnabled(true);
				m_dialogParent.setCursor(Cursor.getDefaultCursor());
			}
			// The frame is enabled again even after an early stop.
			m_dialogParent.setEnabled(true);
		}

		protected String[] m_filenames;
		protected String[] m_tmpFilenames;
		protected Dimension[] m_originalImageSizes;
		protected Integer[] m_rotateBeforeEditParams;
		protected String[] m_editParams;
		protected Image[] m_images;
		protected boolean m_showDialog;

		protected PPCCanvas m_ppcCanvas;
		protected int m_quality;
		protected Frame m_dialogParent;
	}

	/**
	 * Runs the interactive editor for one slot off the event thread and, when it succeeds, stores
	 * the returned edit parameters and reloads the slot image.
	 */
	public static class EditImageThread extends Thread {
		private PPCCanvas ppcCanvas;

		/**
		 * Provide all parameters for editing the image
		 * 
		 * @param canvas
		 *            canvas about to be updated
		 * @param index
		 *            index to be edit applied to
		 */
		public EditImageThread(PPCCanvas canvas, int index) {
			ppcCanvas = canvas;

			setDaemon(true);
			m_index = index;
		}

		/**
		 * Perform an image edit
		 */
		public void run() {
			ppcCanvas.m_dialogParent.setHandleActions(false);
			ppcCanvas.m_dialogParent.setCursor(Cursor.getDefaultCursor());

			// The rotation is wrapped into 0 to 359 before it is handed to the editor.
			int angle = 0;
			if (ppcCanvas.m_rotateBeforeEditParams[m_index] != null)
				angle = ppcCanvas.m_rotateBeforeEditParams[m_index].intValue();
			angle = angle % 360;

			String originalImageFilename = ppcCanvas.m_filenames[m_index];
			String paramsFilename = TempFilename.getFilename(ppcCanvas.m_tempDirname);
			int hWnd = new WinFileDialog(ppcCanvas.m_dialogParent).getHWND(ppcCanvas.m_dialogParent);
			boolean b;
			// The first edit starts from the source and rotation; later edits pass the stored
			// parameters so earlier changes are restored. On success the first line of
			// paramsFilename becomes the parameters and the slot's existing temp file is shown
			// as the edited image.
			if (ppcCanvas.m_editParams[m_index] == null) {
				b = TVImageEdit.ASIeditJPGBorder(hWnd, 6, ppcCanvas.m_outWidth, ppcCanvas.m_outHeight, 85, angle,
				    originalImageFilename, ppcCanvas.m_tmpFilenames[m_index], paramsFilename);
			} else {
				b = TVImageEdit.ASIeditJPGRestoreBorder(hWnd, 6, ppcCanvas.m_outWidth, ppcCanvas.m_outHeight,
				    ppcCanvas.m_editParams[m_index], originalImageFilename, ppcCanvas.m_tmpFilenames[m_index],
				    paramsFilename);
			}
			ppcCanvas.m_dialogParent.toFront();

			if (b) {
				try {
					BufferedReader in = new BufferedReader(new FileReader(paramsFilename));
					ppcCanvas.m_editParams[m_index] = in.readLine();
					in.close();
				} catch (Exception e) {
					new MessageDialog(ppcCanvas.m_dialogParent, "An error occured while storing the image "
							+ "edit parameters\nIf this PhotoPage is saved " + "and reloaded, the image edits\n"
							+ "May not be reapplied.", "APhotoPage", true);
				}

				// delete the temporary edit parameters file
				try {
					new File(paramsFilename).delete();
				} catch (Exception e) {
				}

				ppcCanvas.m_modified = true;

				// The old image is flushed before reloading because the edited result is read from
				// the same temp file path.
				ppcCanvas.m_images[m_index].flush();
				ppcCanvas.m_images[m_index] = null;
				Image tmpImage = ppcCanvas.getToolkit().getImage(ppcCanvas.m_tmpFilenames[m_index]);
				ppcCanvas.m_images[m_index] = tmpImage;
				ppcCanvas.repaint();
			}
			ppcCanvas.m_dialogParent.setCursor(Cursor.getDefaultCursor());
			ppcCanvas.m_dialogParent.setHandleActions(true);
		}

		protected int m_index;
	}

	/**
	 * Shows the border or text dialog and, when it is confirmed and a slot is selected, re-renders
	 * that slot with the new setting into a fresh temp file; with no selection only the global
	 * setting in TVImageEdit changes, which later renders pick up.
	 */
	public static class BorderDialogThread extends Thread {
		private PPCCanvas ppcCanvas;

		/**
		 * Provide all parameters for applying the specified borders or text dialog
		 * 
		 * @param canvas
		 *            canvas about to be updated
		 * @param index
		 *            index to be border applied to
		 * @param bIsBorder
		 *            if true, brings up border dialog, otherwise Text dialog
		 */
		public BorderDialogThread(PPCCanvas canvas, int index, boolean bIsBorder) {
			ppcCanvas = canvas;

			setDaemon(true);
			m_index = index;
			m_bIsBorder = bIsBorder;
		}

		/**
		 * Apply text/border to the specified index
		 */
		public void run() {
			int r;
			ppcCanvas.m_dialogParent.setHandleActions(false);
			ppcCanvas.m_dialogParent.setCursor(Cursor.getDefaultCursor());

			r = 0;
			String tmpFilename = TempFilename.getFilename(ppcCanvas.m_tempDirname);
			boolean bValid = TVImageEdit.borderASI(new WinFileDialog(ppcCanvas.m_dialogParent).getHWND(ppcCanvas.m_dialogParent),
			    tmpFilename, m_bIsBorder);
			ppcCanvas.m_dialogParent.toFront();
			if (bValid && m_index != -1) {
				// The slot records the border now in force so load can reproduce it.
				ppcCanvas.m_borderBeforeEditParams[m_index] = TVImageEdit.getBorder();

				int angle = 0;
				if (ppcCanvas.m_rotateBeforeEditParams[m_index] != null)
					angle = ppcCanvas.m_rotateBeforeEditParams[m_index].intValue();
				angle = angle % 360;

				String filename;

				r = 0;
				filename = TempFilename.getFilename(ppcCanvas.m_tempDirname);
				try {
					// With edit parameters the border is merged into them through
					// ASIBorderEditParams and the slot is rebuilt from them; otherwise it is
					// re-rendered from the source at its rotation.
					if (ppcCanvas.m_editParams[m_index] != null) {
						ppcCanvas.m_editParams[m_index] = TVImageEdit.ASIBorderEditParams(ppcCanvas.m_editParams[m_index]);
						r = TVImageEdit.ASIRestoreNoBorder(6, ppcCanvas.m_filenames[m_index], filename,
						    ppcCanvas.m_editParams[m_index]);
					} else
						r = TVImageEdit.ASISaveBestFitBorder(6, ppcCanvas.m_filenames[m_index], filename, ppcCanvas.m_outWidth,
						    ppcCanvas.m_outHeight, 85, angle);
					if (r != 0) {
						new MessageDialog(ppcCanvas.m_dialogParent, "An error occured while trying to apply the border.\n"
								+ "If the problem persists please contact the software vendor.", "Error", true);
					} else { // NO ERRORS!
						// Only a successful render replaces the slot's temp file; on failure the
						// old image stays.
						ppcCanvas.removeImage(m_index);
						ppcCanvas.m_images[m_index] = null;
						ppcCanvas.m_tmpFilenames[m_index] = filename;
						ppcCanvas.m_modified = true;
						Image tmpImage = ppcCanvas.getToolkit().getImage(ppcCanvas.m_tmpFilenames[m_index]);
						ppcCanvas.m_images[m_index] = tmpImage;
						ppcCanvas.repaint();
					}
				} catch (Exception e) {
					new MessageDialog(ppcCanvas.m_dialogParent, "An error occured while trying to rotate.\n"
							+ "Please reinstall APhotoPage", "Error", true);
					r = 1;
				}
			}
			ppcCanvas.m_dialogParent.setCursor(Cursor.getDefaultCursor());
			ppcCanvas.m_dialogParent.setHandleActions(true);
		}

		protected int m_index;
		protected boolean m_bIsBorder;
	}

	/**
	 * Applies the current border to each occupied slot from 0 to 15, each into a fresh temp file,
	 * with a resizing notice on the slot while it renders.
	 */
	public static class BorderAllThread extends Thread {
		private PPCCanvas ppcCanvas;

		public BorderAllThread(PPCCanvas canvas) {
			ppcCanvas = canvas;

			setDaemon(true);
		}

		public void run() {
			int r;

			r = 0;
			// length - 1 leaves out the clipboard slot at index 16.
			for (int index = 0; index < ppcCanvas.m_filenames.length - 1; ++index) {
				if (ppcCanvas.m_filenames[index] != null) {
					ppcCanvas.paintResizingImage(ppcCanvas.m_rectangles[index]);
					int angle = 0;
					if (ppcCanvas.m_rotateBeforeEditParams[index] != null)
						angle = ppcCanvas.m_rotateBeforeEditParams[index].intValue();
					angle = angle % 360;

					String filename;

					r = 0;
					filename = TempFilename.getFilename(ppcCanvas.m_tempDirname);
					try {
						if (ppcCanvas.m_editParams[index] != null) { // use edit params
							ppcCanvas.m_editParams[index] = TVImageEdit.ASIBorderEditParams(ppcCanvas.m_editParams[index]);
							r = TVImageEdit.ASIRestoreNoBorder(6, ppcCanvas.m_filenames[index], filename,
							    ppcCanvas.m_editParams[index]);

							// Slots rebuilt from edit parameters carry the border inside those
							// parameters, so no separate border is recorded; plain renders record
							// the current one.
							ppcCanvas.m_borderBeforeEditParams[index] = null;
						} else {
							r = TVImageEdit.ASISaveBestFitBorder(6, ppcCanvas.m_filenames[index], filename, ppcCanvas.m_outWidth,
							    ppcCanvas.m_outHeight, 85, angle);
							ppcCanvas.m_borderBeforeEditParams[index] = TVImageEdit.getBorder();
						}
						if (r != 0) {
							new MessageDialog(ppcCanvas.m_dialogParent, "An error occured while trying to apply the border.\n"
									+ "If the problem persists please contact the software vendor.", "Error", true);
						} else { // NO ERRORS!
							ppcCanvas.removeImage(index);
							ppcCanvas.m_images[index] = null;
							ppcCanvas.m_tmpFilenames[index] = filename;
							ppcCanvas.m_modified = true;
							Image tmpImage = ppcCanvas.getToolkit().getImage(ppcCanvas.m_tmpFilenames[index]);
							ppcCanvas.m_images[index] = tmpImage;
							ppcCanvas.repaint();
						}
					} catch (Exception e) {
						new MessageDialog(ppcCanvas.m_dialogParent, "An error occured while trying to rotate.\n"
								+ "Please reinstall APhotoPage", "Error", true);
						r = 1;
					}
				}
			}
		}
	}
}
