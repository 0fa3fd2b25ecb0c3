/*
 * Builds and drives a file-picking panel inside one view manager. buildUi creates a header bar, a
 * path bar with a back button, a scrolling file list and a confirm/cancel button bar, and leaves
 * the panel invisible. setShown(true) clears the list and queues an asynchronous FileSearch
 * listing of the starting directory. Each SearchResult comes back through onResult: directories
 * are inserted ahead of files and files are appended with a size string. The listener classes in
 * this package share currentPath, itemIndex, fileList, pathBar and fileScanner to move between
 * directories, and hand the chosen path to pathListener. setShown before buildUi only toggles
 * visibility, because fileScanner is still null.
 */
package com.vellatro.mediaplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;

import com.vellatro.a.search.FileSearch;
import com.vellatro.a.search.ResultListener;
import com.vellatro.a.search.SearchResult;
import com.vellatro.a.search.SearchType;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.TitleBar;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.ScrollType;
import com.vellatro.utility.SMITViewManager;

import java.io.File;

public final class FileBrowser implements ResultListener {

	/**
	 * Name of the folder created under the external storage root in buildUi.
	 */
	private final String mAppFolderName = "AcmeMedia";

	private Context context;
	SMITViewManager viewManager;
	private DisplayMetrics displayMetrics;
	private TitleBar headerBar;
	TitleBar pathBar;
	private TitleBar buttonBar;
	SAListView fileList;
	FileSearch fileScanner;

	private Bitmap backIcon;
	private Bitmap backIconPressed;
	private Bitmap listBackground;
	private Bitmap listSelectedBackground;
	private Bitmap listFocusedBackground;
	private Bitmap folderIcon;
	private Bitmap fileIcon;
	private Bitmap scrollbarTrack;
	private Bitmap scrollbarThumb;

	/**
	 * True when the external storage root exists and the app folder under it exists or could be
	 * created; it selects /storage rather than /mnt as the starting directory.
	 */
	private boolean externalStorageReady;
	/**
	 * Filled by BrowserLayoutListener with the visible display frame on each layout pass.
	 */
	Rect windowFrame;
	/**
	 * Side length in pixels of the browser box: 480 until a layout pass sets it to four fifths of
	 * the shorter visible side.
	 */
	int designWidth;

	/**
	 * Receives the chosen path, or null on cancel; when it is null, confirm and cancel only hide
	 * the panel.
	 */
	PathCallback pathListener;
	private boolean keepVisible;
	/**
	 * Header title, kept so that buildUi can apply it when setTitle ran before the header existed.
	 */
	private String initialPath;

	private String pathLabel;
	private String backLabel;
	private String confirmLabel;
	private String cancelLabel;

	/**
	 * Insertion position for the next directory row; it is reset to 0 whenever a new listing
	 * starts.
	 */
	int itemIndex;
	/**
	 * Directory currently listed and shown in pathBar; setShown, FileItemClickListener and
	 * ParentDirListener set it.
	 */
	String currentPath;
	private String appDataPath;
	private String externalRootPath;

	/**
	 * Binary units of 2^30, 2^20 and 2^10 bytes used by onResult to format file sizes.
	 */
	private final long gigabyte = 1073741824;
	private final long megabyte = 1048576;
	private final long kilobyte = 1024;

	/**
	 * Creates only the view manager, the window-frame buffer and the default labels; ctx must be
	 * non-null because its resources are read here.
	 */
	public FileBrowser(Context ctx) {
		designWidth = 480;

		if(context==null){
			context = ctx;
		}
		displayMetrics = context.getResources().getDisplayMetrics();
		viewManager = new SMITViewManager(context);
		viewManager.setScrollType(ScrollType.HORIZONTALSCROLL);
		windowFrame = new Rect(0,0,0,0);
		pathLabel = "Path:";
		backLabel = "back";
		confirmLabel = "confirm";
		cancelLabel = "cancel";
	}


	public final SMITViewManager getViewManager(){
		return viewManager;
	}


	/**
	 * Called by FileSearch for each found entry. A non-null result adds a row: directories go in
	 * at itemIndex and files are appended with a formatted size. A null result turns dragging and
	 * touch scrolling back on.
	 */
	@Override
	public final void onResult(SearchResult result){
		if (result != null) {
			fileList.setDragEnabled(false);
			// Dragging stays off while results arrive, and touch scrolling stays off while the
			// current rows fit in the visible row count.
			if (fileList.getItemCount() < fileList.getVisibleRowCount()) {
				fileList.setTouchScrollEnabled(false);
			} else {
				fileList.setTouchScrollEnabled(true);
			}
			String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", result.lastModified).toString();
			if (result.isDirectory) {
				// Because itemIndex advances after each directory, directories keep their arrival
				// order and stay above every file row, even when files arrived first.
				fileList.insertItem(itemIndex, folderIcon, result.name,	result.path, date);
				itemIndex++;
				fileList.postInvalidate();
			} else {
				// Human-readable size text; null for a negative size
				String size;
				if (result.size >= 0) {
					// The largest unit with a whole part above zero is used, and two fraction
					// digits are truncated, not rounded, e.g. 1610612736 bytes gives part1 1 and
					// part2 536870912, so 536870912*100/2^30 = 50 gives 1.50G.
					int part1 = (int) (result.size / gigabyte);
					if (part1 > 0) {
						String s = String.valueOf(part1);
						long part2 = result.size % gigabyte;
						if (part2 > 0) {
							s = new StringBuilder(String.valueOf(s)).append(".").append(String.format("%02dG", part2 * 100 / gigabyte)).toString();
						} else {
							s = new StringBuilder(String.valueOf(s)).append(".00G").toString();
						}
						size = s;
					} else {
						part1 = (int) (result.size / megabyte);
						if (part1 > 0) {
							String s = String.valueOf(part1);
							long part2 = result.size % megabyte;
							if (part2 > 0) {
								s = new StringBuilder(String.valueOf(s)).append(".").append(String.format("%02dM", part2 * 100 / megabyte)).toString();
							} else {
								s = new StringBuilder(String.valueOf(s)).append(".00M").toString();
							}
							size = s;
						} else {
							part1 = (int) (result.size / kilobyte);
							long part2 = result.size % kilobyte;
							if (part1 > 0) {
								String s = String.valueOf(part1);
								if (part2 > 0) {
									s = new StringBuilder(String.valueOf(s)).append(".").append(String.format("%02dK", part2 * 100 / kilobyte)).toString();
								} else {
									s = new StringBuilder(String.valueOf(s)).append(".00K").toString();
								}
								size = s;
							} else {
								// Sizes below one kilobyte show only a fraction, e.g. 1023 bytes
								// gives 1023*100/1024 = 99, so 0.99K, and 0 bytes gives 0.00K.
								size = "0." + String.format("%02dK", part2 * 100 / kilobyte);
							}
						}
					}
				} else {
					size = null;
				}
				fileList.addItem(fileIcon, result.name, result.path, date, size);
				fileList.postInvalidate();
			}
		} else {
			// Restores the dragging and touch scrolling that result rows turned off.
			fileList.setDragEnabled(true);
			fileList.setTouchScrollEnabled(true);
		}
	}

	public final void setPathListener(PathCallback listener) {
		pathListener = listener;
	}

	/**
	 * Stores the text for buildUi; if the header already exists, it is updated and redrawn at
	 * once.
	 */
	public final void setTitle(String text) {
		initialPath = text;
		if (headerBar != null) {
			headerBar.setTitle(text);
			headerBar.postInvalidate();
		}
	}

	/**
	 * The labels are read only in buildUi, so they take effect only when set before buildUi.
	 */
	public final void setButtonLabels(String path, String back, String confirm, String cancel) {
		pathLabel = path;
		backLabel = back;
		confirmLabel = confirm;
		cancelLabel = cancel;
	}

	/**
	 * When fileScanner exists, showing always restarts at the starting directory: it resets
	 * currentPath and itemIndex, clears the rows and queues a fresh listing with this browser as
	 * the listener. Hiding cancels this browser's requests.
	 */
	public final void setShown(boolean show) {
		if (show) {
			viewManager.setVisibility(View.VISIBLE);
			if (fileScanner != null) {
				if (externalStorageReady) {
					currentPath = "/storage";
				} else {
					currentPath = "/mnt";
				}
				pathBar.setTitle(currentPath);
				itemIndex = 0;
				pathBar.invalidate();
				fileList.clearItems();
				fileScanner.addRequest(currentPath, SearchType.EAllType, this);
				fileScanner.resume();
			}
		} else {
			viewManager.setVisibility(View.INVISIBLE);
			if (fileScanner != null) {
				fileScanner.cancelRequest(this);
			}
		}
	}

	/**
	 * Must run before setShown. It resolves the storage paths and obtains FileSearch through
	 * getInstance. It builds the four child views and wires ParentDirListener,
	 * FileItemClickListener, ConfirmListener, CancelListener and BrowserLayoutListener to them.
	 */
	public final void buildUi() {
		
		File sdRoot = Environment.getExternalStorageDirectory();
		if (sdRoot.exists()) {
			externalStorageReady = true;
			externalRootPath = sdRoot.getAbsolutePath();
			appDataPath = new StringBuilder(String.valueOf(externalRootPath)).append("/"+mAppFolderName).toString();
			File dataDirectory = new File(appDataPath);
			// If the folder is missing and mkdirs fails, the data path falls back to the storage
			// root and external storage counts as not ready, so browsing starts at /mnt.
			if ((!dataDirectory.exists()) && (!dataDirectory.mkdirs())) {
				appDataPath = sdRoot.getAbsolutePath();
				externalStorageReady = false;
			}
		} else {
			// Without external storage, a folder under the app's own data directory is used
			// instead.
			appDataPath = "/data/data/"+context.getPackageName()+"/app_data";
			File dataDirectory = new File(appDataPath);
			dataDirectory.mkdirs();
		}

		viewManager.setTransparentBackground(keepVisible);
		
		fileScanner = FileSearch.getInstance();

		headerBar = new TitleBar(context);
		// Widths are fixed pixel values while heights scale with display density, e.g. 35 *
		// density at density 3.0 gives 105 px.
		Rect buttonRect = new Rect(0,0,480,(int)(20*displayMetrics.density));
		headerBar.setButtonRects(buttonRect, null, null, null);
		
		{
			Paint backgroundPaint = new Paint();
			backgroundPaint.setColor(Color.rgb(83, 118, 122));
			headerBar.setBackgroundPaint(backgroundPaint);
		}

		headerBar.setTitleAlignment(true, 0, 0);
		headerBar.setTitle(initialPath);

		{
			Paint titlePaint = new Paint();
			titlePaint.setColor(Color.WHITE);
			titlePaint.setAlpha(128);
			titlePaint.setTextSize(titlePaint.getTextSize() * (displayMetrics.density + 1.0f));
			titlePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			headerBar.setPaints(null, titlePaint);
		}

		{
			LayoutParams layoutParams = new LayoutParams(0, 0, 0, 0, 480, (int) (35*displayMetrics.density));
			viewManager.addChild(headerBar, layoutParams, Alignment.ALIGNTOP, true);
		}

		pathBar = new TitleBar(context);
		{
			Rect rect1 = new Rect(0, 0, 480, (int)(35*displayMetrics.density));
			Rect rect2 = new Rect((int)(5*displayMetrics.density), 0, (int)(45*displayMetrics.density), (int)(35*displayMetrics.density));
			Rect rect3 = new Rect((int)(5*displayMetrics.density), (int) (2*displayMetrics.density), (int)(60*displayMetrics.density),(int)(33*displayMetrics.density));
			pathBar.setButtonRects(rect1, rect2, null, rect3);
		}
		pathBar.setRightMargin((int)(5*displayMetrics.density));
		{
			Paint pathBarPaint = new Paint();
			pathBarPaint.setColor(Color.rgb(207, 115, 86));
			pathBar.setBackgroundPaint(pathBarPaint);
		}
		pathBar.setButtonIcons(null, null, backIcon, null, null, backIconPressed);
		pathBar.setLeftText(pathLabel);
		pathBar.hideLeftIcon();
		pathBar.setTitleAlignment(false, (int)(45*displayMetrics.density), (int)(65*displayMetrics.density));
		pathBar.setRightText(backLabel);
		{
			LayoutParams layoutParams = new LayoutParams(0, (int) (35*displayMetrics.density), 0, 0, 480, (int) (35*displayMetrics.density));
			viewManager.addChild(pathBar, layoutParams, Alignment.ALIGNTOP, true);
		}

		// The path bar's right button moves one directory up.
		pathBar.setOnRightClickListener(new ParentDirListener(this));
		fileList = new SAListView(viewManager.getContext());
		fileList.setBackgroundImage(listBackground);
		fileList.setSeparatorImage(listSelectedBackground, listFocusedBackground);
		{
			Rect rect1 = new Rect(0, 0, 380, (int)(60*displayMetrics.density));
			Rect rect2 = new Rect((int)(5*displayMetrics.density), (int) (2*displayMetrics.density), 
									(int)(240*displayMetrics.density),(int)(17*displayMetrics.density));
			Rect rect3 = new Rect((int)(5*displayMetrics.density), (int)(36*displayMetrics.density), 
									(int)(180*displayMetrics.density),(int)(55*displayMetrics.density));
			Rect rect4 = new Rect((int)(180*displayMetrics.density), (int)(36*displayMetrics.density), 
									(int)(240*displayMetrics.density),(int)(55*displayMetrics.density));
			fileList.setRowRects(rect1, null, rect2, null, rect3, rect4);
		}
		fileList.setScrollArea((int) (40*displayMetrics.density), (int) (50*displayMetrics.density));
		fileList.setThumbImages(scrollbarThumb, scrollbarTrack);
		fileList.enableScrollbar();
		fileList.setRightMargins();
		fileList.setSeparatorHeight();
		{
			Paint placeholderTitlePaint = new Paint();
			placeholderTitlePaint.setColor(Color.LTGRAY);
			placeholderTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
			placeholderTitlePaint.setTextSize(placeholderTitlePaint.getTextSize() * displayMetrics.density);

			Paint placeholderSubtitlePaint = new Paint();
			placeholderSubtitlePaint.setColor(Color.LTGRAY);
			placeholderSubtitlePaint.setTypeface(Typeface.SERIF);
			placeholderSubtitlePaint.setTextSize(placeholderSubtitlePaint.getTextSize() * displayMetrics.density);

			Paint primaryPaint = new Paint();
			primaryPaint.setColor(Color.BLACK);
			primaryPaint.setTypeface(Typeface.DEFAULT_BOLD);
			primaryPaint.setTextSize(primaryPaint.getTextSize() * displayMetrics.density);

			Paint secondaryPaint = new Paint();
			secondaryPaint.setColor(Color.BLACK);
			secondaryPaint.setTypeface(Typeface.SERIF);
			secondaryPaint.setTextSize(secondaryPaint.getTextSize() * displayMetrics.density);

			fileList.setTextPaints(
					placeholderTitlePaint, placeholderSubtitlePaint, placeholderSubtitlePaint,
					primaryPaint, secondaryPaint, secondaryPaint);
		}
		fileList.enablePlaceholders();
		// Same starting-directory rule as setShown, so the path bar shows the directory before the
		// first listing.
		if(externalStorageReady){
			currentPath = "/storage";
		}else{
			currentPath = "/mnt";
		}
		pathBar.setTitle(currentPath);
		{
			LayoutParams layoutParams = new LayoutParams(0, (int) (70*displayMetrics.density), 0, (int) (35*displayMetrics.density), 480, 800);
			viewManager.addChild(fileList, layoutParams, Alignment.ALIGNMATCHPARENT, true);
		}

		// Tapping a row opens it when it names an existing directory.
		fileList.setItemClickListener(new FileItemClickListener(this));

		buttonBar = new TitleBar(context);
		
		{
			Rect rect1 = new Rect((int)(5*displayMetrics.density), (int) (2*displayMetrics.density), (int)(60*displayMetrics.density),(int)(33*displayMetrics.density));
			Rect rect3 = new Rect((int)(5*displayMetrics.density), (int) (2*displayMetrics.density), (int)(60*displayMetrics.density),(int)(33*displayMetrics.density));
			buttonBar.setButtonRects(null, rect1, null, rect3);
		}
		buttonBar.setRightMargin((int) (5*displayMetrics.density));
		{
			Paint backgroundPaint = new Paint();
			backgroundPaint.setColor(Color.rgb(207, 115, 86));
			buttonBar.setBackgroundPaint(backgroundPaint);
		}

		buttonBar.setButtonIcons(backIcon, backIcon, backIcon, backIconPressed, backIconPressed, backIconPressed);
		buttonBar.setLeftText(confirmLabel);
		buttonBar.centerButtonCentered();
		buttonBar.setRightText(cancelLabel);
		{
			LayoutParams layoutParams = new LayoutParams(0, 0, 0, 0, 480, (int) (35*displayMetrics.density));
			viewManager.addChild(buttonBar, layoutParams, Alignment.ALIGNBOTTOM, true);
		}
		// Left button confirms the selected row's path; right button cancels with null.
		buttonBar.setOnLeftClickListener(new ConfirmListener(this));
		buttonBar.setOnRightClickListener(new CancelListener(this));

		// The panel is built hidden; setShown(true) makes it visible and starts the first listing.
		viewManager.setVisibility(View.INVISIBLE);

		// Re-centres and resizes the panel each time the view manager reports its bounds.
		viewManager.setLayoutListener(new BrowserLayoutListener(this));
	}

	/**
	 * Falls back to INVISIBLE when no view manager exists.
	 */
	public final int getVisibility() {
		return viewManager != null ? viewManager.getVisibility() : View.INVISIBLE;
	}
}
