/*
 * Runs a music page with a horizontal tab gallery and a pager of list views below it. The first
 * tab is the playing list, the second is all music, and each further tab is one file in
 * storageRoot/Collection. Each playlist file stores comma-separated audio paths, and the create,
 * read, append, remove and rename methods work on those files directly. Callers must construct the
 * page, call setBitmaps and optionally enableDarkTheme, and only then call initialize, which picks
 * the storage root and builds every view. After that, onStatusChanged moves playback through the
 * current list using cycleMode, onResume and onPause drive the scans, and release undoes the
 * registrations.
 */
package com.vellatro.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.mediaplayer.ui.MediaCoderStatus;
import com.vellatro.mediaplayer.ui.MediaPlayer;
import com.vellatro.mediaplayer.ui.PlayStatusListener;
import com.vellatro.mediaplayer.ui.SizeCallback;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ImageGalleryView;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.SAListViewStyle;
import com.vellatro.uicontrol.TitleBar;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.DisplayHelper;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.MimeUtils;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.ScanCallback;
import com.vellatro.utility.ScrollType;
import com.vellatro.utility.StringPairListener;
import com.vellatro.utility.ThumbnailManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the player's status and menu callback and as the file-event listener of the dispatcher
 * that initialize registers it with.
 */
public final class PlaylistPage implements PlayStatusListener, SizeCallback,
		StringPairListener {
	/**
	 * Set by every constructor call, so getInstance returns the most recently built page, or null
	 * before any page exists.
	 */
	private static PlaylistPage instance;
	private final String appFolderName = "ShuShanIT";
	/**
	 * Fallback storage root, used when external storage is missing or its app folder cannot be
	 * created.
	 */
	private final String internalDataPath = "/data/data/com.vellatro.androidmanager/app_data";
	/**
	 * Subfolder of storageRoot holding one plain file per playlist; the file name doubles as the
	 * gallery tab title.
	 */
	private final String collectionFolderName = "Collection";
	private String sdcardPath;
	/**
	 * Set to the second constructor argument, or to the activity when that argument is null;
	 * resources, strings and the telephony service are read through it.
	 */
	Context context;
	private TelephonyManager telephonyManager;
	private CallStateListener callStateListener;

	SMITViewManager mainViewManager;
	ImageGalleryItem itemInfo;
	ImageGalleryView gallery;
	SAListView playingList, allMusicList, tempList;
	SMITViewManager playlistViewManager;
	SAListViewStyle listItem;
	SAListViewCell itemView;
	MediaPlayer mediaPlayer;
	ThumbnailManager mediaService;
	DisplayHelper mediaEventDispatcher;

	private DisplayMetrics displayMetrics;
	/**
	 * Given in dp and converted to pixels once in the constructor, truncated to int; at density
	 * 1.5 these become 120, 3 and 6.
	 */
	int thumbWidth = 80, thumbSpacing = 2, thumbMargin = 4;
	/**
	 * currentListIndex is the pager position of the list being played, currentItemIndex its row,
	 * and currentTrackId the id returned by openMedia; -1 means nothing is open.
	 */
	int currentListIndex, currentItemIndex, currentTrackId, columnCount,
			selectedTab, listCount, cacheIndex;
	/**
	 * Created by loadPlaylistFiles(1) during initialize and installed again on the media service
	 * by onResume whenever the all-music tab is selected.
	 */
	ScanCallback cycleListener;
	boolean playing, stopped, pendingRefresh;
	/**
	 * Starts as ECycleNOWithOrder in initialize and is changed only by onSizeChanged; it decides
	 * what onStatusChanged does when a track finishes.
	 */
	CycleMode cycleMode;
	private Bitmap galleryBackground,
			galleryFocusBackground, galleryPressedBitmap,
			galleryDisabledBitmap, galleryHighlightBitmap, titleBarButton,
			titleBarIcon, titleBarLogo, playerBackground, playerLogo,
			titleBarBackground, listBackground, listFocusIcon,
			listSelectedIcon, listDisabledIcon;
	Bitmap normalBackground, pressedBackground;
	Bitmap listIcon;
	Bitmap defaultIcon;
	/**
	 * These equal the divisors 1073741824, 1048576 and 1024 that formatFileSize writes as
	 * literals.
	 */
	private final long gigabyte = (1024 * 1024 * 1024);
	private final long megabyte = (1024 * 1024);
	private final long kilobyte = (1024);
	/**
	 * Height in dp, scaled by density in initialize; it matches the 148 dp height given to the
	 * media player there.
	 */
	int listHeight = 148;
	private boolean darkTheme;
	/**
	 * Either the external-storage path plus the app folder or the internal data path; it is chosen
	 * in initialize, and every playlist file method builds its paths from it.
	 */
	String storageRoot;
	TitleBar titleBar;
	PopUpMenu optionsMenu, sortMenu, contextMenu;

	/**
	 * Only stores the context, scales the thumbnail sizes and creates the top-level pager, so no
	 * views exist until initialize runs. The activity supplies the display metrics even when a
	 * separate context is given.
	 */
	public PlaylistPage(Context activity, Context context) {
		instance = this;
		this.context = context;
		if (this.context == null)
			this.context = activity;
		displayMetrics = activity.getResources().getDisplayMetrics();
		thumbWidth *= displayMetrics.density;
		thumbSpacing *= displayMetrics.density;
		thumbMargin *= displayMetrics.density;

		mainViewManager = new SMITViewManager(activity);
		mainViewManager.setScrollType(ScrollType.HORIZONTALSCROLL);
		selectedTab = 0;
		// -1 for both the row and the track id means that no track has been opened yet.
		currentItemIndex = -1;
		currentTrackId = -1;
	}

	public static PlaylistPage getInstance() {
		return instance;
	}

	/**
	 * Builds one list view, sets tempList to it and adds it to the pager at the given position, so
	 * callers read tempList right after the call. It needs playlistViewManager to exist and the
	 * bitmaps from setBitmaps to be in place already. Row rectangles are in pixels: at density 2 a
	 * row is 120 px tall with a 20 to 100 px icon box, and the time column covers the last 200 px
	 * of the screen width.
	 */
	void addPlaylistView(int index) {
		tempList = new SAListView(playlistViewManager.getContext());
		tempList.setBackgroundImage(this.listBackground);
		tempList.setSeparatorImage(listIcon, listFocusIcon);
		Rect all = new Rect(0, 0, 380, (int) (60 * displayMetrics.density));
		Rect icon = new Rect((int) (10 * displayMetrics.density),
				(int) (10 * displayMetrics.density),
				(int) (50 * displayMetrics.density),
				(int) (50 * displayMetrics.density));
		Rect title = new Rect((int) (55 * displayMetrics.density),
				(int) (2 * displayMetrics.density), context.getResources()
						.getDisplayMetrics().widthPixels,
				(int) (17 * displayMetrics.density));
		Rect subtitle = new Rect((int) (55 * displayMetrics.density),
				(int) (19 * displayMetrics.density), context.getResources()
						.getDisplayMetrics().widthPixels,
				(int) (34 * displayMetrics.density));
		Rect length = new Rect(
				(int) (55 * displayMetrics.density),
				(int) (36 * displayMetrics.density),
				context.getResources().getDisplayMetrics().widthPixels
						- (int) (100 * displayMetrics.density),
				(int) (55 * displayMetrics.density));
		Rect time = new Rect(context.getResources().getDisplayMetrics().widthPixels
				- (int) (100 * displayMetrics.density),
				(int) (36 * displayMetrics.density),
				context.getResources().getDisplayMetrics().widthPixels,
				(int) (55 * displayMetrics.density));
		tempList.setRowRects(all, icon, title, subtitle, length, time);
		tempList.resetAlignment();
		tempList.setScrollArea((int) (40 * displayMetrics.density),
				(int) (50 * displayMetrics.density));
		tempList.setThumbImages(listSelectedIcon, listDisabledIcon);
		tempList.enableScrollbar();
		tempList.setTextEditable(true, true, false);
		tempList.setRightMargins();
		tempList.setSeparatorHeight();

		Paint titlePaint = new Paint();
		titlePaint.setColor(Color.WHITE);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Each Paint starts from the default text size and is multiplied by density, so text keeps
		// the same physical size across screens.
		titlePaint.setTextSize(titlePaint.getTextSize() * displayMetrics.density);
		Paint subtitlePaint = new Paint();
		subtitlePaint.setColor(Color.LTGRAY);
		subtitlePaint.setTypeface(Typeface.SERIF);
		subtitlePaint.setTextSize(subtitlePaint.getTextSize() * displayMetrics.density);
		Paint lengthPaint = new Paint();
		lengthPaint.setColor(Color.BLACK);
		lengthPaint.setTypeface(Typeface.DEFAULT_BOLD);
		lengthPaint.setTextSize(lengthPaint.getTextSize() * displayMetrics.density);
		Paint timePaint = new Paint();
		timePaint.setColor(Color.BLACK);
		timePaint.setTypeface(Typeface.SERIF);
		timePaint.setTextSize(timePaint.getTextSize() * displayMetrics.density);
		// The subtitle paint fills two slots and the time paint fills two, so six text fields
		// share four styles.
		tempList.setTextPaints(titlePaint, subtitlePaint, subtitlePaint,
				lengthPaint, timePaint, timePaint);

		// Adding the view to the pager before wiring its listeners keeps its position equal to the
		// gallery tab index that other methods use with getView.
		playlistViewManager.addPage(tempList, null, index,
				Alignment.ALIGNMATCHPARENT, true);

		// The item-click and select listeners each get this page, so their callbacks can reach the
		// page's lists and player.
		tempList.setItemClickListener(new PageSelectListener(this));
		tempList.setSelectListener(new PlaylistSelectListener(this));
	}

	/**
	 * Returns false for a blank name, a missing Collection folder or a missing old file, and
	 * otherwise returns what File.renameTo returns. Only the file is renamed here; gallery tab
	 * titles are left unchanged.
	 */
	boolean renamePlaylist(String oldName, String newName) {
		// check input parameters
		if (oldName == null || oldName.trim().length() <= 0)
			return false;
		if (newName == null || newName.trim().length() <= 0)
			return false;

		boolean result = false;

		// file data directory does not exist
		File playlistDir = new File(this.storageRoot + "/"
				+ this.collectionFolderName);
		if (!playlistDir.exists() || !playlistDir.isDirectory())
			return result;

		File oldFile = new File(this.storageRoot + "/"
				+ this.collectionFolderName + "/" + oldName);
		File newFile = new File(this.storageRoot + "/"
				+ this.collectionFolderName + "/" + newName);
		if (oldFile.exists()) {
			result = oldFile.renameTo(newFile);
		}

		return result;
	}

	/**
	 * Treats a row as a duplicate when both its title equals the name and its subtitle equals the
	 * parent folder, using exact string comparison.
	 */
	boolean addPlayingListItem(String name, String parentPath,
			String dateText, String sizeText) {
		if (playingList == null || name == null || name.length() <= 0
				|| parentPath == null || parentPath.length() <= 0)
			return false;

		boolean itemExists = false;

		ArrayList objList = playingList.getItems();
		if (objList != null && objList.size() > 0) {
			for (int i = 0; i < objList.size(); i++) {
				SAListViewStyle obj = (SAListViewStyle) objList.get(i);
				if (obj.subtitle != null
						&& obj.subtitle.compareTo(parentPath) == 0
						&& obj.title != null && obj.title.compareTo(name) == 0) {
					itemExists = true;
					break;
				}
			}
		}

		if (!itemExists) {
			playingList.addItem(this.defaultIcon, name, parentPath, dateText,
					sizeText);
		}

		return false;
	}

	/**
	 * Picks the largest unit that is at least one, then adds the remainder counted in the next
	 * smaller unit and space-padded to width 3, not as a decimal fraction. Tracing 1610612736
	 * bytes gives 1 GiB with 536870912 left over, which is 512 MiB, so the result is "1.512G". A
	 * negative length returns null.
	 */
	static String formatFileSize(long length) {
		long tempLength;
		int tempInt;
		String tempSize = null;

		if (length >= 0) {
			tempInt = (int) (length / 1073741824L);
			if (tempInt > 0) {
				tempSize = String.valueOf(tempInt);
				// An exact multiple takes the ".000" branch; 2097152 bytes, for example, gives
				// "2.000M".
				tempLength = (length % 1073741824L);
				if (tempLength <= 0)
					tempSize += ".000G";
				else
					tempSize += "." + String.format("%3dG", tempLength / 1048576L);
				return tempSize;
			}

			tempInt = (int) (length / 1048576L);
			if (tempInt > 0) {
				tempSize = String.valueOf(tempInt);
				tempLength = (length % 1048576L);
				if (tempLength <= 0)
					tempSize += ".000M";
				else {
					tempSize += "." + String.format("%3dM", tempLength / 1024L);
				}
				return tempSize;
			}

			// Under 1 KiB the whole value is the remainder, so 500 bytes gives "0.500K" and 1029
			// bytes gives "1.  5K".
			tempInt = (int) (length / 1024L);
			tempLength = (length % 1024L);
			if (tempInt > 0) {
				tempSize = String.valueOf(tempInt);
				if (tempLength <= 0)
					tempSize += ".000K";
				else {
					tempSize += "." + String.format("%3dK", tempLength);
				}

			} else
				tempSize = "0." + String.format("%3dK", tempLength);
		}

		return tempSize;
	}

	/**
	 * Tab 0 loads nothing here. Tab 1 only installs a FileInfoListener on the media service and
	 * returns without adding rows. From tab 2 on, it reads the playlist named by the gallery
	 * item's title and appends rows to tempList, so the caller must point tempList at the target
	 * view first.
	 */
	void loadPlaylistFiles(int index) {
		if (index == 0)
			return;

		if (index == 1) {
			cycleListener = new FileInfoListener(this);
			mediaService.setAudioListener(cycleListener);
			return;
		}

		ImageGalleryItem itemInfo = gallery.getItem(index);
		if (itemInfo == null)
			return;

		// read the audio file paths stored in the playlist file
		ArrayList list = readPlaylistEntries(itemInfo.title);
		if (list == null)
			return;
		for (int i = 0; i < list.size(); i++) {
			String path = (String) list.get(i);
			// Blank entries are skipped, which covers the empty first entry left by the leading
			// comma that addToPlaylist writes into an empty file.
			if (path == null || path.trim().length() <= 0)
				continue;

			File audioFile = new File(path);
			if (!audioFile.exists() || !audioFile.isFile())
				continue;

			// format file size
			String currentText = formatFileSize(audioFile.length());

			String currentSubText = DateFormat.format("yyyy-MM-dd kk:mm:ss",
					audioFile.lastModified()).toString();

			// Each row's title is the file name and its subtitle is the parent folder;
			// onStatusChanged later joins them with "/" to rebuild the path.
			tempList.addItem(this.defaultIcon, audioFile.getName(),
					audioFile.getParent(), currentSubText, currentText);
		}
	}

	// number of thumbnails that fit in one gallery row
	void updateColumnCount(int width, int height) {
		if (context == null)
			return;

		// With a 480 px width and density 1, the count is (480 - 4) / (80 + 2) = 5 columns.
		if (width > 0 && height > 0)
			columnCount = (width - thumbMargin)
					/ (thumbWidth + thumbSpacing);
		else {
			DisplayMetrics metrics = new DisplayMetrics();
			// When no positive size is given, as in the call from setupGallery, the screen width
			// is used instead.
			columnCount = (context.getResources().getDisplayMetrics().widthPixels - thumbMargin)
					/ (thumbWidth + thumbSpacing);
		}
	}

	/**
	 * Deletes the whole playlist file with this name. It returns false for a blank name, a missing
	 * Collection folder or a missing file, and otherwise returns what File.delete returns.
	 */
	boolean removePlaylistEntry(String playlistPath) {
		if (playlistPath == null || playlistPath.trim().length() <= 0)
			return false;

		boolean result = false;

		// file data directory does not exist
		File playlistDir = new File(this.storageRoot + "/"
				+ this.collectionFolderName);
		if (!playlistDir.exists() || !playlistDir.isDirectory())
			return result;

		String filePath = this.storageRoot + "/" + this.collectionFolderName
				+ "/" + playlistPath;
		File playlistFile = new File(filePath);
		if (playlistFile.exists()) {
			result = playlistFile.delete();
		}

		return result;
	}

	/**
	 * Returns true if the file already existed or was just created. mkdir creates only the
	 * Collection level, so storageRoot must already exist, which initialize ensures by creating
	 * it.
	 */
	boolean createPlaylistFile(String playlistPath) {
		if (playlistPath == null || playlistPath.trim().length() <= 0)
			return false;

		boolean result = false;

		// file data directory does not exist
		File playlistDir = new File(this.storageRoot + "/"
				+ this.collectionFolderName);
		if (!playlistDir.exists())
			playlistDir.mkdir();

		String filePath = this.storageRoot + "/" + this.collectionFolderName
				+ "/" + playlistPath;
		File playlistFile = new File(filePath);
		if (!playlistFile.exists()) {
			try {
				result = playlistFile.createNewFile();
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
		} else
			result = true;

		return result;
	}

	/**
	 * Returns null for a blank name, a missing folder or file, a file holding only whitespace, or
	 * an exception before the list is built. Entries are not trimmed.
	 */
	private ArrayList readPlaylistEntries(String playlistPath) {
		if (playlistPath == null
				|| (playlistPath != null && playlistPath.trim().length() <= 0))
			return null;

		ArrayList playlistEntries = null;

		// file data directory does not exist
		File playlistDir = new File(this.storageRoot + "/"
				+ this.collectionFolderName);
		if (!playlistDir.exists() || !playlistDir.isDirectory())
			return null;

		String filePath = this.storageRoot + "/" + this.collectionFolderName
				+ "/" + playlistPath;
		File playlistFile = new File(filePath);
		if (playlistFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(playlistFile);
				// The buffer is sized from available() and filled by a single read, then decoded
				// with the platform's default charset.
				byte[] data = new byte[fis.available()];
				fis.read(data);
				fis.close();

				String dataString = new String(data);
				if (dataString.trim().length() <= 0)
					return null;

				// Splitting keeps a leading empty string, so ",/sdcard/a.mp3,/sdcard/b.mp3"
				// becomes three entries: "", "/sdcard/a.mp3" and "/sdcard/b.mp3".
				String[] entryNames = dataString.split(",");
				if (entryNames == null || entryNames.length <= 0)
					return null;

				playlistEntries = new ArrayList();
				for (int i = 0; i < entryNames.length; i++)
					playlistEntries.add(entryNames[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return playlistEntries;
	}

	/**
	 * Appends only to a playlist file that already exists; a missing file returns false and is not
	 * created. Duplicates are not checked. The result reflects only the file write; the view
	 * update that follows does not change it.
	 */
	final boolean addToPlaylist(String playlistPath, String mediaPath) {
		// check input parameters
		if (playlistPath == null || playlistPath.trim().length() <= 0)
			return false;
		if (mediaPath == null || mediaPath.trim().length() <= 0)
			return false;

		boolean result = false;

		// file data directory does not exist
		File playlistDir = new File(this.storageRoot + "/"
				+ this.collectionFolderName);
		if (!playlistDir.exists())
			playlistDir.mkdir();

		String filePath = this.storageRoot + "/" + this.collectionFolderName
				+ "/" + playlistPath;
		File playlistFile = new File(filePath);
		if (playlistFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(playlistFile);
				byte[] data = new byte[fis.available()];
				fis.read(data);
				fis.close();

				// write appended data to file
				String fileData = (new String(data));
				FileOutputStream fos = new FileOutputStream(playlistFile);
				// A comma always goes before the new path, so the first add to an empty file
				// writes ",/path". readPlaylistEntries and loadPlaylistFiles both cope with that
				// leading empty entry.
				fileData = fileData + "," + mediaPath;
				fos.write(fileData.getBytes());
				fos.flush();
				fos.close();

				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}

			// add audio file to specified playlist view
			if (this.playlistViewManager != null) {
				// Gallery position i is used as the pager id. indexOfId(i) is non-negative only
				// for a view that has already been added, so playlists that were never opened get
				// no row here.
				for (int i = 0; i < gallery.getItemCount(); i++) {
					ImageGalleryItem itemInfo = gallery.getItem(i);
					if (itemInfo != null && itemInfo.title != null
							&& itemInfo.title.compareTo(playlistPath) == 0
							&& this.playlistViewManager != null
							&& this.playlistViewManager.indexOfId(i) >= 0) {
						SAListView playlistView = (SAListView) this.playlistViewManager
								.getView(i);

						// The row is added only if the media file exists, even though the path was
						// already written to the playlist file above.
						File audioFile = new File(mediaPath);
						if (!audioFile.exists() || !audioFile.isFile())
							continue;

						// format file size
						String currentText = formatFileSize(audioFile.length());
						String currentSubText = DateFormat.format(
								"yyyy-MM-dd kk:mm:ss", audioFile.lastModified())
								.toString();
						playlistView.addItem(this.defaultIcon,
								audioFile.getName(), audioFile.getParent(),
								currentSubText, currentText);
						playlistView.postInvalidate();
					}
				}
			}
		}

		return result;
	}

	/**
	 * Rewrites the playlist without any entry equal to mediaPath; all duplicates go. If nothing
	 * remains, the file is emptied, as a new playlist's is.
	 */
	final boolean removeFromPlaylist(String playlistPath, String mediaPath) {
		// check input parameters
		if (playlistPath == null || playlistPath.trim().length() <= 0)
			return false;
		// Loaded list views are left as they are; only the file changes.
		if (mediaPath == null || mediaPath.trim().length() <= 0)
			return false;

		boolean result = false;

		// file data directory does not exist
		File playlistDir = new File(this.storageRoot + "/"
				+ this.collectionFolderName);
		if (!playlistDir.exists() || !playlistDir.isDirectory())
			return result;

		String filePath = this.storageRoot + "/" + this.collectionFolderName
				+ "/" + playlistPath;
		File playlistFile = new File(filePath);
		if (!playlistFile.exists() || !playlistFile.isFile())
			return result;

		// An empty playlist file reads as null, so removing from it returns false without
		// rewriting.
		ArrayList playlistEntries = readPlaylistEntries(playlistPath);
		if (playlistEntries == null || playlistEntries.size() <= 0)
			return result;

		String finalData = null;
		for (int i = 0; i < playlistEntries.size(); i++) {
			String currentPath = (String) playlistEntries.get(i);
			// Matching is exact and case-sensitive. The leading empty entry is kept, so removing
			// "a" from ",a,b" rewrites the file as ",b".
			if (currentPath.equals(mediaPath))
				continue;

			finalData = (finalData == null ? currentPath : finalData + ","
					+ currentPath);
		}

		if (finalData == null)
			finalData = "";

		try {
			// write remaining data to file
			FileOutputStream fos = new FileOutputStream(playlistFile);
			fos.write(finalData.getBytes());
			fos.flush();
			fos.close();

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Finds the row in the all-music list with this title and folder, or returns -1. A leading "/mnt" is
	 * ignored and "ext_card" is treated as "sdcard1", so two spellings of one mount point match.
	 * For example, "/mnt/sdcard/Music" compares as "/sdcard/Music".
	 */
	private int indexOfFile(String name, String path) {
		// check input parameters
		if (name == null || (name != null && name.trim().length() <= 0))
			return -1;
		// The name and path are normalised first, then compared against each row's title and its
		// normalised subtitle.
		if (path == null || (path != null && path.trim().length() <= 0))
			return -1;

		// Only a "/mnt" prefix at position 0 is stripped; a "/mnt" later in the path is left in
		// place.
		if (path.indexOf("/mnt") == 0)
			path = path.substring(4);

		path = path.replace("ext_card", "sdcard1");

		int index = -1;
		ArrayList objList = allMusicList.getItems();
		if (objList == null || (objList != null && objList.size() <= 0))
			return index;

		for (int i = 0; i < objList.size(); i++) {
			SAListViewStyle obj = (SAListViewStyle) objList.get(i);
			// Every row of allMusicList is assumed to have a non-null title and subtitle. The
			// first matching row wins.
			String subtitle = obj.subtitle.replace("ext_card", "sdcard1");
			int mntIndex = subtitle.indexOf("/mnt");

			if (obj.title.compareTo(name) == 0
					&& (subtitle.compareTo(path) == 0 || (mntIndex == 0 && subtitle
							.substring(4).compareTo(path) == 0))) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Must run after storageRoot is set, since the playlist tabs come from listPlaylistNames. It
	 * builds a single-row gallery sized by updateColumnCount and places it at the top of the main
	 * pager.
	 */
	private void setupGallery() {
		gallery = new ImageGalleryView(mainViewManager.getContext());
		if (this.galleryFocusBackground != null)
			gallery.setBackgroundBitmap(galleryFocusBackground, true);
		else
			gallery.setTransparent(darkTheme);

		gallery.setPlaceholders(this.galleryPressedBitmap,
				this.galleryDisabledBitmap, this.galleryHighlightBitmap);
		updateColumnCount(0, 0);
		// One row with columnCount columns; the spacing and margin are the scaled values from the
		// constructor.
		gallery.setGrid(1, columnCount, thumbSpacing, thumbMargin);

		Rect all = new Rect(0, 0, (int) (74 * displayMetrics.density),
				(int) (72 * displayMetrics.density));
		Rect icon = new Rect(0, (int) (5 * displayMetrics.density), 0,
				(int) (25 * displayMetrics.density));
		Rect selected = new Rect(0, 0, 0, 0);
		selected.top = (int) (-5 * displayMetrics.density);
		selected.bottom = (int) (10 * displayMetrics.density);

		gallery.setVertical(false);
		gallery.setInsets(all, icon, selected);

		String text = context.getResources().getString(
				R.string.playing_list);
		// The two fixed tabs get ids 0 and 1, which match the pager positions that initialize
		// gives playingList and allMusicList.
		gallery.addItem(null, text, null, 0);
		text = context.getResources().getString(R.string.all_music);
		gallery.addItem(null, text, null, 1);

		// add a gallery item for each saved playlist
		ArrayList playlistNames = listPlaylistNames();
		// Playlist tabs follow listFiles order. Each id is the last item's id plus one, so ids
		// stay equal to gallery positions: 2, 3 and so on.
		if (playlistNames != null && playlistNames.size() > 0) {
			for (int i = 0; i < playlistNames.size(); i++)
				gallery.addItem(null, (String) playlistNames.get(i), null,
						gallery.getItem(gallery.getItemCount() - 1).id + 1);
		}

		// The width is a fixed 480 px and the height is 76 dp; the same 76 dp is used in
		// initialize as the pager's top offset.
		LayoutParams params = new LayoutParams(0, 0, 0, 0, 480,
				(int) (76 * displayMetrics.density));
		this.mainViewManager.addChild(gallery, params, Alignment.ALIGNTOP, true);

		// Each listener gets this page.
		gallery.setSizeListener(new SeekListener(this));
		gallery.setOnItemClickListener(new ListSelectListener(this));
		gallery.setStateListener(new ListMenuListener(this));
	}

	/**
	 * Lists every entry in the Collection folder, subfolders included. It returns null, not an
	 * empty list, when the folder is missing or empty, so callers must check for null.
	 */
	final ArrayList listPlaylistNames() {
		ArrayList playlistNames = null;
		File playlistDir = new File(this.storageRoot + "/"
				+ this.collectionFolderName);
		if (!playlistDir.exists() || !playlistDir.isDirectory())
			return playlistNames;

		File playlistFiles[] = playlistDir.listFiles();
		if (playlistFiles == null || playlistFiles.length <= 0)
			return playlistNames;

		playlistNames = new ArrayList();
		for (int i = 0; i < playlistFiles.length; i++)
			playlistNames.add(playlistFiles[i].getName());

		return playlistNames;
	}

	/**
	 * The index argument is ignored. Selections 0, 1 and 2 follow the order of the three menu
	 * items added to the player in initialize, and any other value leaves cycleMode unchanged.
	 */
	@Override
	public final void onSizeChanged(int index, int selected) {
		if (selected == 0)
			cycleMode = CycleMode.ECycleNOWithOrder;
		else if (selected == 1)
			cycleMode = CycleMode.ECycleSingle;
		else if (selected == 2)
			cycleMode = CycleMode.ECycleAll;
	}

	/**
	 * Only stores references, so it must run before initialize, which hands these bitmaps to the
	 * gallery, lists, title bar and player as they are built. The gallery, player and list
	 * backgrounds are always set to null here, so initialize takes the setBackgroundHidden branch
	 * for the player.
	 */
	public final void setBitmaps(Bitmap normalBitmap, Bitmap pressedBitmap,
			Bitmap focusBitmap, Bitmap pressedItemBitmap,
			Bitmap disabledBitmap, Bitmap highlightBitmap,
			Bitmap titleButtonBitmap, Bitmap titleButtonIcon,
			Bitmap titleButtonPressIcon, Bitmap titleButtonBackgroundIcon,
			Bitmap playerPauseIcon, Bitmap listSeparatorIcon,
			Bitmap listSeparatorIconFocus, Bitmap listThumbnail,
			Bitmap listThumbIcon, Bitmap listThumbDisabledIcon) {
		this.galleryBackground = null;
		if (mainViewManager != null)
			mainViewManager.setBackgroundBitmap(galleryBackground, false);

		normalBackground = normalBitmap;
		pressedBackground = pressedBitmap;
		this.galleryFocusBackground = focusBitmap;
		this.galleryPressedBitmap = pressedItemBitmap;
		this.galleryDisabledBitmap = disabledBitmap;
		galleryHighlightBitmap = highlightBitmap;
		titleBarButton = titleButtonBitmap;
		titleBarIcon = titleButtonIcon;
		titleBarLogo = titleButtonPressIcon;
		titleBarBackground = titleButtonBackgroundIcon;
		playerLogo = playerPauseIcon;
		playerBackground = null;
		listBackground = null;
		listIcon = listSeparatorIcon;
		listFocusIcon = listSeparatorIconFocus;
		defaultIcon = listThumbnail;
		listSelectedIcon = listThumbIcon;
		listDisabledIcon = listThumbDisabledIcon;
	}

	@Override
	public final void onStatusChanged(MediaCoderStatus status) {
		// Statuses from any track other than the current one are ignored. This matters because
		// each reopen replaces currentTrackId with the new id from openMedia.
		if (status == null || status.mediaCoderId != currentTrackId)
			return;
		// when media player hits the end of file
		if (status.finished) {
			// If the pager has no view at currentListIndex, the else branch below stops playback
			// instead of moving on.
			SAListView playlistView = (SAListView) this.playlistViewManager
					.getView(currentListIndex);

			if (playlistView != null) {
				if (cycleMode == CycleMode.ECycleNOWithOrder
						|| cycleMode == CycleMode.ECycleAll) {
					// For example, with 5 rows and currentItemIndex 4, the next index would be 5,
					// so the end-of-list case applies.
					if (currentItemIndex + 1 >= playlistView.getItemCount()) {
						// end of the list: stop or start over
						if (cycleMode == CycleMode.ECycleNOWithOrder) {
							// Play-to-end stops at the last row: it closes the track, hides the
							// player, moves the title bar to the bottom and stretches the list
							// pager down to meet it.
							mediaPlayer.closeMedia(currentTrackId);
							playing = false;
							stopped = true;
							mediaPlayer.setVisibility(View.INVISIBLE);
							titleBar.setTitle("");
							titleBar.layout(titleBar.getLeft(), mainViewManager
									.getBottom()
									- titleBar.getHeight(),
									titleBar.getRight(), mainViewManager
											.getBottom());
							playlistViewManager.layout(
									playlistViewManager.getLeft(),
									playlistViewManager.getTop(),
									playlistViewManager.getRight(),
									mainViewManager.getBottom()
											- titleBar.getHeight());
							playlistViewManager.setVisibility(View.VISIBLE);
						} else if (cycleMode == CycleMode.ECycleAll) {
							// On restart, the next track is the list's first item.
							currentItemIndex = 0;
							playlistView.selectItem(currentItemIndex);
							SAListViewStyle item = playlistView.getItem(currentItemIndex);
							// The path is rebuilt as subtitle plus "/" plus title, so
							// "/sdcard/Music" and "a.mp3" give "/sdcard/Music/a.mp3". If both are
							// null, fileName stays null.
							String fileName = null;
							if (item.subtitle != null && item.title != null)
								fileName = item.subtitle + "/" + item.title;
							else if (item.subtitle != null && item.title == null)
								fileName = item.subtitle;
							else if (item.subtitle == null && item.title != null)
								fileName = item.title;

							// The old track is closed before the new one opens, and the id
							// returned by openMedia becomes the only one this callback accepts.
							if (currentTrackId >= 0)
								mediaPlayer.closeMedia(currentTrackId);
							// The title bar shows the track name only while the player view is
							// hidden.
							if (mediaPlayer.getVisibility() == View.INVISIBLE) {
								titleBar.setTitle(MediaPlayer
										.extractFileName(fileName));
							}
							currentTrackId = mediaPlayer.openMedia(fileName,
									this);
						}
					} else {
						// In play-to-end and repeat-list modes, a track that is not the last moves
						// on to the next row.
						currentItemIndex++;
						playlistView.selectItem(currentItemIndex);
						SAListViewStyle item = playlistView.getItem(currentItemIndex);
						String fileName = null;
						if (item.subtitle != null && item.title != null)
							fileName = item.subtitle + "/" + item.title;
						else if (item.subtitle != null && item.title == null)
							fileName = item.subtitle;
						else if (item.subtitle == null && item.title != null)
							fileName = item.title;

						if (currentTrackId >= 0)
							mediaPlayer.closeMedia(currentTrackId);
						if (mediaPlayer.getVisibility() == View.INVISIBLE) {
							titleBar.setTitle(MediaPlayer
									.extractFileName(fileName));
						}
						currentTrackId = mediaPlayer.openMedia(fileName, this);
					}
				} else if (cycleMode == CycleMode.ECycleSingle) {
					// Repeat-single reopens the same row at currentItemIndex.
					playlistView.selectItem(currentItemIndex);
					SAListViewStyle item = playlistView.getItem(currentItemIndex);
					String fileName = null;
					if (item.subtitle != null && item.title != null)
						fileName = item.subtitle + "/" + item.title;
					else if (item.subtitle != null && item.title == null)
						fileName = item.subtitle;
					else if (item.subtitle == null && item.title != null)
						fileName = item.title;

					if (currentTrackId >= 0)
						mediaPlayer.closeMedia(currentTrackId);
					if (mediaPlayer.getVisibility() == View.INVISIBLE)
						titleBar.setTitle(MediaPlayer.extractFileName(fileName));
					currentTrackId = mediaPlayer.openMedia(fileName, this);
				}
			} else {
				// Same stop-and-collapse sequence as play-to-end reaching the end of its list.
				mediaPlayer.closeMedia(currentTrackId);
				playing = false;
				stopped = true;
				mediaPlayer.setVisibility(View.INVISIBLE);
				titleBar.setTitle("");
				titleBar.layout(titleBar.getLeft(), mainViewManager.getBottom()
						- titleBar.getHeight(), titleBar.getRight(),
						mainViewManager.getBottom());
				playlistViewManager.layout(playlistViewManager.getLeft(),
						playlistViewManager.getTop(),
						playlistViewManager.getRight(),
						mainViewManager.getBottom() - titleBar.getHeight());
				playlistViewManager.setVisibility(View.VISIBLE);
			}
		} else if (status.stopped) {
			// clear the title bar
			if (mediaPlayer.getVisibility() == View.INVISIBLE)
				titleBar.setTitle("");

			// A stopped status closes the track but keeps the current layout and the playing and
			// stopped flags.
			mediaPlayer.closeMedia(currentTrackId);
		} else if (status.buffering) {
			// A buffering status collapses the player the same way a finished list does, but
			// closes no media.
			playing = false;
			stopped = true;
			mediaPlayer.setVisibility(View.INVISIBLE);
			titleBar.setTitle("");
			titleBar.layout(titleBar.getLeft(), mainViewManager.getBottom()
					- titleBar.getHeight(), titleBar.getRight(),
					mainViewManager.getBottom());
			playlistViewManager.layout(playlistViewManager.getLeft(),
					playlistViewManager.getTop(),
					playlistViewManager.getRight(),
					mainViewManager.getBottom() - titleBar.getHeight());
			playlistViewManager.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onPair(String title, String parentName) {
		if (indexOfFile(title, parentName) < 0)
			// pass files not yet listed to the media service
			if (mediaService != null) {
				tempList.getItemCount();
				mediaService.addAudioFile(title, parentName);
			}
	}

	@Override
	public final void onTriple(String name, String newName, String parent) {
		int index = indexOfFile(name, parent);
		if (index < 0)
			return;

		if (newName == null || (newName != null && newName.trim().length() <= 0))
			return;

		allMusicList.setItemText(index, newName);
		allMusicList.invalidate();
	}

	/**
	 * Back and Menu follow the same order: the options menu, then the sort menu, then the context
	 * menu, then the player's menu. Only the first one showing is closed. It returns true when the
	 * key was used, and false so the caller can handle it otherwise.
	 */
	public final boolean onKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back key intercepted by the option menu
			if (optionsMenu != null && optionsMenu.isShown()) {
				optionsMenu.dismiss();
				return true;
			} else if (sortMenu != null && sortMenu.isShown()) {
				sortMenu.dismiss();
				return true;
			} else if (contextMenu != null && contextMenu.isShown()) {
				contextMenu.dismiss();
				return true;
			} else if (mediaPlayer != null && mediaPlayer.isMenuShowing()) {
				mediaPlayer.onKeyDown(keyCode, event);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (optionsMenu != null && optionsMenu.isShown()) {
				optionsMenu.dismiss();
				return true;
			} else if (sortMenu != null && sortMenu.isShown()) {
				sortMenu.dismiss();
				return true;
			} else if (contextMenu != null && contextMenu.isShown()) {
				contextMenu.dismiss();
				return true;
			} else if (mediaPlayer != null && mediaPlayer.isMenuShowing()) {
				mediaPlayer.onKeyDown(keyCode, event);
				return true;
			}
		}

		return false;
	}

	/**
	 * The MIME type is checked before existence. Duplicates are found by exact comparison of
	 * subtitle plus "/" plus title, so "/sdcard//a.mp3" and "/sdcard/a.mp3" count as different
	 * files.
	 */
	public final boolean addAudioFile(String audioFilePath) {
		if (playingList == null || audioFilePath == null
				|| audioFilePath.length() <= 0)
			return false;

		boolean itemExists = false;

		File audioFile = new File(audioFilePath);
		// if it is not an audio file or it does not exist or not a file
		if (!MimeUtils.getMimeType(audioFile).startsWith("audio/")
				|| !audioFile.exists() || !audioFile.isFile())
			return itemExists;

		ArrayList objList = playingList.getItems();
		if (objList != null && objList.size() > 0) {
			for (int i = 0; i < objList.size(); i++) {
				SAListViewStyle obj = (SAListViewStyle) objList.get(i);
				String fullPath = obj.subtitle + "/" + obj.title;
				if (fullPath == null
						|| fullPath.compareTo(audioFilePath) != 0)
					continue;
				itemExists = true;
				break;
			}
		}

		if (!itemExists) {
			// format file size
			String currentText = formatFileSize(audioFile.length());
			String currentSubText = DateFormat.format("yyyy-MM-dd kk:mm:ss",
					audioFile.lastModified()).toString();
			playingList.addItem(this.defaultIcon, audioFile.getName(),
					audioFile.getParent(), currentSubText, currentText);
		}

		return false;
	}

	/**
	 * Must be called before initialize, because setupGallery and initialize read darkTheme while
	 * creating views.
	 */
	public final void enableDarkTheme() {
		darkTheme = true;
	}

	@Override
	public final void onKeyValue(String key, String path) {
		int index = indexOfFile(key, path);
		if (index < 0)
			return;

		allMusicList.removeItem(index);
		allMusicList.postInvalidate();
	}

	public final SMITViewManager getViewManager() {
		return this.mainViewManager;
	}

	/**
	 * Unregisters the call-state and file-event listeners and releases the player and media
	 * service. Those two are nulled, so a second call skips them, and onResume and onPause leave
	 * them alone afterwards.
	 */
	public final void release() {
		if (telephonyManager != null && callStateListener != null) {
			telephonyManager.listen(callStateListener,
					PhoneStateListener.LISTEN_NONE);
			callStateListener = null;
		}

		if (mediaEventDispatcher != null) {
			mediaEventDispatcher.removeStringPairListener(this);
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (mediaService != null) {
			mediaService.setAudioListener(null);
			mediaService.release();
			mediaService = null;
		}
	}

	/**
	 * Order matters here. The storage root must be chosen before setupGallery lists playlists, the
	 * pager must exist before addPlaylistView, and the bitmaps from setBitmaps are read
	 * throughout.
	 */
	public final void initialize() {
		mediaService = ThumbnailManager.getInstance();
		mediaEventDispatcher = DisplayHelper.getInstance();
		mediaEventDispatcher.setStringPairListener(this);
		this.mainViewManager.setTransparentBackground(darkTheme);

		// scale the player height by the display density
		listHeight *= displayMetrics.density;

		// Playback starts as stopped in play-to-end mode.
		stopped = true;
		this.mainViewManager.setLayoutListener(new LayoutChangeListener(this));
		cycleMode = CycleMode.ECycleNOWithOrder;

		// check to see if sdcard exists
		File sdcard = Environment.getExternalStorageDirectory();
		// The external-storage app folder is preferred. Only if creating it fails does the
		// internal path take over, and the result of that fallback mkdir is not checked.
		if (sdcard.exists()) {
			this.sdcardPath = sdcard.getAbsolutePath();
			this.storageRoot = this.sdcardPath + "/" + this.appFolderName;
			File file = new File(storageRoot);
			if (!file.exists()) {
				if (!file.mkdirs()) {// fall back to the internal data directory
					this.storageRoot = this.internalDataPath;
					file = new File(storageRoot);
					file.mkdir();
				}
			}
		} else {
			this.storageRoot = this.internalDataPath;
			File file = new File(storageRoot);
			file.mkdirs();
		}

		setupGallery();

		String text;

		// The list pager is added after the gallery. Its 76 dp and 30 dp values equal the gallery
		// height and the title bar height used in this method.
		playlistViewManager = new SMITViewManager(
				this.mainViewManager.getContext());
		playlistViewManager.setTransparentBackground(darkTheme);
		playlistViewManager.setScrollType(ScrollType.HORIZONTALSCROLL);
		LayoutParams params = new LayoutParams(0,
				(int) (76 * displayMetrics.density), 0,
				(int) (30 * displayMetrics.density),
				480,
				800);
		this.mainViewManager.addChild(playlistViewManager, params,
				Alignment.ALIGNMATCHPARENT, true);
		addPlaylistView(0);
		selectedTab = 0;

		// Pager position 0 becomes playingList and position 1 becomes allMusicList. tempList is
		// then reset to the visible first list.
		playingList = tempList;
		addPlaylistView(1);
		allMusicList = tempList;
		// This installs the all-music scan listener, leaving cycleListener non-null for onResume.
		loadPlaylistFiles(1);

		playlistViewManager.showItem(0);
		tempList = playingList;

		playlistViewManager.setSelectListener(new ListLoadListener(this));

		titleBar = new TitleBar(context);

		Rect bar = new Rect(0, (int) (2 * displayMetrics.density), 480,
				(int) (28 * displayMetrics.density));
		Rect left = new Rect((int) (5 * displayMetrics.density),
				(int) (2 * displayMetrics.density),
				(int) (50 * displayMetrics.density),
				(int) (28 * displayMetrics.density));
		Rect right = new Rect((int) (5 * displayMetrics.density),
				(int) (2 * displayMetrics.density),
				(int) (50 * displayMetrics.density),
				(int) (28 * displayMetrics.density));
		// The left and right button rectangles use identical values here.
		titleBar.setButtonRects(bar, left, null, right);
		titleBar.setRightMargin((int) (5 * displayMetrics.density));
		titleBar.setBackgroundBitmap(this.titleBarButton);
		titleBar.setButtonIcons(this.titleBarIcon, null,
				this.titleBarBackground, this.titleBarLogo, null, playerLogo);
		titleBar.setTitleAlignment(false,
				(int) (70 * displayMetrics.density),
				(int) (65 * displayMetrics.density));

		params = new LayoutParams(0, 0, 0, 0, 480,
				(int) (30 * displayMetrics.density));
		this.mainViewManager.addChild(titleBar, params, Alignment.ALIGNBOTTOM,
				true);
		titleBar.setOnLeftClickListener(new SlideUpListener(this));
		titleBar.setOnRightClickListener(new SlideDownListener(this));

		// media player controls
		if (mediaPlayer == null) {
			// Built only once. Its three menu items, in order, are the selections 0, 1 and 2 that
			// onSizeChanged maps to play-to-end, repeat-single and repeat-list.
			mediaPlayer = new MediaPlayer(this.mainViewManager.getContext());
			if (playerBackground != null)
				mediaPlayer.setBackgroundImage(playerBackground, true);
			else
				mediaPlayer.setBackgroundHidden(darkTheme);
			mediaPlayer.markSurfaceReady();
			mediaPlayer.disableVideoOutput();

			text = context.getResources().getString(
					R.string.menu_item_play_to_end);
			mediaPlayer.addMenuItem(text);
			text = context.getResources().getString(
					R.string.menu_item_repeat_single);
			mediaPlayer.addMenuItem(text);
			text = context.getResources().getString(
					R.string.menu_item_repeat_list);
			mediaPlayer.addMenuItem(text);
			mediaPlayer.setTouchListener(this);

			// The player docks at the bottom at 148 dp, the same height listHeight holds, and
			// stays hidden until a track plays.
			params = new LayoutParams(0, 0, 0, 0, 480,
					(int) (148 * displayMetrics.density));
			this.mainViewManager.addChild(mediaPlayer, params,
					Alignment.ALIGNBOTTOM, true);
			mediaPlayer.setVisibility(View.INVISIBLE);
		}

		if (mediaPlayer != null) {
			mediaPlayer.setLayoutListener(new PreviousTrackListener(
					this));
			mediaPlayer.setScrollListener(new NextTrackListener(this));
		}

		// The call-state listener holds this page and stays registered until release removes it.
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new CallStateListener(this);
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * The player's scanning and auto-rotation are turned back on. The audio scan restarts only
	 * when the all-music tab is selected.
	 */
	public final void onResume() {
		if (mediaPlayer != null) {
			mediaPlayer.setAutoRotate(true);
			mediaPlayer.resumeStateScan();
		}

		if (selectedTab == 1 && mediaService != null) {
			mediaService.setAudioListener(cycleListener);
			mediaService.startAudioScan();
			mediaService.resumeAudioScan();
		}
	}

	/**
	 * Pauses the audio scan whatever tab is showing, and undoes what onResume turned on for the
	 * player.
	 */
	public final void onPause() {
		if (mediaService != null)
			mediaService.pauseAudioScan();

		// pause the media player
		if (mediaPlayer != null) {
			mediaPlayer.sleepStateScan();
			mediaPlayer.setAutoRotate(false);
		}
	}
}
