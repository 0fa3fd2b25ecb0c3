/*
 * Keeps the single in-memory catalogue of video, audio and image files, and builds small JPEG
 * thumbnails for images, cached in an Album folder under appDir. Video and audio files enter
 * through addVideoFile/addAudioFile or the static addVideoItem/addAudioItem helpers, which check
 * size or existence, match an extension list, skip a folder-and-name pair already listed, append a
 * MediaItem and tell the matching listener. Images enter through addImageItem or addImageFile, the
 * latter generating a thumbnail and telling the registered ItemListener callbacks. loadThumbnail
 * names each cache file after its source path, and rotateAndSave and removeItem rewrite or delete
 * those files. Scanner and loader objects are created by the start methods and steered through
 * shared paused, cancelled and pending flags.
 */
package com.vellatro.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public final class ThumbnailManager
{
	/**
	 * Created by the first getInstance call and returned by every later call.
	 */
	private static ThumbnailManager instance;

	private final String APP_TAG;
	private final String appDataDir;
	private final String ALBUM_DIR;
	private final String storagePrefix;
	private final String sdcard0Path;
	private final String mntPrefix;
	private final String sdcardPath;
	private final String sdcard1Path;
	private final String extCardPath;
	private final String extSdCardPath;

	/**
	 * Cache file names are the source path with each '/' turned into this character, followed by
	 * THUMB_SUFFIX, so '/sd/a.jpg' becomes '_sd_a.jpg_0'.
	 */
	private final char SEPARATOR_CHAR;

	private final String THUMB_SUFFIX;

	private final int MIN_VIDEO_SIZE;
	private final int MIN_AUDIO_SIZE;
	private final int THUMB_SIZE_LIMIT;

	private final int MAX_ITEMS;

	/**
	 * Longest side, in pixels, that loadThumbnail scales a generated thumbnail down to.
	 */
	private int thumbMaxDim;

	/**
	 * Folder that holds the Album cache folder; chosen once in the constructor.
	 */
	String appDir;
	private String externalRoot;

	/**
	 * When true, normalizePath rewrites mount aliases into the /storage/sdcard0 and
	 * /storage/sdcard1 forms; when false it returns paths unchanged.
	 */
	boolean sdcard0Exists;

	/**
	 * Set whenever the external storage root exists, even if appDir fell back to the internal
	 * path; only then does loadThumbnail write generated thumbnails to disk.
	 */
	private boolean hasExternalStorage;

	ArrayList videoExtensions;
	ArrayList audioExtensions;
	ArrayList imageExtensions;

	/**
	 * Each list holds MediaItem objects in insertion order; the add methods in this class skip a
	 * folder-and-name pair that is already present.
	 */
	ArrayList videoItems;
	ArrayList audioItems;
	ArrayList imageItems;

	private BitmapFactory.Options decodeOptions;
	private BitmapFactory.Options thumbOptions;

	VideoListener videoListener;
	ScanCallback audioListener;

	/**
	 * ListenerCursor wrappers around registered ItemListeners; null until addCallback first runs,
	 * and again after release.
	 */
	ArrayList callbacks;

	private Matrix matrix;

	ExternalStorageScanner videoScanner;
	FileTreeScanner audioScanner;
	StorageScanner imageScanner;
	AlbumWorker thumbnailLoader;

	/**
	 * Set together with pendingIndex by setScrollPosition and cleared by clearPendingRotation.
	 */
	boolean pendingRotation;
	int pendingIndex;
	/**
	 * Raised while addImageFile builds one thumbnail and lowered again on both outcomes.
	 */
	int pendingCount;

	/**
	 * Tell startImageScan to call start() again on the existing scanner or loader instead of only
	 * clearing its flags; thumbPending is set through setThumbPending.
	 */
	boolean imageScanPending;
	boolean thumbPending;

	/**
	 * Cached listing of the Album folder; null means loadThumbnail or deleteThumbnailFile must
	 * list the folder again on next use.
	 */
	private File[] albumFiles;

	/**
	 * Being private, the constructor leaves getInstance as the way to obtain the manager.
	 */
	private ThumbnailManager()
	{
		APP_TAG = "AcmeMedia";
		appDataDir = "/data/data/com.vellatro.androidmanager/app_data";
		ALBUM_DIR = "Album";
		storagePrefix = "/storage/";
		sdcard0Path = "/storage/sdcard0";
		mntPrefix = "/mnt/";
		sdcardPath = "/sdcard";
		sdcard1Path = "/sdcard1";
		extCardPath = "/ext_card";
		extSdCardPath = "/extSdCard";
		SEPARATOR_CHAR = '_';
		THUMB_SUFFIX = "_0";
		MIN_VIDEO_SIZE = 65536;
		MIN_AUDIO_SIZE = 1 << 10;
		THUMB_SIZE_LIMIT = 196;
		MAX_ITEMS = 1000;

		thumbMaxDim = 64;

		File file;

		// Whether /storage/sdcard0 exists decides if normalizePath rewrites paths at all.
		file = new File(sdcard0Path);

		if (file.exists())
		{
			sdcard0Exists = true;
		}

		file = Environment.getExternalStorageDirectory();

		if (file.exists())
		{
			externalRoot = file.getAbsolutePath();
			appDir = externalRoot + "/AcmeMedia";

			// If the folder under external storage can't be created, the internal app data path is
			// used instead, yet hasExternalStorage is still set below.
			file = new File(appDir);

			if (!file.exists())
			{
				if (file.mkdirs() == false)
				{
					appDir = appDataDir;
					file = new File(appDir);
					file.mkdir();
				}
			}

			hasExternalStorage = true;
		}
		else
		{
			// Without external storage the internal data path is used and generated thumbnails are
			// never saved.
			appDir = appDataDir;
			file = new File(appDir);
			file.mkdirs();
		}

		if (videoExtensions == null)
		{
			// Extensions are matched with endsWith; the static add*Item helpers lower-case the
			// name first, while addVideoFile and addAudioFile compare it as given.
			videoExtensions = new ArrayList();

			videoExtensions.add(".3gp");
			videoExtensions.add(".wmv");
			videoExtensions.add(".mp4");
			videoExtensions.add(".mpg");
			videoExtensions.add(".mpeg");
			videoExtensions.add(".rmvb");
			videoExtensions.add(".avi");
			videoExtensions.add(".mkv");
			videoExtensions.add(".flv");
			videoExtensions.add(".mov");
			videoExtensions.add(".ts");
			videoExtensions.add(".asf");
			videoExtensions.add(".trp");
		}

		if (audioExtensions == null)
		{
			audioExtensions = new ArrayList();

			audioExtensions.add(".mp3");
			audioExtensions.add(".ape");
			audioExtensions.add(".wma");
			audioExtensions.add(".wav");
			audioExtensions.add(".flac");
		}

		if (imageExtensions == null)
		{
			imageExtensions = new ArrayList();

			imageExtensions.add(".jpg");
			imageExtensions.add(".jpeg");
			imageExtensions.add(".bmp");
			imageExtensions.add(".png");
		}

		if (videoItems == null)
		{
			videoItems = new ArrayList();
		}

		if (audioItems == null)
		{
			audioItems = new ArrayList();
		}

		if (imageItems == null)
		{
			imageItems = new ArrayList();
		}
	}

	/**
	 * Static route into loadThumbnail with generation allowed when no usable cache file exists.
	 */
	static Bitmap generateThumbnail(ThumbnailManager manager, String filePath)
	{
		return manager.loadThumbnail(filePath, true);
	}

	/**
	 * Returns a cached thumbnail from the Album folder when one decodes; otherwise, if generate is
	 * true, decodes a scaled-down copy of the source and saves it as JPEG. Returns null for empty
	 * paths, unreadable images, and images no larger than 196 pixels on both sides.
	 */
	private Bitmap loadThumbnail(String filePath, boolean generate)
	{
		if ((filePath == null) || (filePath.length() <= 0))
		{
			return null;
		}
		// The listing is read once and reused until a write or delete resets it.
		if (albumFiles == null)
		{
			File file = new File(appDir + "/" + ALBUM_DIR);
			if (file.exists() && file.isDirectory())
			{
				albumFiles = file.listFiles();
			}
		}

		String itemName = filePath.replace('/', SEPARATOR_CHAR);
		String suffix = itemName + THUMB_SUFFIX;

		boolean existing = false;
		String existingPath = null;

		// Any file in the album folder without the "_0" ending is deleted. When that succeeds the
		// listing is read again and i is stepped back, so the entry that moved into slot i is also checked.
		for (int i = 0; (albumFiles != null) && (i < albumFiles.length); i++)
		{
			String name = albumFiles[i].getName();

			if (name.endsWith(THUMB_SUFFIX))
			{
				if (name.compareTo(suffix) == 0)
				{
					existing = true;
					existingPath = albumFiles[i].getAbsolutePath();
					break;
				}
			}
			else if (albumFiles[i].delete())
			{

				File file = new File(appDir + "/" + ALBUM_DIR);
				if (file.exists() && file.isDirectory())
				{
					albumFiles = file.listFiles();
				}

				albumFiles = file.listFiles();

				i--;
			}
		}

		Bitmap bitmap = null;

		// A cache file that no longer decodes is deleted so that a fresh one can be generated
		// below.
		if (existing)
		{
			bitmap = BitmapFactory.decodeFile(existingPath, null);
			if (bitmap == null)
			{
				File f = new File(existingPath);
				if (f.exists())
				{
					f.delete();
				}

				existing = false;
			}
		}

		// With generate false, a missing or broken cache yields null without touching the source
		// file.
		if ((generate == false) || (existing == true))
		{
			return bitmap;
		}

		int maxWidth = thumbMaxDim;
		int maxHeight = thumbMaxDim;

		// A bounds-only decode reads the image size into outWidth and outHeight without allocating
		// pixels.
		if (thumbOptions == null)
		{
			thumbOptions = new BitmapFactory.Options();
			thumbOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
			thumbOptions.inJustDecodeBounds = true;
		}

		BitmapFactory.decodeFile(filePath, thumbOptions);

		maxWidth = thumbOptions.outWidth;
		maxHeight = thumbOptions.outHeight;

		if ((maxWidth <= 0) || (maxHeight <= 0))
		{
			return null;
		}

		// Images that fit within 196 by 196 get no thumbnail; a 150 by 190 image returns null
		// here.
		if ((maxWidth <= THUMB_SIZE_LIMIT) && (maxHeight <= THUMB_SIZE_LIMIT))
		{
			return null;
		}

		int scaledWidth = maxWidth;
		int scaledHeight = maxHeight;

		// Scales so the longer side becomes thumbMaxDim, keeping the aspect ratio: 1000 by 500
		// gives 64 by 32, and 100 by 400 first gives 64 by 256, then is capped to 16 by 64.
		if ((maxWidth > thumbMaxDim) || (maxHeight > thumbMaxDim))
		{
			float ratio1 = (float) maxHeight / (float) maxWidth;
			float ratio2 = (float) maxWidth / (float) maxHeight;

			if (maxWidth >= thumbMaxDim)
			{
				scaledWidth = thumbMaxDim;
				scaledHeight = (int) ((float) scaledWidth * ratio1);

				if (scaledHeight > thumbMaxDim)
				{
					scaledHeight = thumbMaxDim;
					scaledWidth = (int) ((float) scaledHeight * ratio2);
				}
			}
			else
			{
				// Reached only when the width is under 64, so the height must exceed 196: 50 by
				// 800 gives height 64 and width 4.
				scaledHeight = thumbMaxDim;
				scaledWidth = (int) ((float) scaledHeight * ratio2);

				if (scaledWidth > thumbMaxDim)
				{
					scaledWidth = thumbMaxDim;
					scaledHeight = (int) ((float) scaledWidth * ratio1);
				}
			}
		}

		// very narrow images can scale to a width of zero
		int sampleSize = maxWidth / Math.max(scaledWidth, 1);

		// The options are created once and reused; ARGB_4444 stores two bytes per pixel instead of
		// four.
		if (decodeOptions == null)
		{
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
			decodeOptions.inPurgeable = true;
			decodeOptions.inInputShareable = true;
			decodeOptions.inDither = false;
		}

		// inSampleSize sets how much the decoder shrinks the image; 1000 wide scaled to 64 gives
		// 1000 / 64 = 15.
		decodeOptions.inSampleSize = sampleSize;
		decodeOptions.outWidth = scaledWidth;
		decodeOptions.outHeight = scaledHeight;

		bitmap = BitmapFactory.decodeFile(filePath, decodeOptions);

		// The cache file is written only when external storage was found at construction.
		if (hasExternalStorage == true)
		{
			File file = new File(appDir + "/" + ALBUM_DIR + "/" + suffix);
			file.getParentFile().mkdirs();

			try
			{
				FileOutputStream out = new FileOutputStream(file);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				// The album listing is read again on next use, so it holds the new file.
				albumFiles = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Lazily creates the shared manager on the first call.
	 */
	public static ThumbnailManager getInstance()
	{
		if (instance == null)
		{
			instance = new ThumbnailManager();
		}

		return instance;
	}

	/**
	 * Records a video of at least 65536 bytes whose lower-cased name ends in a known video
	 * extension, and only while a video listener is set. A folder-and-name pair already listed is
	 * ignored; otherwise the listener hears of the new item.
	 */
	static void addVideoItem(ThumbnailManager manager, String folder, String name, long size, long lastModified)
	{
		if ((size < 65536L) || (name == null) || (manager.videoListener == null))
		{
			return;
		}

		String lowerName = name.toLowerCase();

		boolean matched = false;

		for (int k = 0; k < manager.videoExtensions.size(); k++)
		{
			if (lowerName.endsWith((String) manager.videoExtensions.get(k)))
			{
				matched = true;
				break;
			}
		}

		if (!matched)
		{
			return;
		}

		boolean exist = false;

		// Folders are compared as exact strings, so '/sd' and '/sd/' count as different folders.
		for (int i = 0; i < manager.videoItems.size(); i++)
		{
			MediaItem item = (MediaItem) manager.videoItems.get(i);

			if ((item.folder.compareTo(folder) == 0) && (item.fileName.compareTo(name) == 0))
			{
				exist = true;
			}
		}

		if (!exist)
		{
			MediaItem item = new MediaItem(manager);

			item.fileName = name;
			item.folder = folder;
			item.size = size;
			item.lastModified = lastModified;

			manager.videoItems.add(item);
			manager.videoListener.onItemAdded(item);
		}
	}

	/**
	 * Like addVideoItem, but for images of at least 1024 bytes and with no listener; returns true
	 * only when a new item was appended.
	 */
	static boolean addImageItem(ThumbnailManager manager, String folder, String name, long size)
	{
		if ((size < 1024L) || (name == null))
		{
			return false;
		}

		String lowerName = name.toLowerCase();

		boolean matched = false;

		for (int k = 0; k < manager.imageExtensions.size(); k++)
		{
			if (lowerName.endsWith((String) manager.imageExtensions.get(k)))
			{
				matched = true;
				break;
			}
		}

		if (!matched)
		{
			return false;
		}

		boolean exist = false;

		for (int i = 0; i < manager.imageItems.size(); i++)
		{
			MediaItem item = (MediaItem) manager.imageItems.get(i);

			if ((item.folder.compareTo(folder) == 0) && (item.fileName.compareTo(name) == 0))
			{
				exist = true;
			}
		}

		if (exist)
		{
			return false;
		}

		MediaItem item = new MediaItem(manager);

		item.fileName = name;
		item.folder = folder;

		// The index grows from the last item's index rather than from the list size, so it stays
		// unique after removals: with indices 0, 1, 2 and item 1 removed, the next item gets 3.
		if (manager.imageItems.size() <= 0)
		{
			item.index = 0;
		}
		else
		{
			item.index = ((MediaItem) manager.imageItems.get(manager.imageItems.size() - 1)).index + 1;
		}

		manager.imageItems.add(item);

		return true;
	}

	/**
	 * Returns null for null or empty input, and the path unchanged unless /storage/sdcard0 existed
	 * at construction. Otherwise the first matching alias is replaced, so '/mnt/sdcard/DCIM/a.jpg'
	 * becomes '/storage/sdcard0/DCIM/a.jpg'.
	 */
	private String normalizePath(String path)
	{
		String normalized = null;

		if ((path != null) && (path.length() > 0))
		{
			normalized = path;

			if (sdcard0Exists)
			{
				if (path.startsWith("/mnt/sdcard"))
				{
					normalized = new String(normalized).replace("/mnt/sdcard", sdcard0Path);
				}
				else if (path.startsWith("/mnt/ext_card"))
				{
					normalized = new String(normalized).replace("/mnt/ext_card", "/storage/sdcard1");
				}
				else if (path.startsWith("/mnt/extSdCard"))
				{
					normalized = new String(normalized).replace("/mnt/extSdCard", "/storage/sdcard1");
				}
				else if (path.startsWith(sdcardPath))
				{
					normalized = new String(normalized).replace(sdcardPath, sdcard0Path);
				}
				else if (path.startsWith(extCardPath))
				{
					normalized = new String(normalized).replace(extCardPath, "/storage/sdcard1");
				}
				else if (path.startsWith(extSdCardPath))
				{
					normalized = new String(normalized).replace(extSdCardPath, "/storage/sdcard1");
				}
			}
		}

		return normalized;
	}

	/**
	 * Dropping the reference makes the next startVideoScan build a fresh scanner.
	 */
	static void clearVideoScanner(ThumbnailManager manager)
	{
		manager.videoScanner = null;
	}

	/**
	 * Same rules as addVideoItem, with the 65536-byte floor, the audio extension list and the
	 * audio listener's onScanResult.
	 */
	static void addAudioItem(ThumbnailManager manager, String folder, String name, long size, long lastModified)
	{
		if ((size < 65536L) || (name == null) || (manager.audioListener == null))
		{
			return;
		}

		String lowerName = name.toLowerCase();

		boolean matched = false;

		for (int k = 0; k < manager.audioExtensions.size(); k++)
		{
			if (lowerName.endsWith((String) manager.audioExtensions.get(k)))
			{
				matched = true;
				break;
			}
		}

		if (!matched)
		{
			return;
		}

		boolean exist = false;

		for (int i = 0; i < manager.audioItems.size(); i++)
		{
			MediaItem item = (MediaItem) manager.audioItems.get(i);

			if ((item.folder.compareTo(folder) == 0) && (item.fileName.compareTo(name) == 0))
			{
				exist = true;
			}
		}

		if (!exist)
		{
			MediaItem item = new MediaItem(manager);

			item.fileName = name;
			item.folder = folder;
			item.size = size;
			item.lastModified = lastModified;

			manager.audioItems.add(item);
			manager.audioListener.onScanResult(item);
		}
	}

	/**
	 * Deletes the album file whose name equals the path with '/' turned into '_' plus "_0", then
	 * reads the listing again. At most one file is removed.
	 */
	private void deleteThumbnailFile(String path)
	{
		if (path == null || path.trim().length() <= 0)
		{
			return;
		}
		if (albumFiles == null)
		{
			File file = new File(appDir + "/" + ALBUM_DIR);
			if (file.exists() && file.isDirectory())
			{
				albumFiles = file.listFiles();
			}
		}

		String itemName = path.replace('/', SEPARATOR_CHAR) + THUMB_SUFFIX;

		if ((albumFiles != null) && (albumFiles.length > 0))
		{
			for (int i = 0; i < albumFiles.length; i++)
			{
				if (albumFiles[i].getName().compareTo(itemName) == 0)
				{
					String filePath = albumFiles[i].getAbsolutePath();

					File file = new File(filePath);

					// The listing is refreshed only after a real delete, which keeps albumFiles in
					// step with the folder.
					if (file.exists())
					{
						file.delete();

						file = new File(appDir + "/" + ALBUM_DIR);

						if (file.exists() && file.isDirectory())
						{
							albumFiles = file.listFiles();
						}
					}

					break;
				}
			}
		}
	}

	/**
	 * The next startAudioScan then builds a fresh scanner.
	 */
	static void clearAudioScanner(ThumbnailManager manager)
	{
		manager.audioScanner = null;
	}

	/**
	 * The next startImageScan then builds a fresh image scanner.
	 */
	static void clearImageScanner(ThumbnailManager manager)
	{
		manager.imageScanner = null;
	}

	static void clearPendingRotation(ThumbnailManager manager)
	{
		manager.pendingRotation = false;
	}

	static void setThumbPending(ThumbnailManager manager)
	{
		manager.thumbPending = true;
	}

	/**
	 * The next startImageScan then builds a fresh loader.
	 */
	static void clearThumbnailLoader(ThumbnailManager manager)
	{
		manager.thumbnailLoader = null;
	}

	/**
	 * Returns a listed image's in-memory thumbnail when the normalized path matches it; otherwise
	 * reads the cached file without generating one, so null means nothing is cached yet.
	 */
	public final Bitmap getBitmap(String path)
	{
		Bitmap bitmap = null;

		if (path != null && path.length() > 0)
		{
			String normalized = normalizePath(path);
			if (normalized != null)
			{
				for (int i = 0; (imageItems != null) && (imageItems.size() > 0) && (i < imageItems.size()); i++)
				{
					MediaItem item = (MediaItem) imageItems.get(i);

					String fullPath = item.folder + "/" + item.fileName;

					if (normalized.compareTo(fullPath) == 0)
					{
						if (item.thumbnail != null)
						{
							return item.thumbnail;
						}
						// A matched item without a thumbnail ends the search and falls through to
						// the disk cache.
						break;
					}
				}

				bitmap = loadThumbnail(normalized, false);
			}
		}
		return bitmap;
	}

	public final void setScrollPosition(int index)
	{

		// An out-of-range index leaves the pending fields unchanged.
		if ((index >= 0) && (index < imageItems.size()))
		{
			pendingRotation = true;
			pendingIndex = index;
		}
	}

	/**
	 * Listeners are compared by identity, so adding the same object twice keeps one wrapper; null
	 * is ignored.
	 */
	public final void addCallback(ItemListener listener)
	{
		if (listener != null)
		{

			if (callbacks == null)
			{
				callbacks = new ArrayList();
			}

			boolean exist = false;

			for (int i = 0; i < callbacks.size(); i++)
			{
				if (((ListenerCursor) callbacks.get(i)).listener == listener)
				{
					exist = true;
					break;
				}
			}

			if (!exist)
			{
				ListenerCursor cursor = new ListenerCursor(this);

				cursor.listener = listener;

				callbacks.add(cursor);
			}
		}
	}

	public final void setVideoListener(VideoListener listener)
	{
		videoListener = listener;
	}

	public final void setAudioListener(ScanCallback listener)
	{
		audioListener = listener;
	}

	/**
	 * Rotates an image's cached thumbnail by angle degrees and overwrites its Album file; nothing
	 * happens for a zero angle or when no cache file exists. Rotations add up across calls because
	 * each starts from the stored result, so two 90 degree calls leave it at 180.
	 */
	public final void rotateAndSave(String path, int angle)
	{
		if ((angle == 0) || (path == null) || (path.length() <= 0))
		{
			return;
		}

		String normalized = normalizePath(path);

		if (normalized == null)
		{
			return;
		}

		boolean exist = false;
		String fullPath = null;

		File[] albums;
		File file;
		Bitmap bitmap;

		MediaItem item = null;

		if ((imageItems != null) && (imageItems.size() > 0))
		{
			for (int i = 0; i < imageItems.size(); i++)
			{
				item = (MediaItem) imageItems.get(i);

				fullPath = item.folder + "/" + item.fileName;

				if (normalized.compareTo(fullPath) == 0)
				{
					exist = true;
					break;
				}
			}

			if (!exist)
			{
				item = null;
			}
		}

		// The folder is listed fresh here rather than through albumFiles.
		file = new File(appDir + "/" + ALBUM_DIR);

		if (file.exists() && file.isDirectory())
		{
			albums = file.listFiles();
		}
		else
		{
			albums = null;
		}

		String itemName = normalized.replace('/', SEPARATOR_CHAR);
		String suffix = itemName + THUMB_SUFFIX;

		exist = false;
		fullPath = null;

		if ((albums != null) && (albums.length > 0))
		{
			for (int i = 0; i < albums.length; i++)
			{
				String name = albums[i].getName();

				if (name.endsWith(THUMB_SUFFIX) && (name.compareTo(suffix) == 0))
				{
					exist = true;
					fullPath = albums[i].getAbsolutePath();
					break;
				}
			}
		}

		if (!exist)
		{
			return;
		}

		if (matrix == null)
		{
			matrix = new Matrix();
		}

		matrix.reset();
		matrix.setRotate(angle);

		// Without an in-memory thumbnail, the rotated copy comes from the cache file and listeners
		// are not told. With one, the item's thumbnail is replaced and every listener gets
		// onItemChanged.
		if ((item == null) || (item.thumbnail == null))
		{
			bitmap = BitmapFactory.decodeFile(fullPath, null);
			if (bitmap == null)
			{
				return;
			}
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		else
		{
			bitmap = Bitmap.createBitmap(item.thumbnail, 0, 0, item.thumbnail.getWidth(), item.thumbnail.getHeight(), matrix, true);

			item.thumbnail = bitmap;
			for (int i = 0; (callbacks != null) && (i < callbacks.size()); i++)
			{
				ListenerCursor cursor = (ListenerCursor) callbacks.get(i);
				if (cursor.listener != null)
				{
					cursor.listener.onItemChanged(item);
				}
			}
		}

		if (bitmap != null)
		{
			try
			{

				// The rotated bitmap replaces the cache file, so later loads see the new
				// orientation.
				FileOutputStream out = new FileOutputStream(fullPath);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Public counterpart of addVideoItem: it needs the file to exist as a regular file, reads size
	 * and time from it, has no 65536-byte floor, and matches extensions case-sensitively, so
	 * 'CLIP.MP4' is skipped.
	 */
	public final void addVideoFile(String name, String folder)
	{
		if ((videoListener == null) || (name == null) || (name.trim().length() <= 0) || (folder == null) || (folder.trim().length() <= 0))
		{
			return;
		}

		File file = new File(folder + "/" + name);

		if ((!file.exists()) || (!file.isFile()))
		{
			return;
		}

		boolean matched = false;

		for (int k = 0; k < videoExtensions.size(); k++)
		{
			if (name.endsWith((String) videoExtensions.get(k)))
			{
				matched = true;
				break;
			}
		}

		if (!matched)
		{
			return;
		}

		boolean exist = false;

		for (int i = 0; i < videoItems.size(); i++)
		{
			MediaItem item = (MediaItem) videoItems.get(i);

			if ((item.folder.compareTo(folder) == 0) && (item.fileName.compareTo(name) == 0))
			{
				exist = true;
			}
		}

		if (!exist)
		{
			MediaItem item = new MediaItem(this);

			item.fileName = name;
			item.folder = folder;
			item.size = file.length();
			item.lastModified = file.lastModified();

			videoItems.add(item);
			videoListener.onItemAdded(item);
		}
	}

	/**
	 * Finds the item by its index field, not by its list position, and renames it only if its
	 * current name equals oldFileName; the folder is left alone.
	 */
	public final void renameItem(String oldFileName, String newFileName, int index)
	{
		if ((oldFileName == null) || (oldFileName.trim().length() <= 0) || (newFileName == null) || (newFileName.trim().length() <= 0) || (imageItems == null))
		{
			return;
		}

		for (int k = 0; k < imageItems.size(); k++)
		{
			MediaItem item = (MediaItem) imageItems.get(k);

			if (item.index == index)
			{
				if ((item.fileName != null) && (item.fileName.compareTo(oldFileName) == 0))
				{
					item.fileName = newFileName;
				}

				break;
			}
		}
	}

	/**
	 * With no scanner, one is built and started. Otherwise cancelled and paused are cleared, and
	 * start() runs again only when the scanner's pendingDirs list exists and is empty.
	 */
	public final void startVideoScan()
	{
		if (videoScanner == null)
		{
			videoScanner = new ExternalStorageScanner(this);
			videoScanner.start();
		}
		else
		{
			videoScanner.cancelled = false;
			videoScanner.paused = false;

			if ((videoScanner.pendingDirs != null) && (videoScanner.pendingDirs.size() <= 0))
			{
				videoScanner.start();
			}
		}
	}

	public final void removeItem(int index)
	{
		// Here index is a list position, unlike renameItem, which matches the index field.
		if ((imageItems == null) || (imageItems.size() <= 0) || (index < 0) || (index >= imageItems.size()))
		{
			return;
		}

		// Recycling frees the pixels before the item leaves the list.
		if (((MediaItem) imageItems.get(index)).thumbnail != null)
		{
			((MediaItem) imageItems.get(index)).thumbnail.recycle();
			System.gc();
		}

		MediaItem item = (MediaItem) imageItems.get(index);

		// Listeners are told before removal, so the item is still in imageItems during
		// onItemRemoved.
		for (int i = 0; (callbacks != null) && (i < callbacks.size()); i++)
		{
			ListenerCursor cursor = (ListenerCursor) callbacks.get(i);
			if (cursor.listener != null)
			{
				cursor.listener.onItemRemoved(item);

				if (index == imageItems.size() - 1)
				{
					if (cursor.cursor == index)
					{
						cursor.cursor = (imageItems.size() - 1);
					}
				}
			}
		}

		String path = item.folder + "/" + item.fileName;
		// The Album cache file is deleted too, so adding the same path later regenerates it.
		deleteThumbnailFile(path);

		imageItems.remove(index);
	}

	/**
	 * Removes only the first wrapper holding this exact listener object.
	 */
	public final void removeCallback(ItemListener listener)
	{
		if (listener == null)
		{
			return;
		}

		for (int i = 0; (callbacks != null) && (i < callbacks.size()); i++)
		{
			if (((ListenerCursor) callbacks.get(i)).listener == listener)
			{
				callbacks.remove(i);
				break;
			}
		}
	}

	/**
	 * Audio counterpart of addVideoFile, with the same existence, case-sensitive extension and
	 * duplicate rules.
	 */
	public final void addAudioFile(String name, String folder)
	{
		if ((audioListener == null) || (name == null) || (name.trim().length() <= 0) || (folder == null) || (folder.trim().length() <= 0))
		{
			return;
		}

		File file = new File(folder + "/" + name);

		if ((!file.exists()) || (!file.isFile()))
		{
			return;
		}

		boolean matched = false;

		for (int k = 0; k < audioExtensions.size(); k++)
		{
			if (name.endsWith((String) audioExtensions.get(k)))
			{
				matched = true;
				break;
			}
		}

		if (!matched)
		{
			return;
		}

		boolean exist = false;

		for (int i = 0; i < audioItems.size(); i++)
		{
			MediaItem item = (MediaItem) audioItems.get(i);

			if ((item.folder.compareTo(folder) == 0) && (item.fileName.compareTo(name) == 0))
			{
				exist = true;
			}
		}

		if (!exist)
		{
			MediaItem item = new MediaItem(this);

			item.fileName = name;
			item.folder = folder;
			item.size = file.length();
			item.lastModified = file.lastModified();

			audioItems.add(item);
			audioListener.onScanResult(item);
		}
	}

	/**
	 * Only sets the flag; does nothing before startVideoScan has built a scanner.
	 */
	public final void pauseVideoScan()
	{
		if (videoScanner != null)
		{
			videoScanner.paused = true;
		}
	}

	/**
	 * Appends the image, then tries to produce a thumbnail: listeners get onItemFound with it.
	 * Without one, the item is removed again and listeners get onItemRemoved. pendingCount ends where it started in both cases.
	 */
	public final void addImageFile(String name, String folder)
	{

		// Unlike the other add methods, no extension list is checked here; files that don't
		// decode, or that are too small, are dropped by the thumbnail step below.
		if ((name == null) || (name.trim().length() <= 0) || (folder == null) || (folder.trim().length() <= 0))
		{
			return;
		}

		File file = new File(folder + "/" + name);

		if ((!file.exists()) || (!file.isFile()))
		{
			return;
		}

		if (imageItems == null)
		{
			imageItems = new ArrayList();
		}

		boolean exist = false;

		for (int i = 0; i < imageItems.size(); i++)
		{
			MediaItem item = (MediaItem) imageItems.get(i);

			if ((item.folder.compareTo(folder) == 0) && (item.fileName.compareTo(name) == 0))
			{
				exist = true;
			}
		}

		if (!exist)
		{
			MediaItem item = new MediaItem(this);

			item.fileName = name;
			item.folder = folder;

			if (imageItems.size() <= 0)
			{
				item.index = 0;
			}
			else
			{
				item.index = ((MediaItem) imageItems.get(imageItems.size() - 1)).index + 1;
			}

			imageItems.add(item);
			pendingCount++;

			String path = folder + "/" + name;

			// loadThumbnail runs synchronously here, so this call may decode the source and write
			// a cache file before it returns.
			item.thumbnail = loadThumbnail(path, true);

			if (item.thumbnail != null)
			{
				pendingCount--;

				for (int i = 0; (callbacks != null) && (i < callbacks.size()); i++)
				{
					ListenerCursor cursor = (ListenerCursor) callbacks.get(i);
					if (cursor.listener != null)
					{
						cursor.listener.onItemFound(item);
					}
				}
			}
			else
			{
				pendingCount--;
				// The new item is still last in the list, so removing the last entry takes back
				// exactly this item.
				imageItems.remove(imageItems.size() - 1);
				for (int i = 0; (callbacks != null) && (i < callbacks.size()); i++)
				{
					ListenerCursor cursor = (ListenerCursor) callbacks.get(i);
					if (cursor.listener != null)
					{
						cursor.listener.onItemRemoved(item);
					}
				}
			}
		}
	}

	public final void resumeVideoScan()
	{
		if (videoScanner != null)
		{
			videoScanner.paused = false;
		}
	}

	/**
	 * Same restart rules as startVideoScan, applied to the audio scanner.
	 */
	public final void startAudioScan()
	{
		if (audioScanner == null)
		{
			audioScanner = new FileTreeScanner(this);
			audioScanner.start();
		}
		else
		{
			audioScanner.cancelled = false;
			audioScanner.paused = false;

			if ((audioScanner.pendingDirs != null) && (audioScanner.pendingDirs.size() <= 0))
			{
				audioScanner.start();
			}
		}
	}

	public final void pauseAudioScan()
	{
		if (audioScanner != null)
		{
			audioScanner.paused = true;
		}
	}

	public final void resumeAudioScan()
	{
		if (audioScanner != null)
		{
			audioScanner.paused = false;
		}
	}

	/**
	 * Starts or resumes both the image scanner and the thumbnail loader. An existing one only has
	 * its stop and pause flags cleared, and start() runs again only when its matching pending flag
	 * was set.
	 */
	public final void startImageScan()
	{
		if (imageScanner == null)
		{
			imageScanPending = false;
			imageScanner = new StorageScanner(this);
			imageScanner.start();
		}
		else
		{
			imageScanner.stopRequested = false;
			imageScanner.paused = false;

			if (imageScanPending)
			{
				imageScanPending = false;
				imageScanner.start();
			}
		}

		if (thumbnailLoader == null)
		{
			thumbPending = false;
			thumbnailLoader = new AlbumWorker(this);
			thumbnailLoader.start();
		}
		else
		{
			thumbnailLoader.cancelled = false;
			thumbnailLoader.paused = false;

			if (thumbPending)
			{
				thumbPending = false;
				thumbnailLoader.start();
			}
		}
	}

	/**
	 * Pauses image scanning and thumbnail loading; the video and audio scanners are untouched.
	 */
	public final void pauseAllScans()
	{

		if (imageScanner != null)
		{
			imageScanner.paused = true;
		}

		if (thumbnailLoader != null)
		{
			thumbnailLoader.paused = true;
		}
	}

	public final void resumeAllScans()
	{
		if (imageScanner != null)
		{
			imageScanner.paused = false;
		}

		if (thumbnailLoader != null)
		{
			thumbnailLoader.paused = false;
		}
	}

	/**
	 * Detaches listeners and callbacks, empties the video and audio lists, and cancels those
	 * scanners so that the next start builds new ones. imageItems and thumbnailLoader are kept,
	 * and imageScanner stays referenced with stopRequested set, so a later startImageScan takes
	 * its restart branch.
	 */
	public final void release()
	{

		videoListener = null;
		audioListener = null;

		callbacks = null;
		if (videoItems != null)
		{
			videoItems.clear();
		}
		if (audioItems != null)
		{
			audioItems.clear();
		}

		if (videoScanner != null)
		{
			videoScanner.cancelled = true;
			videoScanner = null;
		}

		if (audioScanner != null)
		{
			audioScanner.cancelled = true;
			audioScanner = null;
		}

		if (imageScanner != null)
		{
			imageScanner.stopRequested = true;
		}

		imageScanPending = false;
		thumbPending = false;
	}
}
