/*
 * Runs a file-manager page: a path bar above a list of folder entries that a shared search service
 * fills one result at a time, with menus, a folder picker and a zip view layered on a horizontally
 * scrolling root view. Listing results come in through onResult. Change notices from the notifier
 * registered in initViews come in through onPair, onTriple and onKeyValue, and each one patches
 * the list in place. Copy, move and delete run on a FileOpThread around the shared pendingPaths,
 * pasteTargetPath and mode flags. That work reports progress, overwrite questions and errors to
 * messageHandler as Bundles with a type and a content entry. setIcons and activate must come
 * before initViews, which reads their fields.
 */
package com.vellatro.a.shortcut;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.vellatro.androidmanager.R;
import com.vellatro.androidmanager.ui.AndroidManagerShareActivity;
import com.vellatro.filebrowser.FileBrowserView;
import com.vellatro.a.search.FileSearch;
import com.vellatro.a.search.ResultListener;
import com.vellatro.a.search.SearchResult;
import com.vellatro.a.search.SearchType;
import com.vellatro.uicontrol.EditBar;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.SAListViewStyle;
import com.vellatro.uicontrol.TitleBar;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.DisplayHelper;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.MimeUtils;
import com.vellatro.utility.ScrollType;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.StringPairListener;
import com.vellatro.utility.ThumbnailManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public final class FileBrowserPage implements ResultListener, StringPairListener {
	
	private final long GIGABYTE = 1024l * 1024l * 1024l;
	private final long MEGABYTE = 1024 * 1024;
	private final long KILOBYTE = 1024;
	/**
	 * Chunk size for file copies. Files no longer than this are read in one array sized to the
	 * file.
	 */
	private final int BUFFER_SIZE = 4096;
	
	/**
	 * Used for resources, views, toasts and broadcasts. It is the root context when one is given,
	 * otherwise the page's own context.
	 */
	Context appContext;  
	
	/**
	 * Folder being listed. It starts at "/", and setCurrentPath only replaces it with an existing
	 * folder. Back navigation in handleKeyEvent also moves it up.
	 */
	String currentPath;
	
	DisplayMetrics metrics;
	/**
	 * Holds the path bar, the content view, the optional search bar and the overlays (folder
	 * picker, zip view, open-as menu).
	 */
	SMITViewManager rootView;
	/**
	 * Switches between its children by id. handleKeyEvent swallows the back key while this is on
	 * any id other than 0.
	 */
	SMITViewManager contentView;
	Bitmap titleIcon;
	PopUpMenu contextMenu;
	SAListViewStyle pendingItem;
	SAListView fileList;
	SAListView searchResultList;
	PopUpMenu openAsMenu;
	
	/**
	 * Created lazily by createActionMenu, and checked for null before each use in handleKeyEvent.
	 */
	ZipManagerView zipView;
	FileBrowserView folderPicker;
	EditBar pathBar;
	TitleBar searchBar;
	
	Bitmap iconTitleBackground;
	Bitmap iconMenuBackground;
	Bitmap iconFolder;
	Bitmap iconFile;
	Bitmap iconVideo;
	Bitmap iconAudio;
	Bitmap iconImage;
	Bitmap iconFocus;
	Bitmap iconPressed;
	Bitmap iconSelected;
	Bitmap iconUnselected;
	Bitmap iconMenuPressed;
	
	/**
	 * Read only in initViews, where it sets the transparent background of both view managers.
	 * activate therefore has effect only before initViews.
	 */
	private boolean active;
	/**
	 * Set true by onResume and false by onPause or clearNavigating. onResume reloads only while it
	 * is false, so repeated resumes without a pause do no extra work.
	 */
	boolean navigating;
	/**
	 * While true, back leaves select mode instead of moving up a folder, and the menu key is
	 * swallowed.
	 */
	boolean selectMode;
	/**
	 * At most one of copyMode, cutMode and deleteMode is set by setPendingPaths and startDelete.
	 * Each of those methods clears the others.
	 */
	boolean copyMode;
	boolean cutMode;
	boolean deleteMode;
	boolean searchMode;
	
	/**
	 * Raw list of path strings waiting for a paste or delete. setPendingPaths and startDelete
	 * store the caller's list itself, and copyFiles and deleteFiles consume such lists from the
	 * front.
	 */
	ArrayList pendingPaths;
	
	/**
	 * Folder the current paste writes into. It is set by pasteInto only after the folder is
	 * checked to exist.
	 */
	String pasteTargetPath;
	
	String selectedPath;
	String extraPath;
	/**
	 * Path the open-as menu was last shown for.
	 */
	String popupPath;
	
	/**
	 * Shared change notifier. The page registers as its listener in initViews and unregisters in
	 * release.
	 */
	DisplayHelper fileNotifier;
	FileSearch fileSearch;
  
	ShortcutStore shortcutManager;
	
	/**
	 * Row where onResult inserts the next folder. It is reset to 0 whenever a new listing starts,
	 * so folders collect at the top.
	 */
	int listIndex;
	int updateIndex;
	
	/**
	 * Fetched from the shared ThumbnailManager on the first image result.
	 */
	private ThumbnailManager thumbnailCache;

	/**
	 * Filled by setIcons one position after its parameter of the same number: titleIcon1 gets the
	 * second argument, and so on up to titleIcon7.
	 */
	Bitmap titleIcon1;
	Bitmap titleIcon2;
	private Bitmap titleIcon3;
	Bitmap titleIcon4;
	Bitmap titleIcon5;
	private Bitmap titleIcon6;
	private Bitmap titleIcon7;
	Bitmap contentIcon1;
	
	/**
	 * Created in initViews. pasteInto and startDelete set its title and cancel button for each
	 * run.
	 */
	ProgressDialog progressDialog;
	/**
	 * Non-null while a copy, move or delete is running, which blocks a second start. Its cancelled
	 * and awaitingAnswer fields steer the loops in copyFiles and deleteFiles. clearTask sets it
	 * back to null.
	 */
	FileOpThread fileTask;
	private Bitmap pendingBitmap;

	/**
	 * The message Bundles use literal keys equal to these values, so changing one here does not
	 * change what is sent.
	 */
	private final String EXTRA_TYPE = "filemgr_type";
	private final String EXTRA_CONTENT = "filemgr_content";
	private final String EXTRA_NOTE = "filemgr_note";
	
	/**
	 * Type codes stored under the type key of each Bundle sent to messageHandler. Progress,
	 * question and error messages all carry a name or path as content.
	 */
	private final int MSG_PROGRESS = 1001;
	private final int MSG_ASK_FILE = 1002;
	private final int MSG_ASK_FOLDER = 1003;
	private final int MSG_ERROR = 1004;
	private final int MSG_DONE = 1005;
	private final int MSG_REFRESH = 1006;
	
	/**
	 * Read by copyFiles after a file-exists question. While true, no further file question is
	 * sent, and existing files are written over when the source is in another folder.
	 */
	boolean overwriteAll = false;
	/**
	 * The folder counterpart of overwriteAll. While true, an existing destination folder is merged
	 * into without asking.
	 */
	boolean overwriteAllFolders = false;
	
	/**
	 * Receives every progress, question and error message posted by copyFiles and deleteFiles. It
	 * is built with this page.
	 */
	Handler messageHandler = new OperationMessageHandler(this);
	
	/**
	 * Only sets up the root view, the display metrics and the start path "/". Icons come from
	 * setIcons and child views from initViews.
	 */
	public FileBrowserPage(Context context, Context rootContext) {
		appContext = rootContext;
		if (appContext == null) {
			appContext = context;
		}
		metrics = appContext.getResources().getDisplayMetrics();
		rootView = new SMITViewManager(appContext);
		rootView.setScrollType(ScrollType.HORIZONTALSCROLL);
		currentPath = "/";
	}
	
	/**
	 * Lets the next onResume reload the listing and resume the search.
	 */
	static void clearNavigating(FileBrowserPage page) {
		page.navigating = false;
	}
	
	/**
	 * Builds the zip view on the first call only and adds its overlay to the root view; later
	 * calls return at once. It copies the icon fields as they are at that moment, so setIcons must
	 * already have run.
	 */
	static void createActionMenu(FileBrowserPage page) {
		if (page.zipView == null) {
			page.zipView = new ZipManagerView(page.appContext);
			page.zipView.setIcons(page.iconMenuBackground, page.iconMenuPressed, page.iconTitleBackground, page.titleIcon1, page.titleIcon2, page.iconFocus, page.iconPressed, page.iconFolder, page.iconFile, page.iconSelected, page.iconUnselected);
			page.zipView.setTitles(page.appContext.getResources().getString(R.string.title_back),
					page.appContext.getResources().getString(R.string.exit),
					page.appContext.getResources().getString(R.string.unzip_select_file),
					page.appContext.getResources().getString(R.string.unzip_all_file),
					page.appContext.getResources().getString(R.string.delete_focus_item));
			page.zipView.buildViews();
			page.rootView.addChild(page.zipView.getOverlayView(), null, Alignment.ALIGNMATCHPARENT, true);
			page.zipView.setProgressListener(new PathPickListener(page));
			page.zipView.setOverwriteListener(new OwnerRenameListener(page));
		}
	}
	
	/**
	 * Starts a copy or move of pendingPaths into the given folder on a background FileOpThread.
	 * Only one task runs at a time: while fileTask is set, a second paste is ignored and the
	 * pending state is kept. A blank path, a missing folder or a path that is not a folder clears
	 * the pending paths, the target and both copy and cut flags, so the next paste starts clean.
	 */
	static void pasteInto(FileBrowserPage page, String path) {
		String title = null;
		if (path != null && path.trim().length() > 0) {
			File target = new File(path);
			if (target.exists() && target.isDirectory()) {
				// The target is recorded even when a task is already running; in that case nothing
				// else happens.
				page.pasteTargetPath = path;
				if (page.fileTask == null) {
					page.progressDialog.setButton(-2, page.appContext.getResources().getString(R.string.cancel), new TaskStopOnClickListener(page));
					if (page.copyMode) {
						title = page.appContext.getResources().getString(R.string.menu_item_copy_file);
					} else if (page.cutMode) {
						title = page.appContext.getResources().getString(R.string.menu_item_cut_file);
					}
					// With neither copyMode nor cutMode set, the dialog title is null.
					page.progressDialog.setTitle(title);
					page.progressDialog.show();
					page.progressDialog.onStart();
					page.fileTask = new FileOpThread(page, (byte) 0);
					// The thread is started only after the dialog, the target and the task field
					// are in place.
					page.fileTask.start();
				}
			} else {
				page.pendingPaths = null;
				page.pasteTargetPath = null;
				page.copyMode = false;
				page.cutMode = false;
			}
		} else {
			page.pendingPaths = null;
			page.pasteTargetPath = null;
			page.copyMode = false;
			page.cutMode = false;
		}
	}
	
	/**
	 * Shows the open-as menu for a path, or does nothing for a blank path. It is built on first
	 * use with four fixed entries, plus a fifth playlist entry when the file's MIME type starts
	 * with audio/. Later calls add or drop that fifth entry, so the item count is 5 only for audio
	 * files.
	 */
	static void showOpenAsMenu(FileBrowserPage page, String path, Rect rect) {
		if (path != null && path.trim().length() > 0) {
			page.popupPath = path;
			if (page.openAsMenu == null) {
				page.openAsMenu = new PopUpMenu(page.appContext);
				page.openAsMenu.setBackgroundBitmap(page.titleIcon4);
				page.openAsMenu.setHighlightAndDividerBitmaps(page.titleIcon5, page.iconFocus);
				// Each item is 140 by 40 dp, with text inset 8 dp on the left and ending 2 dp
				// before the right edge.
				Rect itemRect = new Rect(0, 0, (int) (140.0F * page.metrics.density), (int) (40.0F * page.metrics.density));
				Rect textRect = new Rect((int) (8.0F * page.metrics.density), 0, (int) (138.0F * page.metrics.density), (int) (40.0F * page.metrics.density));
				page.openAsMenu.setLayoutRects(null, itemRect, textRect);
				page.openAsMenu.setDividerWidth(1);
				// Five visible items equals the largest item count, so the audio menu shows
				// without scrolling.
				page.openAsMenu.setMaxVisibleItems(5);
				page.openAsMenu.addItem(page.appContext.getResources().getString(R.string.menu_item_openas_video));
				page.openAsMenu.addItem(page.appContext.getResources().getString(R.string.menu_item_openas_audio));
				page.openAsMenu.addItem(page.appContext.getResources().getString(R.string.menu_item_openas_image));
				page.openAsMenu.addItem(page.appContext.getResources().getString(R.string.menu_item_openas_other));
				if (MimeUtils.getMimeType(new File(path)).startsWith("audio/")) {
					page.openAsMenu.addItem(page.appContext.getResources().getString(R.string.add_to_playing_list));
				}
				page.rootView.addItem(page.openAsMenu);
				// Laid out to the root view's bounds once, at creation.
				page.openAsMenu.layout(page.rootView.getLeft(), page.rootView.getTop(), page.rootView.getRight(), page.rootView.getBottom());
				page.openAsMenu.setItemClickListener(new OpenFileListener(page));
			} else if (MimeUtils.getMimeType(new File(path)).startsWith("audio/")) {
				// audio files get the extra "add to playing list" entry
				if (page.openAsMenu.getItemCount() < 5) {
					page.openAsMenu.addItem(page.appContext.getResources().getString(R.string.add_to_playing_list));
				}
			} else if (page.openAsMenu.getItemCount() == 5) {
				page.openAsMenu.removeLastItem();
			}
			// With a row rect, the menu opens under the path bar at the row's vertical centre. It
			// is shifted up so its bottom never passes the content area's bottom. The search bar
			// height is passed as an extra offset only while that bar is visible.
			if (rect != null) {
				int y = page.pathBar.getHeight();
				if (rect.centerY() > 0) {
					y += rect.centerY();
				}
				// Example: with a 50 px path bar, a row centred at 700, a menu 200 high and the
				// content bottom at 800, y is 750. Since 950 > 800, the top is pulled up to 600.
				int top = page.openAsMenu.getMenuHeight() + y > page.contentView.getBottom() ? page.contentView.getBottom() - page.openAsMenu.getMenuHeight() : y;
				int offset = page.searchBar != null && page.searchBar.getVisibility() == View.VISIBLE ? page.searchBar.getHeight() : 0;
				// x centres the menu across the row's width.
				page.openAsMenu.showAt((rect.width() - page.openAsMenu.getMenuWidth()) / 2, top, offset);
			} else {
				// Without a row rect, the menu is centred in the whole root view.
				page.openAsMenu.showAt((page.rootView.getWidth() - page.openAsMenu.getMenuWidth()) / 2, (page.rootView.getHeight() - page.openAsMenu.getMenuHeight()) / 2, 0);
			}
		}
	}
	
	/**
	 * Saves an in-app shortcut in the shared ShortcutStore, typed by folder or by the file's MIME
	 * prefix, then toasts success or failure. A path that does not exist gets no toast at all. An
	 * entry that is neither a file nor a folder gets the failure toast.
	 */
	static void addShortcut(FileBrowserPage page, String name, String parent) {
		page.shortcutManager = ShortcutStore.getInstance();
		// Example: parent "/sdcard" and name "a.mp3" give "/sdcard/a.mp3", which is stored as
		// EAudio when its MIME type starts with audio/.
		String fullPath = parent + "/" + name;
		File file = new File(fullPath);
		if (file.exists()) {
			boolean added;
			if (file.isDirectory()) {
				added = page.shortcutManager.addShortcut(FileType.EFolder, name, fullPath);
			} else if (file.isFile()) {
				String mimeType = MimeUtils.getMimeType(file);
				added = mimeType.startsWith("video/") ? page.shortcutManager.addShortcut(FileType.EVideo, name, fullPath)
						: mimeType.startsWith("audio/") ? page.shortcutManager.addShortcut(FileType.EAudio, name, fullPath)
						: mimeType.startsWith("image/") ? page.shortcutManager.addShortcut(FileType.EImae, name, fullPath)
						: page.shortcutManager.addShortcut(FileType.EFile, name, fullPath);
			} else {
				added = false;
			}
			if (added) {
				Toast.makeText(page.appContext, page.appContext.getResources().getString(R.string.create_apphome_shortcut_success), 0).show();
			} else {
				Toast.makeText(page.appContext, page.appContext.getResources().getString(R.string.create_apphome_shortcut_fail), 0).show();
			}
		}
	}
	
	/**
	 * Records the paths for a later paste. cut selects move, otherwise copy, and clears the other
	 * mode. A null or empty list leaves the current state untouched. Delete mode is always
	 * cleared, since copy or cut and delete exclude each other.
	 */
	static void setPendingPaths(FileBrowserPage page, ArrayList paths, boolean cut) {
		if (paths != null && paths.size() > 0) {
			page.pendingPaths = paths;
			page.cutMode = cut;
			page.copyMode = !cut;
			page.deleteMode = false;
		}
	}
	
	/**
	 * Deletes every path in the list and empties it as it goes, taking the head each time. The
	 * caller's list is therefore consumed. A progress message with the file path is posted before
	 * each removal. Setting fileTask.cancelled stops the walk early. The result is always false.
	 */
	static boolean deleteFiles(FileBrowserPage page, ArrayList paths) {
		// Blank entries are dropped without any message.
		while (paths != null && paths.size() > 0) {
			String path = (String) paths.get(0);
			paths.remove(0);
			if (path != null && path.trim().length() > 0) {
				File file = new File(path);
				if (file.exists()) {
					if (file.isFile()) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						// The progress message goes out before the delete, so the dialog names the
						// file even if the delete fails.
						bundle.putInt("filemgr_type", MSG_PROGRESS_VALUE);
						bundle.putString("filemgr_content", file.getAbsolutePath());
						message.setData(bundle);
						page.messageHandler.sendMessage(message);
						String name = file.getName();
						String parent = file.getParent();
						// The name and parent are taken before the delete, and the notice is sent
						// only when the delete succeeds.
						if (file.delete() && page.fileNotifier != null) {
							page.fileNotifier.notifyChange(name, parent, false, true);
						}
						continue;
					}
					if (file.isDirectory()) {
						File[] children = file.listFiles();
						if (children != null && children.length > 0) {
							// files are deleted right away, folders are queued and emptied depth first
							ArrayList pending = new ArrayList<>();
							for (int i = 0; i < children.length; i++) {
								if (page.fileTask != null && page.fileTask.cancelled) {
									return false;
								}
								File child = children[i];
								if (child.isFile()) {
									Message message = new Message();
									Bundle bundle = new Bundle();
									bundle.putInt("filemgr_type", MSG_PROGRESS_VALUE);
									bundle.putString("filemgr_content", child.getAbsolutePath());
									message.setData(bundle);
									page.messageHandler.sendMessage(message);
									child.delete();
									if (page.fileNotifier != null) {
										page.fileNotifier.notifyChange(child.getName(), child.getParent(), false, true);
									}
								} else {
									pending.add(child);
								}
							}
							// Pending acts as a stack: subfolders found below are pushed onto its
							// front, so the deepest folders are emptied first.
							if (pending.size() > 0) {
								while (pending.size() > 0) {
									if (page.fileTask != null && page.fileTask.cancelled) {
										return false;
									}
									File entry = (File) pending.get(0);
									if (entry.isFile()) {
										Message message = new Message();
										Bundle bundle = new Bundle();
										bundle.putInt("filemgr_type", MSG_PROGRESS_VALUE);
										bundle.putString("filemgr_content", entry.getAbsolutePath());
										message.setData(bundle);
										page.messageHandler.sendMessage(message);
										entry.delete();
										pending.remove(0);
										if (page.fileNotifier != null) {
											page.fileNotifier.notifyChange(entry.getName(), entry.getParent(), false, true);
										}
										continue;
									}
									// A folder that still has children deletes its files, pushes
									// its subfolders ahead of itself and stays at the head, so it
									// is visited again later. Example: with a/b/c, pending goes
									// from [b] to [c, b]. Then c is deleted, leaving [b], and b,
									// now empty, is deleted next.
									if (entry.isDirectory()) {
										File[] entryChildren = entry.listFiles();
										if (entryChildren != null && entryChildren.length > 0) {
											// Cancellation is checked once per pending entry, not
											// for each child in this inner loop.
											for (int i = 0; i < entryChildren.length; i++) {
												File child = entryChildren[i];
												if (child.isFile()) {
													Message message = new Message();
													Bundle bundle = new Bundle();
													bundle.putInt("filemgr_type", MSG_PROGRESS_VALUE);
													bundle.putString("filemgr_content", child.getAbsolutePath());
													message.setData(bundle);
													page.messageHandler.sendMessage(message);
													child.delete();
													if (page.fileNotifier != null) {
														page.fileNotifier.notifyChange(child.getName(), child.getParent(), false, true);
													}
												} else {
													pending.add(0, child);
												}
											}
											// Leaves the folder at the head so it is visited again
											// after its subfolders.
											continue;
										}
										// Reached when the entry lists no children or cannot be
										// listed. It is deleted, and then removed from pending
										// whatever the delete result.
										Message message = new Message();
										Bundle bundle = new Bundle();
										bundle.putInt("filemgr_type", MSG_PROGRESS_VALUE);
										bundle.putString("filemgr_content", entry.getAbsolutePath());
										message.setData(bundle);
										page.messageHandler.sendMessage(message);
										entry.delete();
										if (page.fileNotifier != null) {
											page.fileNotifier.notifyChange(entry.getName(), entry.getParent(), false, true);
										}
										pending.remove(0);
									}
								}
							}
							// The top folder goes only if it now lists empty. Here the progress
							// message follows the successful delete.
							File[] remaining = file.listFiles();
							if (remaining != null && remaining.length <= 0 && file.delete()) {
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putInt("filemgr_type", MSG_PROGRESS_VALUE);
								bundle.putString("filemgr_content", file.getAbsolutePath());
								message.setData(bundle);
								page.messageHandler.sendMessage(message);
								if (page.fileNotifier != null) {
									page.fileNotifier.notifyChange(file.getName(), file.getParent(), false, true);
								}
							}
							continue;
						}
						// A top-level folder with no children, or one that cannot be listed, is
						// deleted directly.
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("filemgr_type", MSG_PROGRESS_VALUE);
						bundle.putString("filemgr_content", file.getAbsolutePath());
						message.setData(bundle);
						page.messageHandler.sendMessage(message);
						String name = file.getName();
						String parent = file.getParent();
						if (file.delete() && page.fileNotifier != null) {
							page.fileNotifier.notifyChange(name, parent, false, true);
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Copy of MSG_PROGRESS for the static deleteFiles, which cannot read the instance constant.
	 */
	private static final int MSG_PROGRESS_VALUE = 1001;
	
	/**
	 * Static entry to copyFiles for code that holds only the page reference.
	 */
	static boolean copyPaths(FileBrowserPage page, ArrayList paths, String targetDir, boolean move) {
		return page.copyFiles(paths, targetDir, move);
	}
	
	/**
	 * Copies or moves each path into targetDir, consuming the list from the front. Sources that
	 * are missing, unreadable, or aimed at a missing or read-only target are skipped silently. A
	 * file that already exists in the target causes a question to the UI thread unless "overwrite
	 * all" was chosen. Folders are copied recursively, one child at a time. Any exception on one
	 * entry is printed and the loop moves on to the next entry. A cancel through fileTask.cancelled
	 * returns false; a finished pass returns true.
	 */
	private boolean copyFiles(ArrayList paths, String targetDir, boolean move) {
		while (paths != null && paths.size() > 0) {
			String path = (String) paths.get(0);
			paths.remove(0);
			if (path.trim().length() > 0 && targetDir != null && targetDir.trim().length() > 0) {
				File source = new File(path);
				File target = new File(targetDir);
				if (source.exists() && source.canRead() && target.exists() && target.isDirectory() && target.canWrite()) {
					try {
						Message progress = new Message();
						Bundle progressData = new Bundle();
						progressData.putInt("filemgr_type", MSG_PROGRESS);
						// Progress for a copy carries only the entry's name, while deletes send
						// the absolute path.
						progressData.putString("filemgr_content", source.getName());
						progress.setData(progressData);
						this.messageHandler.sendMessage(progress);
						if (source.isFile()) {
							FileInputStream input = new FileInputStream(source);
							// The destination keeps the source's name directly under targetDir.
							File dest = new File(targetDir + "/" + source.getName());
							if (dest.exists()) {
								// The worker raises awaitingAnswer and asks the UI thread through the
								// handler. It then spins until the dialog answer clears the flag
								// elsewhere and sets overwriteAll.
								if (!this.overwriteAll) {
									this.fileTask.awaitingAnswer = true;
									Message question = new Message();
									Bundle questionData = new Bundle();
									questionData.putInt("filemgr_type", MSG_ASK_FILE);
									questionData.putString("filemgr_content", source.getName());
									question.setData(questionData);
									this.messageHandler.sendMessage(question);
								}
								
								// wait until the user answered the overwrite question
								while (this.fileTask.awaitingAnswer) {
								}
								
								// A declined overwrite leaves the source untouched, even for a
								// move.
								if (!this.overwriteAll) {
									input.close();
									continue;
								}
								// When source and destination share a parent folder, the overwrite
								// does nothing: the file is neither rewritten nor, on a move,
								// deleted.
								if (dest.getParent().compareTo(source.getParent()) != 0) {
									FileOutputStream output = new FileOutputStream(dest);
									long length = source.length();
									if (length > BUFFER_SIZE) {
										for (long offset = 0L; offset < length; offset += BUFFER_SIZE) {
											if (this.fileTask != null && this.fileTask.cancelled) {
												output.flush();
												output.close();
												input.close();
												return false;
											}
											byte[] buffer = new byte[BUFFER_SIZE];
											input.read(buffer);
											output.write(buffer);
											output.flush();
											// copy the remaining tail that is shorter than a full buffer
											long next = offset + BUFFER_SIZE;
											// Example: a file of 10000 bytes writes 4096 at offset
											// 0. At offset 4096 it writes to 8192, and since 8192
											// + 4096 > 10000, the last 1808 bytes are read and the
											// loop ends.
											if (next + BUFFER_SIZE > length) {
												byte[] rest = new byte[(int) (length - next)];
												input.read(rest);
												output.write(rest);
												output.flush();
												break;
											}
										}
									} else {
										// Files of up to 4096 bytes, including empty ones, are
										// copied in a single read and write.
										byte[] buffer = new byte[(int) length];
										input.read(buffer);
										output.write(buffer);
										output.flush();
									}
									output.close();
									input.close();
									// No creation notice is sent here because the destination
									// already existed; only the source's removal is reported.
									if (move) {
										source.delete();
										if (this.fileNotifier != null) {
											this.fileNotifier.notifyChange(source.getName(), source.getParent(), false, true);
										}
									}
								}
								continue;
							}
							// createNewFile returns false when the name is taken in the meantime
							// or cannot be created. The entry is then reported as an error and
							// skipped.
							if (!dest.createNewFile()) {
								input.close();
								Message error = new Message();
								Bundle errorData = new Bundle();
								errorData.putInt("filemgr_type", MSG_ERROR);
								errorData.putString("filemgr_content", source.getAbsolutePath());
								error.setData(errorData);
								this.messageHandler.sendMessage(error);
								continue;
							}
							FileOutputStream output = new FileOutputStream(dest);
							long length = source.length();
							// Same chunked copy as the overwrite branch, with the same cancel
							// check before each chunk.
							if (length > BUFFER_SIZE) {
								for (long offset = 0L; offset < length; offset += BUFFER_SIZE) {
									if (this.fileTask != null && this.fileTask.cancelled) {
										output.flush();
										output.close();
										input.close();
										return false;
									}
									byte[] buffer = new byte[BUFFER_SIZE];
									input.read(buffer);
									output.write(buffer);
									output.flush();
									// copy the remaining tail that is shorter than a full buffer
									long next = offset + BUFFER_SIZE;
									if (next + BUFFER_SIZE > length) {
										byte[] rest = new byte[(int) (length - next)];
										input.read(rest);
										output.write(rest);
										output.flush();
										break;
									}
								}
							} else {
								byte[] buffer = new byte[(int) length];
								input.read(buffer);
								output.write(buffer);
								output.flush();
							}
							output.close();
							input.close();
							if (this.fileNotifier != null) {
								// A creation notice uses the flags true, false and a removal uses
								// false, true, the same pattern as deleteFiles.
								this.fileNotifier.notifyChange(dest.getName(), dest.getParent(), true, false);
							}
							if (move) {
								source.delete();
								if (this.fileNotifier != null) {
									this.fileNotifier.notifyChange(source.getName(), source.getParent(), false, true);
								}
							}
							continue;
						}
						if (source.isDirectory()) {
							// A folder cannot be pasted into itself or into one of its subfolders.
							if ((target.getCanonicalPath() + "/").startsWith(source.getCanonicalPath() + "/")) {
								Message error = new Message();
								Bundle errorData = new Bundle();
								errorData.putInt("filemgr_type", MSG_ERROR);
								errorData.putString("filemgr_content", source.getAbsolutePath());
								error.setData(errorData);
								this.messageHandler.sendMessage(error);
								continue;
							}
							File dest = new File(targetDir + "/" + source.getName());
							if (dest.exists()) {
								if (!this.overwriteAllFolders) {
									this.fileTask.awaitingAnswer = true;
									Message question = new Message();
									Bundle questionData = new Bundle();
									questionData.putInt("filemgr_type", MSG_ASK_FOLDER);
									questionData.putString("filemgr_content", source.getName());
									question.setData(questionData);
									this.messageHandler.sendMessage(question);
								}
								
								// The wait and the merge run only while a task exists.
								if (this.fileTask != null) {
									// wait until the user answered the overwrite question
									while (this.fileTask.awaitingAnswer) {
									}
									
									// The merge runs only when folder overwrites are accepted and
									// the folders differ. A declined or same-parent folder falls
									// through and is skipped.
									if (this.overwriteAllFolders && dest.getParent().compareTo(source.getParent()) != 0) {
										File[] children = source.listFiles();
										if (children != null && children.length > 0) {
											// Each child goes through a one-element list, which
											// the recursive call consumes, so children are copied
											// one at a time into the destination folder.
											ArrayList childPaths = new ArrayList<>();
											for (int i = 0; i < children.length; i++) {
												if (this.fileTask != null && this.fileTask.cancelled) {
													return false;
												}
												childPaths.add(children[i].getAbsolutePath());
												boolean copied = this.copyFiles(childPaths, dest.getPath(), move);
												if (childPaths.size() > 0) {
													childPaths.remove(0);
												}
												// With move, a child that was moved is gone from the
												// source; one that was declined or failed is kept.
												// The source folder itself goes only once it lists
												// empty; otherwise the folder is kept.
												if (copied && move && !children[i].exists()) {
													children[i].delete();
													if (this.fileNotifier != null) {
														this.fileNotifier.notifyChange(children[i].getName(), children[i].getParent(), false, true);
													}
												}
											}
											if (move) {
												File[] remaining = source.listFiles();
												if (remaining != null && remaining.length > 0) {
													// On a move, a source folder that still holds
													// anything is kept, and no removal notice is sent.
													continue;
												}
												source.delete();
												if (this.fileNotifier != null) {
													this.fileNotifier.notifyChange(source.getName(), source.getParent(), false, true);
												}
											}
											continue;
										}
										// A source that listed no children is removed on a move
										// with File.delete, which removes only an empty folder.
										if (move) {
											source.delete();
										}
									}
								}
								continue;
							}
							// A fresh destination folder is reported as created before its
							// children are copied into it recursively.
							if (dest.mkdir()) {
								if (this.fileNotifier != null) {
									this.fileNotifier.notifyChange(dest.getName(), dest.getParent(), true, false);
								}
								File[] children = source.listFiles();
								if (children != null && children.length > 0) {
									ArrayList childPaths = new ArrayList<>();
									for (int i = 0; i < children.length; i++) {
										if (this.fileTask != null && this.fileTask.cancelled) {
											return false;
										}
										childPaths.add(children[i].getAbsolutePath());
										boolean copied = this.copyFiles(childPaths, dest.getPath(), move);
										if (childPaths.size() > 0) {
											childPaths.remove(0);
										}
										if (copied && move && !children[i].exists()) {
											children[i].delete();
											if (this.fileNotifier != null) {
												this.fileNotifier.notifyChange(children[i].getName(), children[i].getParent(), false, true);
											}
										}
									}
									if (move) {
										File[] remaining = source.listFiles();
										if (remaining != null && remaining.length > 0) {
											continue;
										}
										source.delete();
										if (this.fileNotifier != null) {
											this.fileNotifier.notifyChange(source.getName(), source.getParent(), false, true);
										}
									}
									continue;
								}
								if (move) {
									source.delete();
								}
								continue;
							}
							// mkdir failed, so the folder is reported as an error and its contents
							// are not copied.
							Message error = new Message();
							Bundle errorData = new Bundle();
							errorData.putInt("filemgr_type", MSG_ERROR);
							errorData.putString("filemgr_content", source.getAbsolutePath());
							error.setData(errorData);
							this.messageHandler.sendMessage(error);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Formats a byte count with units in 1024 steps: G, M, K. An exact multiple gets ".00", for
	 * example 2147483648 gives "2.00G". The fraction digits are the remainder in hundredths of
	 * the unit. Negative sizes return null.
	 */
	static String formatSize(long size) {
		String text = null;
		if (size >= 0) {
			// The whole-unit count is taken as an int, which holds any realistic size in
			// gigabytes.
			int gigabytes = ((int) (size / 1073741824L));
			if (gigabytes > 0) {
				String whole = String.valueOf(gigabytes);
				// Example: 1610612736 leaves a rest of 536870912. 536870912 × 100 / 1073741824 is
				// 50, which gives "1.50G".
				long rest = size % 1073741824L;
				if (rest <= 0) {
					text = (whole + ".00G");
				}
				else {
					// The fraction is the leftover in hundredths of a gigabyte.
					text = (whole + "." + String.format("%02dG", new Object[] {Long.valueOf(rest * 100 / 1073741824L)}));
				}
			}
			else if ((((int) (size / 1048576L))) > 0) {
				text = String.valueOf((((int) (size / 1048576L))));
				long rest = size % 1048576L;
				if (rest <= 0) {
					text = (text + ".00M");
				}
				else {
					// The digits are truncated, not rounded: 1048576 + 10485 bytes gives 1048500 /
					// 1048576 = 0 hundredths, so "1.00M".
					text = (text + "." + String.format("%02dM", new Object[] {Long.valueOf(rest * 100 / 1048576L)}));
				}
			}
			else {
				int kilobytes = ((int) (size / 1024L));
				long rest = size % 1024L;
				if (kilobytes > 0) {
					String whole = String.valueOf(kilobytes);
					if (rest <= 0) {
						text = (whole + ".00K");
					}
					else {
						// Example: 1536 bytes gives 1 with a rest of 512. 51200 / 1024 is 50,
						// which gives "1.50K".
						text = (whole + "." + String.format("%02dK", new Object[] {Long.valueOf(rest * 100 / 1024L)}));
					}
				}
				else {
					// Under 1024 bytes, the hundredths of a kilobyte follow "0.".
					text = "0." + String.format("%02dK", new Object[] {Long.valueOf(rest * 100 / 1024L)});
				}
			}
		}
		
		return text;
	}
	
	/**
	 * Broadcasts the launcher's install-shortcut action for a home-screen shortcut that views
	 * parent/name, as a file Uri, in AndroidManagerShareActivity. The icon follows the same folder
	 * or MIME-prefix split as addShortcut. A path that is neither file nor folder is sent with no
	 * icon extra.
	 */
	static void installShortcut(FileBrowserPage page, String name, String parent) {
		Intent intent = new Intent(page.appContext, AndroidManagerShareActivity.class);
		intent.addFlags(268435456);
		intent.addFlags(67108864);
		intent.setAction("android.intent.action.VIEW");
		File file = new File(parent + "/" + name);
		intent.setData(Uri.fromFile(file));
		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
		shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", name);
		if (file.isDirectory()) {
			shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
					Intent.ShortcutIconResource.fromContext(page.appContext, R.drawable.shortcut_folder));
		} else if (file.isFile()) {
			String mimeType = MimeUtils.getMimeType(file);
			if (mimeType.startsWith("video/")) {
				shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
						Intent.ShortcutIconResource.fromContext(page.appContext, R.drawable.shortcut_movie));
			} else if (mimeType.startsWith("audio/")) {
				shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
						Intent.ShortcutIconResource.fromContext(page.appContext, R.drawable.shortcut_music));
			} else if (mimeType.startsWith("image/")) {
				shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
						Intent.ShortcutIconResource.fromContext(page.appContext, R.drawable.shortcut_photo));
			} else {
				shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
						Intent.ShortcutIconResource.fromContext(page.appContext, R.drawable.shortcut_file));
			}
		}
		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		page.appContext.sendBroadcast(shortcutIntent);
	}
	
	/**
	 * Starts a background delete of paths. Nothing changes when the list is null or empty, or when
	 * another task is running.
	 */
	static void startDelete(FileBrowserPage page, ArrayList paths) {
		if (paths != null && paths.size() > 0 && page.fileTask == null) {
			page.progressDialog.setButton(-2, page.appContext.getResources().getString(R.string.cancel), new TaskStopOnButtonListener(page));
			String title = page.appContext.getResources().getString(R.string.delete_file);
			page.progressDialog.setTitle(title);
			page.progressDialog.show();
			page.progressDialog.onStart();
			page.fileTask = new FileOpThread(page, (byte) 0);
			page.pendingPaths = paths;
			page.copyMode = false;
			page.cutMode = false;
			page.deleteMode = true;
			// start() comes last, and a started thread sees every write made before start, so
			// pendingPaths and the flags are in place for it.
			page.fileTask.start();
		}
	}
	
	/**
	 * Creates only the last folder of path, whose parent must already exist. It returns true when
	 * that folder already exists as a folder or mkdir succeeds. Names directly under the root,
	 * such as "/a", and paths without a slash give false, because the slash index must be above 0.
	 */
	final boolean makeDirectories(String path) {
		boolean created = false;
		if (path != null && (path.trim().length() > 0)) {
			int slash = path.lastIndexOf('/');
			if (slash <= 0 || (slash >= path.length())) {
				return created;
			}

			if (slash < path.length() - 1) {
				String parentPath = path.substring(0, slash);
				String name = path.substring(slash + 1);
				File parent = new File(parentPath);
				if (parent.exists() && (parent.isDirectory()) && name != null && (name.trim().length() > 0)) {
					File folder = new File(path);
					if (folder.exists()) {
						if (folder.isDirectory()) {
							created = true;
						}
						else {
							// mkdir on a path already held by a file returns false, so that case
							// reports false.
							created = folder.mkdir();
						}
					}
					else {
						created = folder.mkdir();
					}
				}
			}
			else {
				// strip the trailing separator and try again
				created = this.makeDirectories(path.substring(0, slash));
			}
		}
		
		return created;
	}

	/**
	 * Creates an empty file at path when its parent folder exists. It returns true when a
	 * non-folder already sits there or createNewFile succeeds. The name must follow a slash past
	 * index 0 and be non-blank, so "/x" and "dir/" both give false.
	 */
	static boolean createFile(String path) {
		boolean created = false;
		if (path != null && path.trim().length() > 0) {
			int slash = path.lastIndexOf('/');
			if (slash > 0 && slash < path.length() && slash < path.length() - 1) {
				String parentPath = path.substring(0, slash);
				String name = path.substring(slash + 1);
				File parent = new File(parentPath);
				if (parent.exists() && parent.isDirectory() && name != null && name.trim().length() > 0) {
					File file = new File(path);
					try {
						if (file.exists()) {
							if (!file.isDirectory()) {
								created = true;
							}
							else {
								// createNewFile returns false when a folder holds the name, so
								// that case reports false.
								created = file.createNewFile();
							}
						}
						else {
							created = file.createNewFile();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return created;
	}
	
	/**
	 * Linear scan for the first row whose subtitle + "/" + title equals path. It returns -1 for a
	 * blank path or no match.
	 */
	private int indexOfPath(String path) {
		if (path != null && path.trim().length() > 0) {
			for (int i = 0; i < this.fileList.getItemCount(); i++) {
				SAListViewStyle item = this.fileList.getItem(i);
				if ((item != null) && (path.equals(item.subtitle + "/" + item.title))) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Each of these helpers clears one field of the page, for code that holds only the page
	 * reference.
	 */
	static void clearPasteTarget(FileBrowserPage page) {
		page.pasteTargetPath = null;
	}
	
	static void clearCopyMode(FileBrowserPage page) {
		page.copyMode = false;
	}
	
	static void clearCutMode(FileBrowserPage page) {
		page.cutMode = false;
	}
	
	static void clearDeleteMode(FileBrowserPage page) {
		page.deleteMode = false;
	}
	
	static void clearTask(FileBrowserPage page) {
		page.fileTask = null;
	}
	
	static void resetListIndex(FileBrowserPage page) {
		page.listIndex = 0;
	}
	
	/**
	 * Builds a second list for search results and adds it to the content view, whose current id it
	 * then sets to 0. Its rows match fileList except for an extra path line between the title and
	 * the date. The search paints differ in colour from those of fileList.
	 */
	static void createSearchList(FileBrowserPage page) {
		page.searchResultList = new SAListView(page.appContext);
		page.searchResultList.setBackgroundImage(page.contentIcon1);
		page.searchResultList.setSeparatorImage(page.iconFocus, page.iconPressed);
		int width = page.appContext.getResources().getDisplayMetrics().widthPixels;
		Rect rowRect = new Rect(0, 0, width, (int) (60.0F * page.metrics.density));
		Rect iconRect = new Rect((int) (10.0F * page.metrics.density), (int) (10.0F * page.metrics.density), (int) (50.0F * page.metrics.density), (int) (50.0F * page.metrics.density));
		Rect titleRect = new Rect((int) (55.0F * page.metrics.density), (int) (2.0F * page.metrics.density), width, (int) (17.0F * page.metrics.density));
		Rect pathRect = new Rect((int) (55.0F * page.metrics.density), (int) (22.0F * page.metrics.density), width, (int) (35.0F * page.metrics.density));
		// The date column ends 100 dp before the right edge, where the size column starts.
		Rect dateRect = new Rect((int) (55.0F * page.metrics.density), (int) (36.0F * page.metrics.density), page.appContext.getResources().getDisplayMetrics().widthPixels - (int) (100.0F * page.metrics.density), (int) (55.0F * page.metrics.density));
		Rect sizeRect = new Rect(page.appContext.getResources().getDisplayMetrics().widthPixels - (int) (100.0F * page.metrics.density), (int) (36.0F * page.metrics.density), page.appContext.getResources().getDisplayMetrics().widthPixels, (int) (55.0F * page.metrics.density));
		page.searchResultList.setRowRects(rowRect, iconRect, titleRect, pathRect, dateRect, sizeRect);
		page.searchResultList.setScrollArea((int) (40.0F * page.metrics.density), (int) (50.0F * page.metrics.density));
		page.searchResultList.setThumbImages(page.iconSelected, page.iconUnselected);
		page.searchResultList.enableScrollbar();
		page.searchResultList.setTextEditable(true, true, false);
		page.searchResultList.setRightMargins();
		page.searchResultList.setSeparatorHeight();
		// Text sizes start from Paint's default and are scaled by display density.
		Paint titlePaint = new Paint();
		titlePaint.setColor(-3355444);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		titlePaint.setTextSize(titlePaint.getTextSize() * page.metrics.density);
		Paint textPaint = new Paint();
		textPaint.setColor(-7829368);
		textPaint.setTypeface(Typeface.SERIF);
		textPaint.setTextSize(textPaint.getTextSize() * page.metrics.density);
		Paint focusTitlePaint = new Paint();
		focusTitlePaint.setColor(-16777216);
		focusTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		focusTitlePaint.setTextSize(focusTitlePaint.getTextSize() * page.metrics.density);
		Paint focusTextPaint = new Paint();
		focusTextPaint.setColor(-16777216);
		focusTextPaint.setTypeface(Typeface.SERIF);
		focusTextPaint.setTextSize(focusTextPaint.getTextSize() * page.metrics.density);
		page.searchResultList.setTextPaints(titlePaint, textPaint, textPaint, focusTitlePaint, focusTextPaint, focusTextPaint);
		page.contentView.addChild(page.searchResultList, null, Alignment.ALIGNMATCHPARENT, true);
		page.contentView.setCurrentId(0);
		page.searchResultList.setItemClickListener(new ItemClickHandler(page));
	}
	
	/**
	 * Builds a 35 dp search bar anchored to the bottom of the root view, with an exit button and a
	 * back button. It also hooks content-view selection and both buttons to their listeners.
	 * showOpenAsMenu uses this bar's height as an offset while the bar is visible.
	 */
	static void createSearchBar(FileBrowserPage page) {
		page.searchBar = new TitleBar(page.appContext);
		Rect leftRect = new Rect((int) (5.0F * page.metrics.density), (int) (2.0F * page.metrics.density), (int) (100.0F * page.metrics.density), (int) (33.0F * page.metrics.density));
		Rect rightRect = new Rect((int) (5.0F * page.metrics.density), (int) (2.0F * page.metrics.density), (int) (100.0F * page.metrics.density), (int) (33.0F * page.metrics.density));
		page.searchBar.setButtonRects(null, leftRect, null, rightRect);
		page.searchBar.setRightMargin((int) (5.0F * page.metrics.density));
		page.searchBar.setBackgroundBitmap(page.titleIcon);
		page.searchBar.setTitleAlignment(false, (int) (65.0F * page.metrics.density), (int) (65.0F * page.metrics.density));
		page.searchBar.setButtonIcons(page.titleIcon1, null, page.titleIcon1, page.titleIcon2, null, page.titleIcon2);
		page.searchBar.setLeftText(page.appContext.getResources().getString(R.string.title_exit_search));
		page.searchBar.setRightText(page.appContext.getResources().getString(R.string.title_back_search));
		LayoutParams params = new LayoutParams(0, 0, 0, 0, 480, (int) (35.0F * page.metrics.density));
		page.rootView.addChild(page.searchBar, params, Alignment.ALIGNBOTTOM, true);
		page.contentView.setSelectListener(new SearchClickListener2(page));
		page.searchBar.setOnLeftClickListener(new SlideUpListener(page));
		page.searchBar.setOnRightClickListener(new SlideDownListener(page));
	}
	
	/**
	 * Must be called before initViews, which reads active once to set the transparent backgrounds.
	 */
	public final void activate() {
		this.active = true;
	}
	
	/**
	 * Maps eighteen bitmaps onto fields by position. The first serves as both the title and the
	 * title-background bitmap, and the 2nd to 8th fill titleIcon1 to titleIcon7. The 9th to 18th
	 * fill focus, pressed, the folder and file-type icons, then selected (16th) and unselected
	 * (17th), and menu-pressed. The root background, contentIcon1 and the menu background are set
	 * to null whatever is passed. Call it before initViews and createActionMenu, which copy these
	 * fields into their views.
	 */
	public final void setIcons(Bitmap titleIcon1, Bitmap titleIcon2, Bitmap titleIcon3, Bitmap titleIcon4, Bitmap titleIcon5, Bitmap titleIcon6, Bitmap titleIcon7, Bitmap titleIcon8, Bitmap titleIcon9, Bitmap titleIcon10, Bitmap titleIcon11, Bitmap titleIcon12, Bitmap titleIcon13, Bitmap titleIcon14, Bitmap titleIcon15, Bitmap titleIcon16, Bitmap titleIcon17, Bitmap titleIcon18) {
		this.pendingBitmap = null;
		if(this.rootView != null) {
			this.rootView.setBackgroundBitmap(this.pendingBitmap, false);
		}
		
		this.titleIcon = titleIcon1;
		this.iconTitleBackground = titleIcon1;
		this.titleIcon1 = titleIcon2;
		this.titleIcon2 = titleIcon3;
		this.titleIcon3 = titleIcon4;
		this.titleIcon4 = titleIcon5;
		this.titleIcon5 = titleIcon6;
		this.titleIcon6 = titleIcon7;
		this.titleIcon7 = titleIcon8;
		this.contentIcon1 = null;
		this.iconFocus = titleIcon9;
		this.iconPressed = titleIcon10;
		this.iconFolder = titleIcon11;
		this.iconFile = titleIcon12;
		this.iconVideo = titleIcon13;
		this.iconAudio = titleIcon14;
		this.iconImage = titleIcon15;
		this.iconUnselected = titleIcon17;
		this.iconSelected = titleIcon16;
		this.iconMenuBackground = null;
		this.iconMenuPressed = titleIcon18;
	}
	
	@Override
	public final void onResult(SearchResult result) {
		if(result != null) {
			this.fileList.setDragEnabled(false);
			if(this.fileList.getItemCount() < this.fileList.getVisibleRowCount()) {
				this.fileList.setTouchScrollEnabled(false);
			}
			else {
				this.fileList.setTouchScrollEnabled(true);
			}
			
			String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", result.lastModified).toString();
			if(result.isDirectory) {
				Bitmap icon = this.iconFolder;
				this.fileList.insertItem(this.listIndex, icon, result.name, result.path, date);
				++this.listIndex;
				this.fileList.postInvalidate();
			}
			else {
				Bitmap icon = this.iconFile;
				// result.path is joined with the name here, as the entry's parent folder.
				File file = new File(result.path + "/" + result.name);
				if(file.exists()) {
					String mimeType = MimeUtils.getMimeType(file);
					if(mimeType != null) {
						if(mimeType.startsWith("video/")) {
							icon = this.iconVideo;
						}
						else if(mimeType.startsWith("audio/")) {
							icon = this.iconAudio;
						}
						else if(mimeType.startsWith("image/")) {
							// Image rows show the cached thumbnail, or the generic image icon when
							// the cache has none.
							if(this.thumbnailCache == null) {
								this.thumbnailCache = ThumbnailManager.getInstance();
							}
							
							icon = this.thumbnailCache.getBitmap(file.getAbsolutePath());
							if(icon == null) {
								icon = this.iconImage;
							}
						}
					}
				}
				
				// Only file rows get a size column; folder rows are inserted without one.
				this.fileList.addItem(icon, result.name, result.path, date, FileBrowserPage.formatSize(result.size));
				this.fileList.postInvalidate();
			}
		}
		else {
			this.fileList.setDragEnabled(true);
			this.fileList.setTouchScrollEnabled(true);
		}
	}
	
	/**
	 * Ignores null, missing or non-folder paths and keeps the old one. It does not reload the
	 * list; onResume reloads when the path bar text differs from currentPath.
	 */
	public final void setCurrentPath(String path) {
		if(path != null) {
			File folder = new File(path);
			if(folder.exists()) {
				if(folder.isDirectory()) {
					this.currentPath = path;
				}
			}
		}
	}
	
	@Override
	public final void onPair(String name, String parentPath) {
		if(name != null && name.trim().length() > 0 && parentPath != null && parentPath.trim().length() > 0) {
			File file = new File(parentPath + "/" + name);
			if(file.exists()) {
				String parent = file.getParent();
				boolean inCurrentFolder;
				if((parent != null) && (parent.trim().length() > 0)) {
					// compare without the mount prefixes so both spellings of a storage path match
					String current = new String(this.currentPath);
					String other = new String(parent);
					// Every "/mnt" and "/storage" is stripped, so "/mnt/sdcard/x" and
					// "/storage/sdcard/x" both become "/sdcard/x" and compare equal.
					current = current.replace("/mnt", "").replace("/storage", "");
					other = other.replace("/mnt", "").replace("/storage", "");
					inCurrentFolder = current != null && other.compareTo(current) == 0;
				}
				else {
					inCurrentFolder = false;
				}

				if(inCurrentFolder) {
					String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", file.lastModified()).toString();
					if(file.isDirectory()) {
						Bitmap icon = this.iconFolder;
						ArrayList items = this.fileList.getItems();
						if((items != null) && (items.size() > 0)) {
							for(int i = 0; i < items.size(); i++) {
								SAListViewStyle item = (SAListViewStyle) items.get(i);
								// A row matches only on its exact title and on being drawn with
								// the folder bitmap itself.
								if((item.title.compareTo(file.getName()) == 0) && (item.background == icon)) {
									return;
								}
							}
						}

						this.fileList.insertItem(0, icon, name, parentPath, date);
						this.fileList.postInvalidate();
					}
					else {
						Bitmap icon = this.iconFile;
						ArrayList items = this.fileList.getItems();
						if((items != null) && (items.size() > 0)) {
							for(int i = 0; i < items.size(); i++) {
								SAListViewStyle item = (SAListViewStyle) items.get(i);
								if((item.title.compareTo(file.getName()) == 0) && (item.background == icon)) {
									return;
								}
							}
						}

						File added = new File(parentPath + "/" + name);
						if(added.exists()) {
							String mimeType = MimeUtils.getMimeType(added);
							if(mimeType != null) {
								if(mimeType.startsWith("video/*")) {
									icon = this.iconVideo;
								}
								else if(mimeType.startsWith("audio/*")) {
									icon = this.iconAudio;
								}
								else if(mimeType.startsWith("image/*")) {
									icon = this.iconImage;
								}
							}
						}
						
						// The size comes from the file's length, formatted by formatSize.
						this.fileList.addItem(icon, name, parentPath, date, FileBrowserPage.formatSize(file.length()));
						this.fileList.postInvalidate();
					}
				}
			}
		}
	}
	
	@Override
	public final void onTriple(String name, String newName, String parentPath) {
		if(name != null && name.trim().length() > 0 && newName != null && newName.trim().length() > 0 && parentPath != null && parentPath.trim().length() > 0) {
			int index = this.indexOfPath(parentPath + "/" + name);
			if(index >= 0) {
				this.fileList.setItemText(index, newName);
				this.fileList.postInvalidate();
			}
		}
	}
	
	/**
	 * Back closes, in this order, the context menu, the open-as menu, whatever the path bar
	 * consumes, the folder picker and the zip view. It is swallowed while contentView is off id 0.
	 * Otherwise it leaves select mode or moves up one folder and relists it, and returns false
	 * only when nothing remains to close and no folder change is possible. The menu key closes the
	 * same overlays, is swallowed in select mode, and otherwise returns false.
	 */
	public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
		boolean handled;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(this.contextMenu != null && this.contextMenu.isShown()) {
				this.contextMenu.dismiss();
				handled = true;
			}
			else if(this.openAsMenu != null && this.openAsMenu.isShown()) {
				this.openAsMenu.dismiss();
				handled = true;
			}
			else if(this.pathBar != null && this.pathBar.onKeyDown(keyCode, event)) {
				handled = true;
			}
			else if(this.folderPicker != null && this.folderPicker.getVisibility() == View.VISIBLE) {
				this.folderPicker.setVisible(false);
				handled = true;
			}
			else if(this.zipView != null && this.zipView.handleKey(keyCode)) {
				handled = true;
			}
			else if(this.contentView.getCurrentId() != 0) {
				handled = true;
			}
			else {
				if(this.selectMode) {
					this.selectMode = false;
					if(this.contextMenu != null) {
						this.contextMenu.setItemText(9, this.appContext.getResources().getString(R.string.menu_item_select));
						this.contextMenu.setItemEnabled(10, false);
						this.contextMenu.setItemEnabled(11, false);
					}
					
					if(this.fileList != null) {
						this.fileList.exitSelectMode();
						return true;
					}
				}
				if(this.currentPath != null && this.currentPath.length() > 0) {
					String parent = this.currentPath;
					// Example: "/sdcard/Music" gives "/sdcard". For "/sdcard" the slash is at 0,
					// so the parent becomes "/".
					int slash = parent.lastIndexOf("/");
					if(slash > 0) {
						parent = parent.substring(0, slash);
					}
					else {
						parent = "/";
					}

					if(parent.length() > 1) {
						// Earlier requests for this page are cancelled before the list is cleared,
						// and listIndex is reset, so folders of the new listing start at row 0.
						this.fileSearch.cancelRequest(this);
						this.fileList.clearItems();
						this.fileSearch.addRequest(parent, SearchType.EAllType, this);
						this.currentPath = parent;
						this.pathBar.setEditorText(this.currentPath);
						this.listIndex = 0;
						this.pathBar.invalidate();
						this.fileSearch.resume();
						return true;
					}
					// A one-level path such as "/sdcard" lists the root. At "/" itself, back
					// returns false.
					if(!this.currentPath.equals("/") && parent.equals("/")) {
						this.fileSearch.cancelRequest(this);
						this.fileList.clearItems();
						this.fileSearch.addRequest(parent, SearchType.EAllType, this);
						this.currentPath = "/";
						this.pathBar.setEditorText(this.currentPath);
						this.listIndex = 0;
						this.pathBar.invalidate();
						this.fileSearch.resume();
						return true;
					}
				}
				handled = false;
			}
		}
		else {
			if(keyCode == KeyEvent.KEYCODE_MENU) {
				if((this.contextMenu != null) && this.contextMenu.isShown()) {
					this.contextMenu.dismiss();
					return true;
				}
				if(this.openAsMenu != null && this.openAsMenu.isShown()) {
					this.openAsMenu.dismiss();
					return true;
				}
				if((this.folderPicker != null) && (this.folderPicker.getVisibility() == View.VISIBLE)) {
					this.folderPicker.setVisible(false);
					return true;
				}
				if((this.zipView != null) && this.zipView.handleKey(keyCode)) {
					return true;
				}
				if(this.selectMode) {
					return true;
				}
			}
			handled = false;
		}
		return handled;
	}
	
	public final SMITViewManager getViewManager() {
		return this.rootView;
	}
	
	@Override
	public final void onKeyValue(String name, String parentPath) {
		if(name != null && name.trim().length() > 0 && parentPath != null && parentPath.trim().length() > 0) {
			int index = this.indexOfPath(parentPath + "/" + name);
			if(index >= 0) {
				this.fileList.removeItem(index);
				this.fileList.postInvalidate();
			}
		}
	}
	
	/**
	 * Builds the page's view tree: the search and notifier singletons, the progress dialog, the
	 * path bar pinned to the top, the content view holding fileList, and the folder picker
	 * overlay. The page registers as the notifier's listener, which release undoes. It reads the
	 * icon fields and active, so setIcons and activate must come first.
	 */
	public final void initViews() {
		this.fileSearch = FileSearch.getInstance();
		this.fileNotifier = DisplayHelper.getInstance();
		this.fileNotifier.setStringPairListener(this);
		
		this.rootView.setTransparentBackground(this.active);
		
		progressDialog = new ProgressDialog(this.appContext, android.R.style.Theme_Holo_Panel);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new TaskStopOnCancelListener(this));
		
		pathBar = new EditBar(this.appContext);
		Rect editorRect = new Rect((int) (100.0F * metrics.density), (int) (4.0F * metrics.density), 0, (int) (4.0F * metrics.density));
		Rect leftRect = new Rect((int) (5.0F * metrics.density), (int) (2.0F * metrics.density), (int) (60.0F * metrics.density), (int) (33.0F * metrics.density));
		Rect middleRect = new Rect((int) (65.0F * metrics.density), (int) (2.0F * metrics.density), (int) (95.0F * metrics.density), (int) (33.0F * metrics.density));
		Rect rightRect = new Rect((int) (5.0F * metrics.density), (int) (2.0F * metrics.density), (int) (60.0F * metrics.density), (int) (33.0F * metrics.density));
		pathBar.setLayoutRects(leftRect, middleRect, editorRect, rightRect);
		pathBar.setLeftText(this.appContext.getResources().getString(R.string.title_back));
		pathBar.setMiddleText(this.appContext.getResources().getString(R.string.title_path));
		pathBar.setImageBitmap(this.titleIcon);
		pathBar.setLeftBitmaps(this.titleIcon1, this.titleIcon2);
		pathBar.setThumbBitmap(this.titleIcon3);
		pathBar.setRightBitmaps(this.titleIcon1, this.titleIcon2);
		pathBar.setRightText(this.appContext.getResources().getString(R.string.title_search));
		pathBar.setMenuBitmaps(this.titleIcon6, this.titleIcon7, this.iconFocus);

		// The path bar is 35 dp high, matching the top offset the content view is given below.
		LayoutParams params = new LayoutParams(0, 0, 0, 0, 480, (int) (35.0F * metrics.density));
		pathBar.setLeftClickListener(new ParentFolderClickListener(this));
		pathBar.setRightClickListener(new SearchClickListener(this));
		this.rootView.addChild(pathBar, params, Alignment.ALIGNTOP, true);
		this.contentView = new SMITViewManager(this.appContext);
		this.contentView.setTransparentBackground(this.active);
		LayoutParams contentParams = new LayoutParams(0, (int) (35.0F * metrics.density), 0, 0, 480, 800);
		this.rootView.addChild(this.contentView, contentParams, Alignment.ALIGNMATCHPARENT, true);
		this.fileList = new SAListView(this.appContext);
		this.fileList.setBackgroundImage(this.contentIcon1);
		this.fileList.setSeparatorImage(this.iconFocus, this.iconPressed);
		// Rows are 60 dp high and full screen width. A 40 dp icon square sits 10 dp in, the title
		// runs along the top, and the date sits beside a 100 dp size column at the right.
		Rect rowRect = new Rect(0, 0, this.appContext.getResources().getDisplayMetrics().widthPixels, (int) (60.0F * metrics.density));
		Rect iconRect = new Rect((int) (10.0F * metrics.density), (int) (10.0F * metrics.density), (int) (50.0F * metrics.density), (int) (50.0F * metrics.density));
		Rect titleRect = new Rect((int) (55.0F * metrics.density), (int) (2.0F * metrics.density), this.appContext.getResources().getDisplayMetrics().widthPixels, (int) (17.0F * metrics.density));
		Rect dateRect = new Rect((int) (55.0F * metrics.density), (int) (36.0F * metrics.density), this.appContext.getResources().getDisplayMetrics().widthPixels - (int) (100.0F * metrics.density), (int) (55.0F * metrics.density));
		Rect sizeRect = new Rect(this.appContext.getResources().getDisplayMetrics().widthPixels - (int) (100.0F * metrics.density), (int) (36.0F * metrics.density), this.appContext.getResources().getDisplayMetrics().widthPixels, (int) (55.0F * metrics.density));
		// The path rect is null here, so file rows have no path line, unlike the search list.
		this.fileList.setRowRects(rowRect, iconRect, titleRect, null, dateRect, sizeRect);
		this.fileList.resetAlignment();
		this.fileList.setScrollArea((int) (40.0F * metrics.density), (int) (50.0F * metrics.density));
		this.fileList.setThumbImages(this.iconSelected, this.iconUnselected);
		this.fileList.enableScrollbar();
		this.fileList.setTextEditable(true, false, false);
		this.fileList.setRightMargins();
		this.fileList.setSeparatorHeight();
		Paint titlePaint = new Paint();
		titlePaint.setColor(-1);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		titlePaint.setTextSize(titlePaint.getTextSize() * metrics.density);
		Paint textPaint = new Paint();
		textPaint.setColor(-3355444);
		textPaint.setTypeface(Typeface.SERIF);
		textPaint.setTextSize(textPaint.getTextSize() * metrics.density);
		Paint focusTitlePaint = new Paint();
		focusTitlePaint.setColor(-16777216);
		focusTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		focusTitlePaint.setTextSize(focusTitlePaint.getTextSize() * metrics.density);
		Paint focusTextPaint = new Paint();
		focusTextPaint.setColor(-16777216);
		focusTextPaint.setTypeface(Typeface.SERIF);
		focusTextPaint.setTextSize(focusTextPaint.getTextSize() * metrics.density);
		this.fileList.setTextPaints(titlePaint, textPaint, textPaint, focusTitlePaint, focusTextPaint, focusTextPaint);
		this.contentView.addChild(this.fileList, null, Alignment.ALIGNMATCHPARENT, true);
		this.folderPicker = new FileBrowserView(this.appContext, this.appContext);
		this.folderPicker.setIcons(this.iconMenuBackground, this.iconMenuPressed, this.iconTitleBackground, this.titleIcon1, this.titleIcon2, this.iconFocus, this.iconPressed, this.iconFolder, this.iconFile, this.iconVideo, this.iconAudio, this.iconImage, this.iconSelected, this.iconUnselected, null, null);
		this.folderPicker.setLabels(this.appContext.getResources().getString(R.string.title_path), this.appContext.getResources().getString(R.string.title_back), this.appContext.getResources().getString(R.string.confirm), this.appContext.getResources().getString(R.string.menu_item_create_folder), this.appContext.getResources().getString(R.string.cancel), this.appContext.getResources().getString(R.string.menu_item_create_folder), this.appContext.getResources().getString(R.string.confirm), this.appContext.getResources().getString(R.string.cancel));
		this.folderPicker.buildLayout(false);
		this.rootView.addChild(this.folderPicker.getRootView(), null, Alignment.ALIGNMATCHPARENT, true);
		this.folderPicker.setCallback(new PathSelectedListener2(this));
		this.fileList.setItemClickListener(new FileItemClickListener(this));
		this.fileList.setSelectListener(new MenuPrepareListener(this));
	}
	
	/**
	 * Releases the search service and drops the reference, so onResume and onPause skip search
	 * work afterwards. The notifier keeps its reference, but this page no longer listens to it.
	 */
	public final void release() {
		if(this.fileSearch != null) {
			this.fileSearch.release();
			this.fileSearch = null;
		}
		if(this.fileNotifier != null) {
			this.fileNotifier.removeStringPairListener(this);
		}
	}
	
	/**
	 * Acts only when no resume is in effect, the search service exists, and either search mode is
	 * off or contentView is on id 0. Within that, it relists currentPath when the path bar text is
	 * null, empty or different, and resumes the search either way. Example: currentPath "/sdcard"
	 * with bar text "/" reloads, while equal text only resumes.
	 */
	public final void onResume() {
		if(!this.navigating && this.fileSearch != null && (!this.searchMode || this.contentView.getCurrentId() == 0)) {
			String text = this.pathBar.getText();
			boolean reload = this.currentPath != null && this.currentPath.length() > 0
					&& (text != null && text.length() > 0 && this.currentPath.compareTo(text) != 0 || text == null || text != null && text.length() <= 0);
			if(reload) {
				this.fileList.clearItems();
				this.pathBar.setEditorText(this.currentPath);
				this.fileSearch.addRequest(this.currentPath, SearchType.EAllType, this);
			}
			
			this.fileSearch.resume();
		}
		
		// Set whether or not the branch ran, so a second onResume without onPause does nothing.
		this.navigating = true;
	}
	
	/**
	 * Pauses the search only after a matching onResume, then clears navigating so the next
	 * onResume may reload.
	 */
	public final void onPause() {
		if((this.navigating) && (this.fileSearch != null)) {
			this.fileSearch.pause();
		}
		
		this.navigating = false;
	}
}
