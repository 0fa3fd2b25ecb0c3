package com.vellatro.a.shortcut;

import static com.vellatro.androidmanager.ui.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.vellatro.androidmanager.ui.AndroidManagerActivity;
import com.vellatro.androidmanager.ui.AndroidManagerShareActivity;
import com.vellatro.browser.PlaylistPage;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.utility.DisplayHelper;
import com.vellatro.utility.MimeUtils;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The file manager's jobs, each run from the app's start on page 1 (the files tile). */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
	// One folder per test run: other runs on this machine may use /storage/sdcard0 at the same time.
	static final File ROOT = new File("/storage/sdcard0/FilesTest" + ProcessHandle.current().pid());
	ActivityController<AndroidManagerActivity> app;
	FileBrowserPage page;
	/**
	 * True only when this run created ROOT's parent, so that clean removes it.
	 */
	boolean storageMade;

	@Before
	public void start() throws Exception {
		// Clears whatever an interrupted earlier run left before the files are written.
		clean();
		storageMade = !ROOT.getParentFile().exists();
		write(new File(ROOT, "docs/inner.txt"), "inner");
		// 2048 bytes, listed as 2.00K.
		write(new File(ROOT, "a.txt"), new String(new char[2048]).replace('\0', 'a'));
		// Three bytes, so the listing shows it as 0.00K.
		write(new File(ROOT, "song.mp3"), "id3");
		app = Robolectric.buildActivity(AndroidManagerActivity.class).setup();
		// Lets the startup work run before mainMenu is read.
		idle(3000);
		// mainMenu and filesPage are private fields, hence the reflection.
		Object main = ReflectionHelpers.getField(app.get(), "mainMenu");
		page = ReflectionHelpers.getField(main, "filesPage");
		// As a folder shortcut does: the path first, then the files tile (home grid item 0).
		page.setCurrentPath(ROOT.getPath());
		Object grid = ReflectionHelpers.getField(main, "galleryView");
		// The grid's click listener takes the item and its position; item 0 is the files tile.
		fire(grid, "clickListener", ReflectionHelpers.callInstanceMethod(grid, "getItem",
				ReflectionHelpers.ClassParameter.from(int.class, 0)), 0);
		idle(3000);
	}

	@After
	public void clean() throws Exception {
		if (app != null) {
			// The activity is torn down first, so nothing writes into ROOT while it is deleted.
			app.pause().stop().destroy();
		}
		if (ROOT.exists()) {
			// Longest paths go first, so every file and subfolder is deleted before the folder
			// that holds it.
			Files.walk(ROOT.toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> b.getPath().length() - a.getPath().length()).forEach(File::delete);
		}
		// Removes the shortcut store that the shortcut test writes.
		new File(Environment.getExternalStorageDirectory(), "ExampleSoft/AppShortcut/AppShortcut").delete();
		if (storageMade) {
			// delete only works on an empty folder, so a folder still used by another run is kept.
			ROOT.getParentFile().delete();
		}
	}

	@Test
	public void listsFoldersFirstOpensAFolderAndGoesUp() throws Exception {
		// The one folder comes first, then the files by name.
		assertEquals(Arrays.asList("docs", "a.txt", "song.mp3"), sorted(titles(page.fileList), 1));
		assertEquals(page.iconFolder, item("docs").background);
		assertEquals(page.iconAudio, item("song.mp3").background);
		assertEquals(page.iconFile, item("a.txt").background);
		// 2048 / 1024 = 2.00K; the three-byte song rounds down to 0.00K.
		assertEquals("2.00K", item("a.txt").tag);
		assertEquals("0.00K", item("song.mp3").tag);
		// The url field holds the modified time as yyyy-MM-dd HH:mm:ss.
		assertTrue(item("a.txt").url.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		tap(page.fileList, "docs");
		assertEquals(ROOT + "/docs", page.currentPath);
		assertEquals(Arrays.asList("inner.txt"), titles(page.fileList));
		// The path bar's left button goes up one folder.
		fire(page.pathBar, "leftClickListener");
		idle(1000);
		assertEquals(ROOT.getPath(), page.currentPath);
		assertEquals(3, page.fileList.getItemCount());

		tap(page.fileList, "docs");
		// The back key also goes up from docs to ROOT.
		app.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(1000);
		assertEquals(ROOT.getPath(), page.currentPath);
	}

	@Test
	public void tappingAFileOffersOpenAsAndAddsAudioToThePlayingList() throws Exception {
		tap(page.fileList, "song.mp3");
		// An audio file gets five entries; entry 1 opens it as audio.
		assertEquals(5, page.openAsMenu.getItemCount());
		tap(page.openAsMenu, 1);
		Intent view = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("audio/*", view.getType());
		assertEquals(Uri.fromFile(new File(ROOT, "song.mp3")), view.getData());
		tap(page.fileList, "song.mp3");
		// Entry 4 adds the song to the playing list.
		tap(page.openAsMenu, 4);
		assertTrue(playingListHas(new File(ROOT, "song.mp3").getPath()));

		// A text file has no "add to playing list" entry; "other" opens it by its own type.
		tap(page.fileList, "a.txt");
		// A text file gets four entries, and entry 3 is other.
		assertEquals(4, page.openAsMenu.getItemCount());
		tap(page.openAsMenu, 3);
		// Compared with MimeUtils, so the test does not rest on the platform's type for txt.
		assertEquals(MimeUtils.getMimeType(new File(ROOT, "a.txt")), shadowOf(app.get()).getNextStartedActivity().getType());
	}

	@Test
	public void menuCreatesRenamesCopiesPastesWithOverwriteAndDeletes() throws Exception {
		// Entries used here: 0 new folder, 1 new file, 2 copy, 3 cut, 4 paste, 5 rename and 6
		// delete.
		menu("a.txt", 0, "new");
		assertTrue(new File(ROOT, "new").isDirectory());
		// A new folder is listed at the top.
		assertEquals("new", page.fileList.getItem(0).title);
		// An empty name creates no row.
		menu("a.txt", 0, "");
		assertFalse(titles(page.fileList).contains(""));
		menu("a.txt", 1, "made.txt");
		assertTrue(new File(ROOT, "made.txt").isFile());
		assertTrue(titles(page.fileList).contains("made.txt"));
		// Rename onto an existing name renames nothing.
		menu("a.txt", 5, "made.txt");
		// made.txt is still the empty file just made, not a.txt's 2048 bytes.
		assertEquals(0, new File(ROOT, "made.txt").length());
		assertTrue(titles(page.fileList).contains("a.txt"));
		menu("a.txt", 5, "b.txt");
		assertTrue(new File(ROOT, "b.txt").exists());
		assertFalse(new File(ROOT, "a.txt").exists());
		assertTrue(titles(page.fileList).contains("b.txt"));

		// Copy, then paste into docs; a cut and paste of a changed file asks before it overwrites.
		menu("b.txt", 2, null);
		tap(page.fileList, "docs");
		// Paste goes into the folder shown, whichever row's menu is used.
		menu("inner.txt", 4, null);
		awaitTask();
		assertEquals(2048, new File(ROOT, "docs/b.txt").length());
		assertTrue(titles(page.fileList).contains("b.txt"));
		// Changed after the copy, so the cut below meets the existing docs/b.txt.
		write(new File(ROOT, "b.txt"), "changed");
		fire(page.pathBar, "leftClickListener");
		idle(1000);
		menu("b.txt", 3, null);
		tap(page.fileList, "docs");
		menu("inner.txt", 4, null);
		awaitQuestion();
		// null leaves the dialog text as it is and confirms the overwrite.
		answer(null);
		awaitTask();
		assertEquals("changed", read(new File(ROOT, "docs/b.txt")));
		assertFalse(new File(ROOT, "b.txt").exists());

		menu("b.txt", 6, null);
		// The delete shows the progress dialog while it runs.
		assertTrue(ShadowDialog.getShownDialogs().contains(page.progressDialog));
		awaitTask();
		assertFalse(new File(ROOT, "docs/b.txt").exists());
		assertFalse(titles(page.fileList).contains("b.txt"));

		// A folder pasted into itself is refused.
		fire(page.pathBar, "leftClickListener");
		idle(1000);
		// Copy docs, then paste it inside docs itself.
		menu("docs", 2, null);
		tap(page.fileList, "docs");
		menu("inner.txt", 4, null);
		awaitTask();
		assertFalse(new File(ROOT, "docs/docs").exists());

		// Cut a folder onto one of the same name: a file not overwritten stays where it was.
		write(new File(ROOT, "target/docs/inner.txt"), "other");
		fire(page.pathBar, "leftClickListener");
		idle(1000);
		// target was made directly on disk, so the page is told of it to list the row.
		DisplayHelper.getInstance().notifyChange("target", ROOT.getPath(), true, false);
		menu("docs", 3, null);
		tap(page.fileList, "target");
		menu("docs", 4, null);
		// The first question is about the docs folder and is confirmed; the second, about
		// inner.txt, is declined.
		awaitQuestion();
		answer(null);
		awaitQuestion();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		awaitTask();
		// The declined file stays in the source, so the cut leaves docs in place.
		assertEquals("inner", read(new File(ROOT, "docs/inner.txt")));
		assertEquals("other", read(new File(ROOT, "target/docs/inner.txt")));
	}

	@Test
	public void selectModeCopiesToAFolderPickedInThePickerAndMergesFolders() throws Exception {
		write(new File(ROOT, "target/docs/old.txt"), "old");
		// Move to, then in the picker New folder with no name adds no row, and Cancel: the copy
		// below still copies.
		menu("song.mp3", 7, null);
		// Entry 7 opened the folder picker, which starts at storage, hence sdcard0 and then ROOT's
		// folder.
		SAListView folders = ReflectionHelpers.getField(page.folderPicker, "fileList");
		tap(folders, "sdcard0");
		tap(folders, ROOT.getName());
		// centerListener is New folder and rightListener is Cancel.
		fire(ReflectionHelpers.getField(page.folderPicker, "bottomBar"), "centerListener");
		answer("");
		assertFalse(titles(folders).contains(""));
		fire(ReflectionHelpers.getField(page.folderPicker, "bottomBar"), "rightListener");
		// 9 enters select mode, 10 marks every row expanded and 11 clears the selection.
		menu("a.txt", 9, null);
		menu("a.txt", 10, null);
		for (int i = 0; i < page.fileList.getItemCount(); i++) {
			assertTrue(page.fileList.getItem(i).expanded);
		}
		menu("a.txt", 11, null);
		assertTrue(page.fileList.getSelectedItems() == null || page.fileList.getSelectedItems().isEmpty());
		// In select mode a tap selects a row rather than opening it.
		tap(page.fileList, "docs");
		tap(page.fileList, "song.mp3");
		// 8 copies the selection to the folder picked next.
		menu("a.txt", 8, null);
		pick(page.folderPicker, "target");
		// The one question is about the existing target/docs; confirming merges the two.
		awaitQuestion();
		answer(null);
		awaitTask();
		// Merged: target/docs keeps old.txt and gains inner.txt.
		assertTrue(new File(ROOT, "target/docs/old.txt").exists());
		assertTrue(new File(ROOT, "target/docs/inner.txt").exists());
		assertTrue(new File(ROOT, "target/song.mp3").exists());
		// A copy leaves the source in place.
		assertTrue(new File(ROOT, "song.mp3").exists());
	}

	@Test
	public void zipsWithAndWithoutPasswordAddsToAZipAndExtracts() throws Exception {
		write(new File(ROOT, "docs/deep/d.txt"), "deep");
		new File(ROOT, "out").mkdir();
		// Zip docs and a.txt: the folder keeps its tree and the file after it stays at the top.
		menu("a.txt", 9, null);
		tap(page.fileList, "docs");
		tap(page.fileList, "a.txt");
		// 12 zips the selection; the archive is named after its first item, docs.zip.
		menu("a.txt", 12, null);
		ZipManagerView zip = page.zipView;
		// With no names the archive is saved in ROOT itself.
		pick(zip.savePathDialog);
		awaitZip();
		// entries() sorts the names, so this is the order by name, not the order in the archive.
		assertEquals(Arrays.asList("a.txt", "docs/", "docs/deep/", "docs/deep/d.txt", "docs/inner.txt"), entries(new File(ROOT, "docs.zip"), null));

		// With a password: AES entries that only the password opens.
		menu("song.mp3", 13, "secret");
		// 13 asked for the password first; the archive is saved in ROOT again.
		pick(zip.savePathDialog);
		awaitZip();
		// entries() reads every entry through, so a wrong password fails on the next line.
		assertTrue(new ZipFile(new File(ROOT, "song.mp3.zip")).isEncrypted());
		assertEquals(Arrays.asList("song.mp3"), entries(new File(ROOT, "song.mp3.zip"), "secret"));

		// Add a folder to an existing zip: pick the archive, then confirm in its browser.
		write(new File(ROOT, "more/m.txt"), "m");
		// more was written directly on disk, so the page is told of it.
		DisplayHelper.getInstance().notifyChange("more", ROOT.getPath(), true, false);
		// 14 adds the row to an existing zip.
		menu("more", 14, null);
		pick(zip.savePathDialog, "docs.zip");
		// Back from the archive returns to the picker.
		fire(ReflectionHelpers.getField(zip, "pathBar"), "rightListener");
		assertEquals(View.VISIBLE, zip.savePathDialog.getVisibility());
		pick(zip.savePathDialog, "docs.zip");
		// The footer's right button confirms the add.
		fire(ReflectionHelpers.getField(zip, "footerBar"), "rightListener");
		awaitZip();
		// The new folder joins the entries already there.
		assertTrue(entries(new File(ROOT, "docs.zip"), null).containsAll(Arrays.asList("more/", "more/m.txt", "docs/inner.txt")));
		// Done, the page is back at the file list, with no picker left over.
		assertEquals(View.INVISIBLE, zip.getOverlayView().getVisibility());

		// Browse the zip, open its folder, extract the selected entry.
		menu("docs.zip", 15, null);
		// Top-level folders show without the trailing slash of their entries.
		assertTrue(titles(zip.fileList).containsAll(Arrays.asList("docs", "a.txt", "more")));
		tap(zip.fileList, "docs");
		assertEquals(Arrays.asList("deep", "inner.txt"), sorted(titles(zip.fileList), 0));
		tap(zip.fileList, "inner.txt");
		// The footer's left button extracts the selection into the folder picked next.
		fire(ReflectionHelpers.getField(zip, "footerBar"), "leftListener");
		pick(zip.savePathDialog, "out");
		awaitZip();
		// Extraction keeps the entry's docs/ path.
		assertEquals("inner", read(new File(ROOT, "out/docs/inner.txt")));
		// Only the selected entry is extracted.
		assertFalse(new File(ROOT, "out/a.txt").exists());

		// Delete a folder from the archive: a press that ends off its row selects it, the right
		// button removes it with everything under it.
		menu("docs.zip", 15, null);
		tap(zip.fileList, "docs");
		touch(zip.fileList, "deep", MotionEvent.ACTION_DOWN);
		touch(zip.fileList, "inner.txt", MotionEvent.ACTION_UP);
		// The footer's right button removes the selected entry.
		fire(ReflectionHelpers.getField(zip, "footerBar"), "rightListener");
		assertFalse(entries(new File(ROOT, "docs.zip"), null).toString().contains("docs/deep"));
		assertTrue(entries(new File(ROOT, "docs.zip"), null).contains("docs/inner.txt"));
		// Leaves the zip browser.
		fire(ReflectionHelpers.getField(zip, "pathBar"), "rightListener");

		// Unzip an encrypted archive: the password is asked for; an empty one ends the task.
		menu("song.mp3.zip", 16, null);
		pick(zip.savePathDialog, "out");
		awaitQuestion();
		// An empty password ends the task and writes nothing.
		answer("");
		awaitZip();
		assertFalse(new File(ROOT, "out/song.mp3").exists());
		menu("song.mp3.zip", 16, null);
		pick(zip.savePathDialog, "out");
		awaitQuestion();
		answer("secret");
		awaitZip();
		assertEquals("id3", read(new File(ROOT, "out/song.mp3")));
	}

	@Test
	public void shortcutsGoToTheHomeGridAndToTheLauncher() throws Exception {
		// 17 adds a home-grid shortcut, saved in the store file with its name and path joined by
		// >T<.
		menu("docs", 17, null);
		File store = new File(Environment.getExternalStorageDirectory(), "ExampleSoft/AppShortcut/AppShortcut");
		assertTrue(read(store).contains("1>T<docs>T<" + ROOT + "/docs"));
		List shortcuts = ReflectionHelpers.getField(ReflectionHelpers.getField(app.get(), "mainMenu"), "shortcutList");
		// The new shortcut is appended at the end of the home grid's list.
		assertEquals(ROOT + "/docs", ((PathInfo) shortcuts.get(shortcuts.size() - 1)).path);

		// 18 broadcasts the launcher's install-shortcut intent.
		menu("song.mp3", 18, null);
		List<Intent> sent = shadowOf(app.get().getApplication()).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		Intent open = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The launcher shortcut opens the file through AndroidManagerShareActivity.
		assertEquals(AndroidManagerShareActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(ROOT, "song.mp3")), open.getData());
	}

	@Test
	public void nameSearchListsResultsOpensOneAndExits() throws Exception {
		write(new File(ROOT, "docs/inner/x.txt"), "x");
		// A link back up the tree is not followed round and round.
		Files.createSymbolicLink(new File(ROOT, "docs/loop").toPath(), ROOT.toPath());
		// The search runs on the path bar's text, and its right button starts it.
		page.pathBar.setEditorText("inner");
		fire(page.pathBar, "rightClickListener");
		idle(3000);
		// Results show on content page 1; page 0 is the file list.
		assertEquals(1, page.contentView.getCurrentId());
		// Matched by name: the folder inner and inner.txt; x.txt does not match.
		assertEquals(Arrays.asList("inner", "inner.txt"), titles(page.searchResultList));
		// Opening a folder result leaves the results and browses into it.
		tap(page.searchResultList, "inner");
		idle(1000);
		assertEquals(0, page.contentView.getCurrentId());
		assertEquals(ROOT + "/docs/inner", page.currentPath);
		assertEquals(Arrays.asList("x.txt"), titles(page.fileList));
		// Leaving the search goes back to the folder it started in.
		fire(page.searchBar, "leftListener");
		idle(1000);
		assertFalse(page.searchMode);
		assertEquals(ROOT.getPath(), page.currentPath);
		assertEquals(3, page.fileList.getItemCount());
	}

	@Test
	public void changesMadeElsewhereUpdateTheList() throws Exception {
		DisplayHelper changes = DisplayHelper.getInstance();
		write(new File(ROOT, "c.txt"), "c");
		// A file made directly on disk shows only after notifyChange.
		changes.notifyChange("c.txt", ROOT.getPath(), true, false);
		assertTrue(titles(page.fileList).contains("c.txt"));
		new File(ROOT, "c.txt").renameTo(new File(ROOT, "d.txt"));
		// A null source lets every page hear the rename, this one included.
		changes.onFileRenamed(null, "c.txt", "d.txt", ROOT.getPath());
		assertEquals(Arrays.asList("docs", "a.txt", "d.txt", "song.mp3"), sorted(titles(page.fileList), 1));
		new File(ROOT, "d.txt").delete();
		// removed set to true drops the row.
		changes.notifyChange("d.txt", ROOT.getPath(), false, true);
		assertEquals(Arrays.asList("docs", "a.txt", "song.mp3"), sorted(titles(page.fileList), 1));
	}

	// --- driving the app as a user would ---

	/** Calls the one method of the listener a widget holds in the given field. */
	public static void fire(Object widget, String field, Object... args) throws Exception {
		Object listener = ReflectionHelpers.getField(widget, field);
		// Assumes the first method of the listener's first interface is the one to call.
		Method method = listener.getClass().getInterfaces()[0].getMethods()[0];
		// With no arguments null is passed, which invoke takes as an empty argument list.
		method.invoke(listener, args.length == 0 ? null : args);
		idle(200);
	}

	public static void touch(View view, int action, Rect bounds) {
		long now = SystemClock.uptimeMillis();
		// A single-point event at the rect's centre, with meta state 0.
		view.onTouchEvent(MotionEvent.obtain(now, now, action, bounds.centerX(), bounds.centerY(), 0));
	}

	static void touch(View view, int action, int x, int y) {
		touch(view, action, new Rect(x, y, x, y));
	}

	/** Touches the row showing title, first dragging the list up slowly (no fling) until it shows. */
	static void touch(SAListView list, String title, int action) throws Exception {
		// At most ten drags; after that the test fails with the missing title.
		for (int drags = 0; drags < 10; drags++) {
			for (Object row : (List) ReflectionHelpers.getField(list, "rows")) {
				Rect bounds = ((SAListViewCell) row).bounds;
				// A row counts as shown only when its bottom edge is inside the list.
				if (list.getItem(((SAListViewCell) row).index).title.equals(title) && bounds.bottom <= list.getHeight()) {
					touch(list, action, bounds);
					return;
				}
			}
			// Starts 5 px above the bottom; four 40 px steps 60 ms apart, then a release 60 ms
			// later, move the list up 160 px.
			int x = list.getWidth() / 2, y = list.getHeight() - 5;
			touch(list, MotionEvent.ACTION_DOWN, x, y);
			for (int step = 1; step <= 4; step++) {
				Thread.sleep(60);
				touch(list, MotionEvent.ACTION_MOVE, x, y - 40 * step);
			}
			Thread.sleep(60);
			touch(list, MotionEvent.ACTION_UP, x, y - 160);
			idle(1000);
		}
		fail(title);
	}

	/** Drags the menu until the entry shows, then taps it; a disabled entry does nothing. */
	public static void tap(PopUpMenu menu, int position) {
		assertTrue(menu.isShown());
		Rect box = ReflectionHelpers.getField(menu, "menuBounds");
		Rect bounds = ReflectionHelpers.getField(((List) ReflectionHelpers.getField(menu, "items")).get(position), "bounds");
		// Up to 20 drags, while the entry lies outside the menu's visible box.
		for (int i = 0; i < 20 && (bounds.bottom > box.bottom || bounds.top < box.top); i++) {
			// A drag moves the entries once it is longer than one entry.
			int from = bounds.bottom > box.bottom ? box.bottom - 1 : box.top + 1;
			// At least one entry plus 1 px and at most the box less 2 px; a 40 px entry with 10 px
			// overflow gives -41, moving up.
			int by = bounds.bottom > box.bottom ? -Math.min(box.height() - 2, Math.max(bounds.height() + 1, bounds.bottom - box.bottom))
					: Math.min(box.height() - 2, Math.max(bounds.height() + 1, box.top - bounds.top));
			touch(menu, MotionEvent.ACTION_DOWN, new Rect(box.centerX(), from, box.centerX(), from));
			touch(menu, MotionEvent.ACTION_MOVE, new Rect(box.centerX(), from + by, box.centerX(), from + by));
			touch(menu, MotionEvent.ACTION_UP, new Rect(box.centerX(), from + by, box.centerX(), from + by));
		}
		touch(menu, MotionEvent.ACTION_DOWN, bounds);
		touch(menu, MotionEvent.ACTION_UP, bounds);
		idle(200);
	}

	public static void tap(SAListView list, String title) throws Exception {
		touch(list, title, MotionEvent.ACTION_DOWN);
		touch(list, title, MotionEvent.ACTION_UP);
		idle(1500);
	}

	/** A long press: the row's menu opens after half a second. */
	public static void press(SAListView list, String title) throws Exception {
		touch(list, title, MotionEvent.ACTION_DOWN);
		// 550 ms passes the half-second long-press delay, and idle lets the menu open before the
		// release.
		Thread.sleep(550);
		idle(600);
		touch(list, title, MotionEvent.ACTION_UP);
		idle(100);
	}

	/** Long-presses a row and picks a menu entry; a name answers the dialog the entry opens. */
	void menu(String row, int position, String name) throws Exception {
		press(page.fileList, row);
		tap(page.contextMenu, position);
		if (name != null) {
			answer(name);
		}
	}

	public static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) {
			((EditText) shadowOf(dialog).getView()).setText(text);
		}
		// The positive button confirms whether or not text was set.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(200);
	}

	/** In the picker: goes to ROOT (up, or down from /storage), taps the rows named, confirms. */
	static void pick(Object picker, String... names) throws Exception {
		SAListView list = ReflectionHelpers.getField(picker, "fileList");
		// Climbs back up while the picker is below ROOT.
		while (ReflectionHelpers.<String>getField(picker, "rootPath").startsWith(ROOT + "/")) {
			fire(ReflectionHelpers.getField(picker, "pathTitleBar"), "rightListener");
			idle(1000);
		}
		// Anywhere else the picker must be at storage, so sdcard0 and then ROOT's folder lead to
		// ROOT.
		if (!ROOT.getPath().equals(ReflectionHelpers.getField(picker, "rootPath"))) {
			tap(list, "sdcard0");
			tap(list, ROOT.getName());
		}
		for (String name : names) {
			tap(list, name);
		}
		// The bottom bar's left button confirms the folder.
		fire(ReflectionHelpers.getField(picker, "bottomBar"), "leftListener");
	}

	public static void await(BooleanSupplier done) throws Exception {
		// Polls up to 1000 times, 10 ms apart plus idling, before the assert below fails.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle(20);
		}
		assertTrue(done.getAsBoolean());
		idle(1000);
	}

	void awaitTask() throws Exception {
		await(() -> page.fileTask == null);
	}

	void awaitZip() throws Exception {
		await(() -> page.zipView.workerThread == null);
	}

	/** Waits until the copy or zip worker stops to ask the question its dialog shows. */
	void awaitQuestion() throws Exception {
		// True while the file task waits for an answer or the zip worker is paused on a question.
		await(() -> page.fileTask != null && page.fileTask.awaitingAnswer
				|| page.zipView != null && page.zipView.workerThread != null && page.zipView.workerThread.paused);
	}

	static boolean playingListHas(String path) {
		SAListView playing = ReflectionHelpers.getField(PlaylistPage.getInstance(), "playingList");
		for (int i = 0; i < playing.getItemCount(); i++) {
			// Each playing entry keeps its folder in subtitle and its name in title.
			if (path.equals(playing.getItem(i).subtitle + "/" + playing.getItem(i).title)) {
				return true;
			}
		}
		return false;
	}

	com.vellatro.uicontrol.SAListViewStyle item(String title) {
		for (int i = 0; i < page.fileList.getItemCount(); i++) {
			if (page.fileList.getItem(i).title.equals(title)) {
				return page.fileList.getItem(i);
			}
		}
		// null when no row has the title.
		return null;
	}

	public static List<String> titles(SAListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getItemCount(); i++) {
			titles.add(list.getItem(i).title);
		}
		return titles;
	}

	/** Sorts the names after the first count ones (the listing order of one kind is the disk's). */
	static List<String> sorted(List<String> names, int folders) {
		// Sorts in place, changing the list passed in: [docs, song.mp3, a.txt] with 1 gives [docs,
		// a.txt, song.mp3].
		names.subList(folders, names.size()).sort(null);
		names.subList(0, folders).sort(null);
		return names;
	}

	static List<String> entries(File archive, String password) throws Exception {
		ZipFile zip = new ZipFile(archive);
		List<String> names = new ArrayList<String>();
		if (password != null) {
			zip.setPassword(password);
		}
		for (Object header : zip.getFileHeaders()) {
			names.add(((FileHeader) header).getFileName());
			if (!((FileHeader) header).isDirectory()) {
				// Reading each entry through checks its data against its CRC.
				try (java.io.InputStream in = zip.getInputStream((FileHeader) header)) {
					in.readAllBytes();
				}
			}
		}
		names.sort(null);
		return names;
	}

	static void write(File file, String text) throws Exception {
		// Creates missing parent folders, so a path such as target/docs/old.txt works in one call.
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}
}
