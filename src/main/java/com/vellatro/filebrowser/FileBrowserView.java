package com.vellatro.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;

import com.vellatro.a.search.FileSearch;
import com.vellatro.a.search.ResultListener;
import com.vellatro.a.search.SearchResult;
import com.vellatro.a.search.SearchType;
import com.vellatro.uicontrol.ImageGalleryView;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.TitleBar;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.ItemListener;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.MimeUtils;
import com.vellatro.utility.ScrollType;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.ThumbnailManager;

import java.io.File;

/**
 * <code>FileBrowserView</code> is an embedded view that represents the file
 * browser as a list or a gallery. The list mode can be used to display folders
 * and files, while the gallery mode shows thumbnails.
 **/
public final class FileBrowserView implements ResultListener {
	/**
	 * These constants hold 2^30, 2^20 and 2^10 bytes.
	 */
	private final long GIGABYTE = 1073741824;
	private final long MEGABYTE = 1048576;
	private final long KILOBYTE = 1024;

	/**
	 * Converts bytes into a readable description with the unit G, M or K. The
	 * part after the point is the remainder in hundredths of the unit. Returns
	 * null for a negative size.
	 **/
	static String formatSize(long bytes) {
		// byte size not known
		if (bytes < 0)
			return null;

		// Each branch takes the largest unit with a whole part above zero.
		String gigabytes;
		String megabytes;
		String kilobytes;

		// final text of the size
		String displaySize;
		// whole part used when there is less than one kilobyte
		String nullText;

		// get the number of gigabytes
		int whole = (int) (bytes / (1024 * 1024 * 1024));

		// if some amount of gigabytes exist
		if (whole > 0) {
			gigabytes = String.valueOf(whole);

			// remainder after the whole gigabytes
			long decimal = bytes % (1024 * 1024 * 1024);
			// remainder in hundredths of a gigabyte
			whole = (int) (decimal * 100 / (1024 * 1024 * 1024));
			// The part after the point is the remainder in hundredths, for example 1.5 GiB gives
			// "1.50G".
			if (decimal > 0)
				gigabytes += "." + String.format("%02dG", whole);
			// if there is no remainder, use .00 for gigabytes
			else
				gigabytes = gigabytes + ".00G";

			// A remainder below 1/100 GiB still takes the first branch and gives, for example,
			// "1.00G".
			displaySize = gigabytes;
		} else {
			// get the number of megabytes
			whole = (int) (bytes / (1024 * 1024));

			// if some amount of megabytes exist
			if (whole > 0) {
				megabytes = String.valueOf(whole);

				// remainder after the whole megabytes
				long decimal = bytes % (1024 * 1024);
				// remainder in hundredths of a megabyte
				whole = (int) (decimal * 100 / (1024 * 1024));
				// The part after the point is the remainder in hundredths, for example 2.5 MiB
				// gives "2.50M".
				if (decimal > 0)
					megabytes += "." + String.format("%02dM", whole);
				// if there is no remainder, use .00 for megabytes
				else
					megabytes = megabytes + ".00M";

				displaySize = megabytes;
			} else {
				// get the number of kilobytes
				int kilobytesRaw = (int) (bytes / 1024);
				// remainder in bytes
				long decimalRaw = bytes % 1024;

				// if some amount of kilobytes exist
				if (kilobytesRaw > 0) {
					kilobytes = String.valueOf(kilobytesRaw);

					// The part after the point is the remainder in hundredths, so 1536 bytes gives
					// "1.50K".
					if (decimalRaw > 0)
						kilobytes += "." + String.format("%02dK", decimalRaw * 100 / 1024);
					// if there is no remainder, use .00 for kilobytes
					else
						kilobytes = kilobytes + ".00K";

					displaySize = kilobytes;
				} else {
					// less than one kilobyte: the bytes follow "0."
					nullText = "0.";
					// 512 bytes gives "0.50K", and 5 bytes gives "0.00K".
					kilobytes = String.format("%02dK", decimalRaw * 100 / 1024);

					displaySize = nullText + kilobytes;
				}
			}
		}

		return displaySize;
	}

	boolean galleryMode;
	String rootPath;
	String secondaryPath;
	String titlePath;
	private boolean layoutFlag;

	// default labels for the title bars
	private String pathLabel;
	private String backLabel;
	private String confirmLabel;
	private String newFolderLabel;
	private String cancelLabel;

	// default labels for create folder dialog buttons
	String dialogNewFolderLabel;
	String dialogConfirmLabel;
	String dialogCancelLabel;

	// receiver of the chosen path
	PathCallback callback;

	// context needed to create and display views
	Context context;
	// external view manager containing all elements
	private SMITViewManager rootView;
	// internal view manager storing title bars, list or gallery, and toolbar
	SMITViewManager contentView;

	// file manager used to do search
	FileSearch fileManager;
	// thumbnail scanner used in gallery mode
	ThumbnailManager scanner;
	private ItemListener scanListener;

	// top title bar in gallery mode or path title bar in list mode
	private TitleBar topTitleBar;
	TitleBar pathTitleBar;
	// bottom title bar containing confirm, new folder, and cancel buttons
	TitleBar bottomBar;
	// file list displaying files and directories or gallery in gallery mode
	SAListView fileList;
	ImageGalleryView galleryView;

	// default bitmaps
	private Bitmap backgroundIcon;
	private Bitmap titleBackground;
	private Bitmap backIcon;
	private Bitmap confirmIcon;
	private Bitmap confirmPressedIcon;
	private Bitmap emptyIcon;
	private Bitmap itemIcon;
	private Bitmap itemSelectedIcon;
	Bitmap folderIcon;
	// file icons chosen by the MIME type of the file
	private Bitmap fileIcon;
	private Bitmap videoIcon;
	private Bitmap audioIcon;
	private Bitmap imageIcon;
	private Bitmap moreIcon;
	private Bitmap moreSelectedIcon;

	// the following are used in gallery mode only
	private Bitmap thumbIcon;
	private Bitmap thumbSelectedIcon;
	private Bitmap thumbFocusIcon;

	// display dimensions
	DisplayMetrics displayMetrics;
	// counters for rows, columns, and number of loaded folders
	int rowCount;
	int columnCount;
	int loadedCount;

	// gallery mode element dimensions
	int cellSize = 80;
	int paddingX = 1;
	int paddingY = 1;
	int maxHeight = 480;
	// empty bounds
	Rect emptyRect;

	/**
	 * Creates an instance of the file browser view with the given context.
	 **/
	public FileBrowserView(final Context localContext) {
		super();

		// context is always null at this point, so localContext is always used.
		if (context == null) {
			context = localContext;
		}

		initViews();
	}

	/**
	 * Creates an instance of the file browser view using the second context,
	 * or the first one if the second is null.
	 **/
	public FileBrowserView(final Context localContext,
			final Context applicationContext) {
		super();

		context = applicationContext;

		if (context == null)
			context = localContext;

		initViews();
	}

	/**
	 * Computes how many gallery rows and columns fit into the given size,
	 * falling back to the display size if no valid size is given.
	 **/
	void updateGridSize(final int width, final int height) {
		if (context != null) {
			if (width > 0 && height > 0) {
				// paddingX and paddingY are used crosswise here. Example: a height of 480 with a
				// cell of 80 and padding of 1 gives (480-1)/81 = 5 rows.
				rowCount = (height - paddingX) / (cellSize + paddingX);
				columnCount = (width - paddingY) / (cellSize + paddingX);
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				metrics = context.getResources().getDisplayMetrics();
				int widthPixels = metrics.widthPixels;
				rowCount = (metrics.heightPixels - paddingX)
						/ (cellSize + paddingX);
				columnCount = (widthPixels - paddingY) / (cellSize + paddingX);
			}
		}
	}

	/**
	 * Creates the directory at the given path if its parent directory exists.
	 * A trailing slash is dropped first. Returns whether the directory exists
	 * afterwards.
	 **/
	boolean ensureDirectory(String path) {
		// Empty input and input made only of whitespace are rejected before any file access.
		if (path == null || path.trim().length() <= 0)
			return false;

		// find the separator that breaks up the parent path and the directory
		// name
		int slashIndex = path.lastIndexOf('/');
		// A path without a slash, or one whose only slash comes first, such as "/x", is rejected,
		// so a directory directly under the root is never created.
		if (slashIndex <= 0 || slashIndex >= path.length())
			return false;
		// the path ends with a slash, retry without it
		else if (slashIndex >= path.length() - 1) {
			// One trailing slash is dropped per call; "a/b//" takes two calls.
			return ensureDirectory(path.substring(0, slashIndex));
		}

		// the parent path is the string before the slash index
		String parent = path.substring(0, slashIndex);
		// the child path is composed of this string after the slash index
		String child = path.substring(slashIndex + 1);

		// the parent must be an existing directory
		File dir = new File(parent);
		if (!dir.exists() || !dir.isDirectory())
			return false;

		// if the name of this directory is not valid, return false
		if (child == null || child.trim().length() <= 0)
			return false;

		// Only the last path part is created; the parent is never created.
		dir = new File(path);

		// an existing directory is fine, otherwise try to create it
		if (dir.exists()) {
			// When the path exists as a file, mkdir is tried on it, and this returns false.
			if (!dir.isDirectory())
				return dir.mkdir();
			return true;
		}
		return dir.mkdir();
	}

	/**
	 * Scales the dimensions, creates the view managers and sets the default
	 * labels.
	 **/
	private void initViews() {
		// retrieve the display dimensions
		displayMetrics = context.getResources().getDisplayMetrics();
		// The sizes are scaled by density only once, here. Calling this method again would scale
		// them again.
		cellSize = (int) (cellSize * displayMetrics.density);
		paddingX = (int) (paddingX * displayMetrics.density);
		paddingY = (int) (paddingY * displayMetrics.density);

		// initialize the external view manager
		rootView = new SMITViewManager(context);
		// The root stays hidden until setVisible(true) is called.
		rootView.setTransparentBackground(true);
		// hide the entire view manager in the beginning
		rootView.setVisibility(View.INVISIBLE);

		// initialize the internal view manager, which will contain
		// the list or gallery, the toolbar, and the title bars
		contentView = new SMITViewManager(context);
		contentView.setScrollType(ScrollType.HORIZONTALSCROLL);
		rootView.addItem(contentView);

		emptyRect = new Rect(0, 0, 0, 0);

		// default labels used for the title bars
		pathLabel = "Path:";
		backLabel = "back";
		confirmLabel = "confirm";
		newFolderLabel = "create folder";
		cancelLabel = "cancel";

		// default labels used for the create folder dialog
		dialogNewFolderLabel = "create folder";
		dialogConfirmLabel = "confirm";
		dialogCancelLabel = "cancel";
	}

	/**
	 * Removes the scan listener from the thumbnail scanner
	 **/
	public final void stopScanning() {
		if (scanner != null && scanListener != null)
			scanner.removeCallback(scanListener);
	}

	/**
	 * Sets the bitmaps used by the file browser. Must be called before the
	 * layout is built.
	 **/
	public final void setIcons(final Bitmap background,
			final Bitmap titleBackground, final Bitmap backIcon,
			final Bitmap confirmIcon, final Bitmap confirmPressedIcon,
			final Bitmap itemIcon, final Bitmap itemSelectedIcon,
			final Bitmap folderIcon, final Bitmap fileIcon,
			final Bitmap videoIcon, final Bitmap audioIcon,
			final Bitmap imageIcon, final Bitmap moreIcon,
			final Bitmap moreSelectedIcon, final Bitmap thumbIcon,
			final Bitmap thumbSelectedIcon) {
		// The background is applied at once; the other icons are read only later, by buildLayout.
		this.backgroundIcon = background;
		// set the background on the content view manager
		if (contentView != null) {
			contentView.setBackgroundBitmap(backgroundIcon, false);
		}

		this.titleBackground = titleBackground;
		this.backIcon = backIcon;
		// set the confirm button and the confirm pressed button
		this.confirmIcon = confirmIcon;
		this.confirmPressedIcon = confirmPressedIcon;

		// no background bitmap for the list or gallery
		emptyIcon = null;

		// set the item unselected and selected bitmaps in list mode
		this.itemIcon = itemIcon;
		this.itemSelectedIcon = itemSelectedIcon;
		this.folderIcon = folderIcon;

		// set the default file, video, audio, and image icons
		this.fileIcon = fileIcon;
		this.videoIcon = videoIcon;
		this.audioIcon = audioIcon;
		this.imageIcon = imageIcon;

		this.moreIcon = moreIcon;
		this.moreSelectedIcon = moreSelectedIcon;

		// set the gallery placeholder icons
		this.thumbIcon = thumbIcon;
		// The thumbSelectedIcon argument is stored as the focus icon, and the selected placeholder
		// is left null.
		this.thumbSelectedIcon = null;
		this.thumbFocusIcon = thumbSelectedIcon;
	}

	/**
	 * Adds a search result to the file list with its modification date and,
	 * for files, its size. A null result marks the end of the search.
	 **/
	@Override
	public final void onResult(final SearchResult result) {
		// This method needs fileList, which buildLayout creates only in list mode; in gallery mode
		// it is null.
		Bitmap fileIndicatorIcon = null;
		String modifiedText;

		// add directories and files one at a time
		if (result != null) {
			// disable dragging during add
			fileList.setDragEnabled(false);

			// if there are fewer items than visible rows, disable touch
			// scrolling
			if (fileList.getItemCount() < fileList.getVisibleRowCount())
				fileList.setTouchScrollEnabled(false);
			else
				fileList.setTouchScrollEnabled(true);

			// format the modification time
			modifiedText = DateFormat.format("yyyy-MM-dd kk:mm:ss",
					result.lastModified).toString();

			// folders are inserted after the folders already loaded
			if (result.isDirectory) {
				// Folders are inserted at loadedCount, so they stay above the files in the order
				// they arrive. loadedCount must be reset to 0 when the list is cleared.
				fileIndicatorIcon = folderIcon;
				fileList.insertItem(loadedCount, fileIndicatorIcon,
						result.name, result.path, modifiedText);
				// increment the number of folders loaded
				loadedCount++;

				// post a request to the list view to repaint
				fileList.postInvalidate();
			}
			// add the file to the end of the file list
			else {
				fileIndicatorIcon = fileIcon;

				// use the MIME type of the file to choose its icon
				String mimeType = null;
				// The search result path is taken to be the parent folder, so the file name is
				// appended to it.
				File shortcutFile = new File(result.path + "/" + result.name);
				if (shortcutFile.exists()) {
					mimeType = MimeUtils.getMimeType(shortcutFile);

					// set the icon of the file based on the mime type
					if (mimeType != null)
						if (mimeType.startsWith("video/"))
							fileIndicatorIcon = videoIcon;
						else if (mimeType.startsWith("audio/"))
							fileIndicatorIcon = audioIcon;
						else if (mimeType.startsWith("image/"))
							fileIndicatorIcon = imageIcon;
				}

				// add the file with its icon, name, path, modification date
				// and formatted size
				fileList.addItem(fileIndicatorIcon, result.name, result.path,
						modifiedText, formatSize(result.size));

				// post a request to the list view to repaint
				fileList.postInvalidate();
			}
		}
		// enable dragging and touch scrolling after all have been added
		else {
			// A null result marks the end of the search, and dragging and scrolling are turned
			// back on.
			fileList.setDragEnabled(true);
			fileList.setTouchScrollEnabled(true);
		}
	}

	/**
	 * Sets the receiver of the path chosen in this file browser.
	 **/
	public final void setCallback(final PathCallback callback) {
		this.callback = callback;
	}

	/**
	 * Sets the title path of this file browser to the specified path.
	 **/
	public final void setTitlePath(final String path) {
		// The title is kept even before the layout is built, and buildLayout applies it.
		this.titlePath = path;
		if (topTitleBar != null) {
			topTitleBar.setTitle(titlePath);
			topTitleBar.postInvalidate();
		}
	}

	/**
	 * Sets the labels of the title bars and of the create folder dialog, so
	 * that they can be shown in the appropriate language.
	 **/
	public final void setLabels(final String pathLabel,
			final String backLabel, final String confirmLabel,
			final String newFolderLabel, final String cancelLabel,
			final String dialogNewFolderLabel,
			final String dialogConfirmLabel, final String dialogCancelLabel) {
		// labels for the title bars
		this.pathLabel = pathLabel;
		this.backLabel = backLabel;
		this.confirmLabel = confirmLabel;
		this.newFolderLabel = newFolderLabel;
		this.cancelLabel = cancelLabel;

		// labels for create folder dialog buttons
		this.dialogNewFolderLabel = dialogNewFolderLabel;
		this.dialogConfirmLabel = dialogConfirmLabel;
		this.dialogCancelLabel = dialogCancelLabel;
	}

	/**
	 * Builds the title bars, the file list or the gallery, and the bottom
	 * toolbar, with their rects, paints, bitmaps and listeners.
	 **/
	public final void buildLayout(final boolean galleryMode) {
		// layoutFlag is never set in this class, so this call is passed false.
		contentView.setTransparentBackground(layoutFlag);

		// initialize the file manager and the gallery scanner
		fileManager = FileSearch.getInstance();
		scanner = ThumbnailManager.getInstance();
		// The scanner is a shared instance, and its pending index is reset for each layout.
		scanner.setScrollPosition(0);

		// use gallery mode?
		this.galleryMode = galleryMode;

		// title bar at the top of the view in both modes
		topTitleBar = new TitleBar(context);
		// Widths given as a plain 480 are in pixels and are not scaled by density.
		Rect titleRect = new Rect(0, (int) (4.0f * displayMetrics.density),
				480, (int) (20.0f * displayMetrics.density));
		topTitleBar.setButtonRects(titleRect, null, null, null);
		topTitleBar.setBackgroundBitmap(titleBackground);
		topTitleBar.setTitleAlignment(true, 0, 0);
		topTitleBar.setTitle(titlePath);
		// title paint is semi transparent white, scaled by density + 1
		Paint titlePaint = new Paint();
		titlePaint.setColor(0xffffffff);
		titlePaint.setAlpha(128);
		// The text size is multiplied by density + 1; for example, a density of 2 gives 3 times
		// the default size.
		titlePaint.setTextSize(titlePaint.getTextSize()
				* (displayMetrics.density + 1.0f));
		titlePaint.setTypeface(Typeface.DEFAULT);
		topTitleBar.setPaints(null, titlePaint);
		LayoutParams topTitleParams = new LayoutParams(0, 0, 0, 0, 480,
				(int) (35.0f * displayMetrics.density));
		contentView.addChild(topTitleBar, topTitleParams,
				Alignment.ALIGNTOP, true);

		// list mode: path title bar and file list
		if (!galleryMode) {
			pathTitleBar = new TitleBar(context);
			Rect selectedRect = new Rect(0,
					(int) (2.0f * displayMetrics.density), 480,
					(int) (35.0f * displayMetrics.density));
			Rect leftRect = new Rect((int) (5.0f * displayMetrics.density),
					(int) (2.0f * displayMetrics.density),
					(int) (45.0f * displayMetrics.density),
					(int) (35.0f * displayMetrics.density));
			Rect textRect = new Rect((int) (5.0f * displayMetrics.density),
					(int) (2.0f * displayMetrics.density),
					(int) (60.0f * displayMetrics.density),
					(int) (33.0f * displayMetrics.density));
			// no center rect
			pathTitleBar.setButtonRects(selectedRect, leftRect, null, textRect);
			pathTitleBar.setRightMargin((int) (5.0f * displayMetrics.density));
			pathTitleBar.setBackgroundBitmap(backIcon);
			pathTitleBar.setButtonIcons(null, null,
					confirmIcon, null, null, confirmPressedIcon);
			pathTitleBar.setLeftText(pathLabel);
			pathTitleBar.hideLeftIcon();
			pathTitleBar
					.setTitleAlignment(false,
							(int) (45.0f * displayMetrics.density),
							(int) (65.0f * displayMetrics.density));
			pathTitleBar.setRightText(backLabel);
			// place this bar below the top title bar
			LayoutParams topParams = new LayoutParams(0,
					(int) (35.0f * displayMetrics.density), 0, 0, 480,
					(int) (35.0f * displayMetrics.density));
			contentView.addChild(pathTitleBar, topParams,
					Alignment.ALIGNTOP, true);
			// The right button of the path bar is the back label and moves to the parent folder.
			pathTitleBar.setOnRightClickListener(new ParentFolderListener(this));

			// set up the file list, which will display the list of files and
			// folders
			fileList = new SAListView(contentView.getContext());
			fileList.setBackgroundImage(emptyIcon);
			fileList.setSeparatorImage(itemIcon, itemSelectedIcon);
			// row rect
			Rect stateRect = new Rect(0, 0, 380,
					(int) (60.0f * displayMetrics.density));
			// icon rect
			Rect folderIconRect = new Rect(
					(int) (10.0f * displayMetrics.density),
					(int) (10.0f * displayMetrics.density),
					(int) (50.0f * displayMetrics.density),
					(int) (50.0f * displayMetrics.density));
			// name rect
			Rect nameRect = new Rect((int) (55.0f * displayMetrics.density),
					(int) (2.0f * displayMetrics.density),
					(int) (240.0f * displayMetrics.density),
					(int) (17.0f * displayMetrics.density));
			// modification date rect
			Rect secondaryRect = new Rect((int) (55.0f * displayMetrics.density),
					(int) (36.0f * displayMetrics.density),
					(int) (180.0f * displayMetrics.density),
					(int) (55.0f * displayMetrics.density));
			// size rect
			Rect sizeRect = new Rect((int) (180.0f * displayMetrics.density),
					(int) (36.0f * displayMetrics.density),
					(int) (240.0f * displayMetrics.density),
					(int) (55.0f * displayMetrics.density));
			// finally set these layout rects in the list
			fileList.setRowRects(stateRect, folderIconRect, nameRect, null,
					secondaryRect, sizeRect);
			fileList.setScrollArea(
					(int) (40.0f * displayMetrics.density),
					(int) (50.0f * displayMetrics.density));
			fileList.setThumbImages(moreIcon, moreSelectedIcon);
			fileList.enableScrollbar();
			fileList.setRightMargins();
			fileList.setSeparatorHeight();
			fileList.setTextEditable(true, false, false);

			// set the text paints, all scaled by density
			// light gray bold
			Paint titlePaints = new Paint();
			titlePaints.setColor(0xffcccccc);
			titlePaints.setTypeface(Typeface.DEFAULT_BOLD);
			titlePaints.setTextSize(titlePaints.getTextSize()
					* displayMetrics.density);
			// gray serif
			Paint subtitlePaints = new Paint();
			subtitlePaints.setColor(0xff888888);
			subtitlePaints.setTypeface(Typeface.SERIF);
			subtitlePaints.setTextSize(subtitlePaints.getTextSize()
					* displayMetrics.density);
			// black bold
			Paint secondaryPaint = new Paint();
			secondaryPaint.setColor(0xff000000);
			secondaryPaint.setTypeface(Typeface.DEFAULT_BOLD);
			secondaryPaint.setTextSize(secondaryPaint.getTextSize()
					* displayMetrics.density);
			// black serif
			Paint secondarySubPaint = new Paint();
			secondarySubPaint.setColor(0xff000000);
			secondarySubPaint.setTypeface(Typeface.SERIF);
			secondarySubPaint.setTextSize(secondarySubPaint.getTextSize()
					* displayMetrics.density);
			fileList.setTextPaints(titlePaints, subtitlePaints, subtitlePaints,
					secondaryPaint, secondarySubPaint, secondarySubPaint);

			// start at the root path
			rootPath = "/storage";
			pathTitleBar.setTitle(rootPath);

			// add the list to the content manager below the title bars
			LayoutParams fileListParams = new LayoutParams(0,
					(int) (70.0f * displayMetrics.density), 0,
					(int) (35.0f * displayMetrics.density), 480, 800);
			contentView.addChild(fileList, fileListParams, Alignment.ALIGNMATCHPARENT, true);
			fileList.setItemClickListener(new FolderOpenListener(this));
		}
		// gallery mode
		else {
			galleryView = new ImageGalleryView(contentView.getContext());
			galleryView.setBackgroundBitmap(emptyIcon, false);
			galleryView.setPlaceholders(thumbIcon, thumbSelectedIcon,
					thumbFocusIcon);
			// 4x4 grid with the scaled paddings
			galleryView.setGrid(4, 4, paddingX, paddingY);
			// size of each item and padding of the bitmap inside it
			Rect itemRect = new Rect(0, 0, cellSize, cellSize);
			Rect paddingRect = new Rect((int) (4.0f * displayMetrics.density),
					(int) (4.0f * displayMetrics.density),
					(int) (4.0f * displayMetrics.density),
					(int) (4.0f * displayMetrics.density));
			galleryView.setVertical(true);
			galleryView.enableAutoSpacing();
			galleryView.setInsets(itemRect, paddingRect, null);
			LayoutParams galleryViewParams = new LayoutParams((int) (4.0f * displayMetrics.density),
					(int) (38.0f * displayMetrics.density),
					(int) (4.0f * displayMetrics.density),
					(int) (43.0f * displayMetrics.density), 480, 800);
			contentView.addChild(galleryView, galleryViewParams, Alignment.ALIGNMATCHPARENT,
					true);
			galleryView.setSizeListener(new ZoomListener(this));
			galleryView.setPositionListener(new ScrollListener(this));
			galleryView.setOnItemClickListener(new FileSelectListener(this));
			// The scan listener is created only in gallery mode, so stopScanning does nothing in
			// list mode.
			scanListener = new FileEventListener(this);
		}

		// set up the bottom tool bar
		bottomBar = new TitleBar(context);
		Rect bottomRect = new Rect((int) (5.0f * displayMetrics.density),
				(int) (2.0f * displayMetrics.density),
				(int) (60.0f * displayMetrics.density),
				(int) (33.0f * displayMetrics.density));
		// center button rect, only in list mode
		Rect centerRect = null;
		// full width rect, only in gallery mode
		Rect selectedRect = null;
		if (!galleryMode) {
			centerRect = new Rect((int) (5.0f * displayMetrics.density),
					(int) (2.0f * displayMetrics.density),
					(int) (80.0f * displayMetrics.density),
					(int) (33.0f * displayMetrics.density));
		} else {
			selectedRect = new Rect(0, (int) (5.0f * displayMetrics.density), 480,
					(int) (30.0f * displayMetrics.density));
		}
		Rect textRect = new Rect((int) (5.0f * displayMetrics.density),
				(int) (2.0f * displayMetrics.density),
				(int) (60.0f * displayMetrics.density),
				(int) (33.0f * displayMetrics.density));
		// The center rect is present only in list mode and the full width rect only in gallery
		// mode.
		bottomBar.setButtonRects(selectedRect, bottomRect, centerRect, textRect);
		bottomBar.setRightMargin((int) (5.0f * displayMetrics.density));
		bottomBar.setBackgroundBitmap(backIcon);
		bottomBar
				.setTitleAlignment(false,
						(int) (65.0f * displayMetrics.density),
						(int) (65.0f * displayMetrics.density));
		// list mode has a center button icon as well
		if (!galleryMode) {
			bottomBar.setButtonIcons(confirmIcon, confirmIcon, confirmIcon,
					confirmPressedIcon, confirmPressedIcon, confirmPressedIcon);
		}
		else {
			bottomBar.setButtonIcons(confirmIcon, null, confirmIcon,
					confirmPressedIcon, null, confirmPressedIcon);
		}
		bottomBar.setLeftText(confirmLabel);
		// new folder button only in list mode
		if (!galleryMode) {
			bottomBar.setCenterText(newFolderLabel);
			bottomBar.centerButtonCentered();
		}
		bottomBar.setRightText(cancelLabel);
		LayoutParams bottomParams = new LayoutParams(0, 0, 0, 0, 480,
				(int) (35.0f * displayMetrics.density));
		// place this bar at the bottom of the content manager
		contentView.addChild(bottomBar, bottomParams, Alignment.ALIGNBOTTOM,
				true);
		bottomBar.setOnLeftClickListener(new ConfirmListener(this));
		if (!galleryMode) {
			// Creating folders is offered only in list mode.
			bottomBar.setOnCenterClickListener(new CreateFolderDialogListener(this));
		}
		bottomBar.setOnRightClickListener(new CancelListener(this));
		contentView.setLayoutListener(new ViewLayoutListener(this));
	}

	public final SMITViewManager getRootView() {
		return rootView;
	}

	/**
	 * buildLayout must be called first, because topTitleBar, fileList and fileManager are created
	 * there.
	 */
	public final void setVisible(final boolean isVisible) {
		if (isVisible) {
			rootView.setVisibility(View.VISIBLE);

			if (!galleryMode) {
				String label = topTitleBar.getPath();
				boolean update = false;

				// reload when the title is empty or differs from the root path
				if (rootPath != null
						&& rootPath.length() > 0
						&& ((label != null
								&& label.length() > 0
								&& rootPath.compareTo(label) != 0 || label == null) || (label != null && label
								.length() <= 0)))
					update = true;

				if (update) {
					// clear the list and search the root path again
					fileList.clearItems();
					pathTitleBar.setTitle(rootPath);
					// loadedCount is reset with the list, so that folders are inserted from the
					// top again.
					loadedCount = 0;
					fileManager.addRequest(rootPath, SearchType.EAllType, this);
				}

				fileManager.resume();
			} else if (scanner != null) {
				scanner.addCallback(scanListener);
				scanner.startImageScan();
				scanner.resumeAllScans();
			}
		} else {
			// hide the entire view manager without destroying its views
			rootView.setVisibility(View.INVISIBLE);

			// cancel the search requests of this browser
			if (!galleryMode && fileManager != null)
				fileManager.cancelRequest(this);
			// pause scanning the gallery view
			else if (galleryMode && scanner != null) {
				scanner.pauseAllScans();
			}
		}
	}

	public final int getVisibility() {
		// Before a root view exists, the browser is reported as invisible.
		if (rootView != null)
			return rootView.getVisibility();
		// otherwise report it as invisible
		else
			return View.INVISIBLE;
	}
}
