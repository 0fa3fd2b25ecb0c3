/*
 * Shows media files in a list inside a horizontally scrolling view manager and plays a tapped file
 * through a MediaPlayerLauncher. initViews must run before the list handlers, because it creates
 * fileList. It also takes the shared ThumbnailManager and DisplayHelper instances, styles the list
 * with density-scaled rectangles and paints, and hooks up the tap, menu, next, previous and
 * open-file listeners. resume and pause toggle active and restart or pause the scan. DisplayHelper
 * reports arrive as onKeyValue, onPair and onTriple, which find a row by name and folder and then
 * remove it, have the scanner add it, or rename it.
 */
package com.vellatro.filebrowser.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.vellatro.mediaplayer.ui.MediaPlayerLauncher;
import com.vellatro.mediaplayer.ui.MenuListener;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.SAListViewStyle;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.DisplayHelper;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.ScrollType;
import com.vellatro.utility.StringPairListener;
import com.vellatro.utility.ThumbnailManager;
import com.vellatro.utility.VideoListener;

import java.util.ArrayList;

public final class FileBrowser implements MenuListener, StringPairListener {
	/**
	 * Shared scanner instance, set in initViews; it is null before then, which pause, resume and
	 * release check.
	 */
	private ThumbnailManager mediaScanner;
	SMITViewManager viewManager;
	Context context;
	DisplayHelper fileOperator;
	private Bitmap placeholderIcon;
	private Bitmap blankIcon;
	private DisplayMetrics displayMetrics;
	/**
	 * Kept so resume can register again the listener that release clears.
	 */
	private VideoListener scanCallback;
	SAListView fileList;
	MediaPlayerLauncher mediaPlayer;
	PopUpMenu itemMenu;
	/**
	 * Read only in initViews, to choose a transparent background, so showHeader has effect only
	 * before initViews.
	 */
	private boolean headerShown;
	private final long gigabyteSize = 1024 * 1024 * 1024;
	private final long megabyteSize = 1024 * 1024;
	private final long kilobyteSize = 1024;
	/**
	 * Full path last sent to the player; OpenFileListener opens it in another app when the player
	 * rejects it.
	 */
	String playingPath;
	/**
	 * The row index and row of the last menu selection, set by ItemMenuListener and used by rename
	 * and delete.
	 */
	int selectedIndex;
	SAListViewStyle selectedItem;
	/**
	 * Row being played; it starts at -1, so the first next request reaches row 0 and a previous
	 * request does nothing.
	 */
	int currentIndex;
	Bitmap selectedIcon;
	private Bitmap pressedIcon;
	Bitmap folderIcon;
	Bitmap fileIcon;
	Bitmap highlightIcon;
	private Bitmap menuHighlightIcon;
	private Bitmap menuIcon;
	/**
	 * active is true from resume until pause; fileOpened is set when a file is launched and
	 * cleared on resume. Player callbacks return early only when both are false.
	 */
	boolean active;
	boolean fileOpened;

	/**
	 * manager is preferred as the context for resources and intents, with ctx as the fallback; ctx
	 * always supplies the display metrics and the view manager's context.
	 */
	public FileBrowser(final Context ctx, final Context manager) {
		this.context = manager;
		if (this.context == null) {
			this.context = ctx;
		}
		displayMetrics = ctx.getResources().getDisplayMetrics();
		viewManager = new SMITViewManager(ctx);
		viewManager.setScrollType(ScrollType.HORIZONTALSCROLL);
		currentIndex = -1;
	}

	/**
	 * Returns the first row whose title equals fileName and whose folder matches folderPath, or -1
	 * for a blank argument or an empty list. folderPath loses a leading "/mnt", and "ext_card"
	 * becomes "sdcard1" on both sides. A row folder matches either as it is or with its leading
	 * "/mnt" removed. For example, "/mnt/ext_card/Movies" becomes "/sdcard1/Movies" and matches a
	 * row folder "/sdcard1/Movies" or "/mnt/sdcard1/Movies".
	 */
	private int findIndex(final String fileName, String folderPath) {
		int index = -1;
		if ((fileName == null) || (fileName.trim().length() <= 0)) {
			return index;
		}

		if ((folderPath == null) || (folderPath.trim().length() <= 0)) {
			return index;
		}

		final int startIndex = folderPath.indexOf("/mnt");
		if (startIndex == 0) {
			folderPath = folderPath.substring(4);
		}

		folderPath = folderPath.replace("ext_card", "sdcard1");
		final ArrayList<SAListViewStyle> itemList = fileList.getItems();
		if ((itemList == null) || (itemList.size() <= 0)) {
			return index;
		}

		for (int i = 0; i < itemList.size(); i++) {
			final SAListViewStyle saItem = itemList.get(i);
			String dummyPath = saItem.subtitle.replace("ext_card", "sdcard1");
			final int mntPath = dummyPath.indexOf("/mnt");
			if ((saItem.title.compareTo(fileName) == 0)
					&& ((dummyPath.compareTo(folderPath) == 0) || ((mntPath == 0) && (dummyPath
							.substring(4).compareTo(folderPath) == 0)))) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Back and Menu only dismiss an open item menu and then report the key as consumed. Any other
	 * key, or these keys with no menu shown, returns false so the caller handles it.
	 */
	public boolean handleKeyEvent(final int keyCode) {
		boolean eventConsumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			if ((itemMenu != null) && itemMenu.isShown()) {
				itemMenu.dismiss();
				eventConsumed = true;
			}
			break;

		default:
			break;
		}

		return eventConsumed;
	}

	/**
	 * initViews hands these fields to the list, so they must be set before it to reach the list;
	 * the background and placeholder bitmaps are cleared to null. folderIcon and fileIcon also
	 * serve as the item menu's background and highlight.
	 */
	public void setBitmaps(final Bitmap mediaIcon, final Bitmap imageIcon,
			final Bitmap selectIcon, final Bitmap pressedIcon,
			final Bitmap focusIcon, final Bitmap menuHighlight,
			final Bitmap menuIcon) {
		blankIcon = null;
		if (viewManager != null) {
			viewManager.setBackgroundBitmap(blankIcon, false);
		}

		folderIcon = mediaIcon;
		fileIcon = imageIcon;
		placeholderIcon = null;
		selectedIcon = selectIcon;
		this.pressedIcon = pressedIcon;
		highlightIcon = focusIcon;
		this.menuIcon = menuIcon;
		menuHighlightIcon = menuHighlight;
	}

	/**
	 * Frees the player and unregisters this object from the scanner and DisplayHelper. resume
	 * registers the scanner listener again, but not the DisplayHelper one.
	 */
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mediaScanner != null) {
			mediaScanner.setVideoListener(null);
		}
		if (fileOperator != null) {
			fileOperator.removeStringPairListener(this);
		}
	}

	@Override
	public void onMenuItemClicked() {
		if (!active && !fileOpened) {
			return;
		}
	}

	/**
	 * Removes the row for the name and folder DisplayHelper reports, if the list holds it.
	 */
	@Override
	public void onKeyValue(final String name, final String parent) {
		final int index = findIndex(name, parent);
		if (index >= 0) {
			fileList.removeItem(index);
			fileList.postInvalidate();
		}
	}

	/**
	 * Asks the scanner to add a name and folder only when no row matches, so a pair already listed
	 * is not added twice.
	 */
	@Override
	public void onPair(final String name, final String parent) {
		final int index = findIndex(name, parent);
		if ((index < 0) && (mediaScanner != null)) {
			fileList.getItemCount();
			mediaScanner.addVideoFile(name, parent);
		}
	}

	/**
	 * Renames the matching row's title; a blank newName or no matching row changes nothing.
	 */
	@Override
	public void onTriple(final String name, final String newName,
			final String parent) {
		final int index = findIndex(name, parent);
		if ((index >= 0) && (newName != null)
				&& (newName.trim().length() > 0)) {
			fileList.setItemText(index, newName);
			fileList.invalidate();
		}
	}

	/**
	 * Clears active and pauses the scan; the player callbacks keep working while fileOpened is
	 * still true.
	 */
	public void pause() {
		active = false;
		if (mediaScanner != null) {
			mediaScanner.pauseVideoScan();
		}
	}

	public void showHeader() {
		headerShown = true;
	}

	public SMITViewManager getViewManager() {
		return viewManager;
	}

	/**
	 * Registers for DisplayHelper reports before building the list.
	 */
	public void initViews() {
		mediaScanner = ThumbnailManager.getInstance();
		fileOperator = DisplayHelper.getInstance();
		fileOperator.setStringPairListener(this);

		viewManager.setTransparentBackground(headerShown);

		fileList = new SAListView(viewManager.getContext());
		fileList.setBackgroundImage(placeholderIcon);
		fileList.setSeparatorImage(selectedIcon, pressedIcon);

		// Row geometry is in density-scaled pixels, except the 380 px row width and the right
		// edges tied to the screen width. For example, at density 2 the row is 120 px tall and the
		// icon spans (20, 20) to (100, 100).
		final Rect mediaItemRect = new Rect(0, 0, 380,
				(int) (60 * displayMetrics.density));
		final Rect iconRect = new Rect((int) (10 * displayMetrics.density),
				(int) (10 * displayMetrics.density),
				(int) (50 * displayMetrics.density),
				(int) (50 * displayMetrics.density));
		final Rect titleRect = new Rect((int) (55 * displayMetrics.density),
				(int) (2 * displayMetrics.density), (int) (360 * displayMetrics.density),
				(int) (17 * displayMetrics.density));
		final Rect subTitleRect = new Rect(
				(int) (55 * displayMetrics.density),
				(int) (22 * displayMetrics.density),
				context.getResources().getDisplayMetrics().widthPixels, (int) (35 * displayMetrics.density));
		// Duration and time share the band from 36 to 55 dp; the time box takes the last 100 dp of
		// the screen width, and the duration box ends where it begins.
		final Rect durationRect = new Rect((int) (55 * displayMetrics.density),
				(int) (36 * displayMetrics.density),
				context.getResources().getDisplayMetrics().widthPixels
						- (int) (100 * displayMetrics.density), (int) (55 * displayMetrics.density));
		final Rect timeRect = new Rect(context.getResources()
				.getDisplayMetrics().widthPixels
				- (int) (100 * displayMetrics.density),
				(int) (36 * displayMetrics.density),
				context.getResources().getDisplayMetrics().widthPixels,
				(int) (55 * displayMetrics.density));

		fileList.setRowRects(mediaItemRect, iconRect, titleRect, subTitleRect,
				durationRect, timeRect);

		fileList.resetAlignment();
		fileList.setScrollArea((int) (40 * displayMetrics.density),
				(int) (50 * displayMetrics.density));

		fileList.setThumbImages(menuHighlightIcon, menuIcon);
		fileList.enableScrollbar();
		fileList.setTextEditable(true, true, false);
		fileList.setRightMargins();
		fileList.setSeparatorHeight();

		final Paint varPaint1 = new Paint();
		varPaint1.setColor(Color.WHITE);
		varPaint1.setTypeface(Typeface.DEFAULT_BOLD);
		// Each paint keeps its default text size, scaled by density.
		varPaint1.setTextSize(varPaint1.getTextSize() * displayMetrics.density);

		final Paint varPaint2 = new Paint();
		varPaint2.setColor(Color.LTGRAY);
		varPaint2.setTypeface(Typeface.SERIF);
		varPaint2.setTextSize(varPaint2.getTextSize() * displayMetrics.density);

		final Paint varPaint3 = new Paint();
		varPaint3.setColor(Color.BLACK);
		varPaint3.setTypeface(Typeface.DEFAULT_BOLD);
		varPaint3.setTextSize(varPaint3.getTextSize() * displayMetrics.density);

		final Paint varPaint4 = new Paint();
		varPaint4.setColor(Color.BLACK);
		varPaint4.setTypeface(Typeface.SERIF);
		varPaint4.setTextSize(varPaint4.getTextSize() * displayMetrics.density);

		fileList.setTextPaints(varPaint1, varPaint2, varPaint2, varPaint3,
				varPaint4, varPaint4);
		viewManager.addChild(fileList, null, Alignment.ALIGNMATCHPARENT,
				true);
		// The player is created only once, so calling initViews again keeps the existing player
		// and its listeners.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayerLauncher(context);
			mediaPlayer.setIllegalMediaListener(new OpenFileListener(this));
			mediaPlayer.setPreviousListener(new PreviousTrackListener(this));
			mediaPlayer.setNextListener(new NextTrackListener(this));
		}

		// A tap plays the row and a selection opens the rename/delete menu; scan results reach the
		// list through FileInfoUpdater.
		fileList.setItemClickListener(new ItemSelectListener(this));
		fileList.setSelectListener(new ItemMenuListener(this));
		scanCallback = new FileInfoUpdater(this);
		mediaScanner.setVideoListener(scanCallback);
	}

	/**
	 * Registers again the scan listener that release may have cleared, then starts and resumes the
	 * scan. Resetting fileOpened leaves active alone keeping the player callbacks live.
	 */
	public void resume() {
		active = true;
		fileOpened = false;
		if (mediaScanner != null) {
			mediaScanner.setVideoListener(scanCallback);
			mediaScanner.startVideoScan();
			mediaScanner.resumeVideoScan();
		}
	}

}
