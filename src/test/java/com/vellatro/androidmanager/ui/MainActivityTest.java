/*
 * Robolectric tests drive the home activity through real touches, key presses and main-looper time
 * instead of calling its handlers. Static helpers read private fields by reflection, build down
 * and up touch events, advance the paused looper and launch the activity with an optional launch
 * mode; the share and browser tests import several of them. Before each test the shortcut store
 * singleton is cleared, so shortcuts written by one test do not carry into the next. The tests
 * then cover the splash-to-grid start, tile navigation, shortcut opening and deletion, and the
 * menu and exit flow.
 */
package com.vellatro.androidmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.vellatro.a.shortcut.FileType;
import com.vellatro.a.shortcut.PathInfo;
import com.vellatro.a.shortcut.ShortcutStore;
import com.vellatro.internetexplorer.ui.InternetExplorerActivity;
import com.vellatro.uicontrol.EditBar;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.utility.BitmapCache;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	// The store is a process singleton: each test starts from its own (empty) shortcut file.
	@Before
	public void freshShortcutStore() throws Exception {
		// Reflection reaches the private static field by its exact name, so a rename in
		// ShortcutStore makes getDeclaredField throw NoSuchFieldException and every test fails in
		// setup; null is passed as the owner because the field is static.
		Field instance = ShortcutStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Walks from the runtime class up through its superclasses, because getDeclaredField sees only
	 * fields declared on that exact class and not inherited ones. The first class that declares
	 * the name wins, so a subclass field hides a same-named one above it. It is used on activities
	 * and views alike, for example the activity's mainMenu or a page's resume flag.
	 */
	public static Object field(Object owner, String name) throws Exception {
		for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// Object has a null superclass, so the walk ends at the top of the hierarchy by
				// rethrowing the last lookup failure instead of stepping into null.
				if (type.getSuperclass() == null) throw e;
			}
		}
	}

	public static void idle(long millis) {
		// Runs every message due on the paused main looper within this span of virtual time; the
		// real clock does not move, which is why touch also sleeps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger down and up at (x, y) of the view, held for holdMillis (the grid's long press reads the wall clock). */
	public static void touch(View view, int x, int y, long holdMillis) throws InterruptedException {
		// Both events carry the same downTime, so the view sees them as one gesture; x and y are
		// in the view's own coordinates.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The real sleep serves code that times the press with the wall clock, and idling the same
		// span moves the looper's clock for code that uses uptime, so the hold is seen under both.
		// A hold of 0 makes both steps no-ops and gives a plain tap.
		Thread.sleep(holdMillis);
		idle(holdMillis);
		// The up time is read after idling, so it lies holdMillis after downTime in uptime as
		// well.
		view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// A second of looper time lets any transition or callback the tap posted settle before the
		// caller asserts.
		idle(1000);
	}

	public static void tapMenu(PopUpMenu menu, int index) throws Exception {
		// Reads the entry's laid-out bounds from the menu's private item list and touches their
		// centre, so the choice goes through the menu's own hit testing; index 0 is the first
		// entry.
		Rect bounds = ((PopUpMenuItem) ((List<?>) field(menu, "items")).get(index)).bounds;
		touch(menu, bounds.centerX(), bounds.centerY(), 0);
	}

	public static void key(android.app.Activity activity, int keyCode) {
		// onKeyDown is called directly rather than dispatched through the window, so only the
		// activity's own key handling decides; the idle afterwards lets any page change or dialog
		// it starts finish.
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle(1000);
	}

	public static AndroidManagerActivity launch(int launchMode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidManagerActivity.class);
		// A launch mode of zero or below adds no extra, so launch(0) sends the plain start that
		// shows the splash. setup() carries the activity through create, start, resume and visible
		// before it is returned.
		if (launchMode > 0) intent.putExtra("Launch_mode", launchMode);
		return Robolectric.buildActivity(AndroidManagerActivity.class, intent).setup().get();
	}

	public static MainViewController home(AndroidManagerActivity activity) throws Exception {
		// The home controller sits in the activity's private mainMenu field; the tests then read
		// its gallery, pages and menus directly.
		return (MainViewController) field(activity, "mainMenu");
	}

	static void backToGrid(AndroidManagerActivity activity, MainViewController home) {
		// Presses Back at most five times and stops once the content manager reports page 0, the
		// grid. The cap keeps a page that swallows Back from looping forever, and the assert turns
		// that case into a failure.
		for (int i = 0; i < 5 && home.contentViewManager.getCurrentId() != 0; i++) {
			key(activity, KeyEvent.KEYCODE_BACK);
		}
		assertEquals(0, home.contentViewManager.getCurrentId());
	}

	public static void tapTile(MainViewController home, int index, long holdMillis) throws InterruptedException {
		// Touches the centre of the tile's drawn bounds. Indexes follow the gallery: the six
		// built-in tiles sit at 0 to 5 and shortcuts follow from 6 in store order.
		Rect bounds = home.galleryView.getItem(index).bounds;
		touch(home.galleryView, bounds.centerX(), bounds.centerY(), holdMillis);
	}

	/** Chooses the custom wallpaper (mode 3): a 48 x 80 image of one colour, not yet loaded. */
	static File customWallpaper() throws Exception {
		// The folders are created first, then the mode file receives the single text character 3.
		File wallpaper = new File(Environment.getExternalStorageDirectory(), "ShuShanIT/Wallpaper");
		wallpaper.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(wallpaper, "Wallpaper"))) {
			out.write("3".getBytes());
		}
		// Every pixel gets one colour and the image is encoded as lossless PNG, so rgb(200, 40,
		// 60) survives exactly and the first test can compare a drawn pixel with it; the width of
		// 48 is what the tests later read back from the cache.
		Bitmap custom = Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888);
		custom.eraseColor(Color.rgb(200, 40, 60));
		try (FileOutputStream out = new FileOutputStream(new File(wallpaper, "wallpaperCustom.jpg"))) {
			custom.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The cache is released only after both files exist, so whatever loads the wallpaper next
		// reads the new mode and image. The returned folder serves as a shortcut target here and
		// as a folder to open in the share tests.
		BitmapCache.getInstance().release();
		return wallpaper;
	}

	// Job 1: the custom wallpaper (mode 3) is the background, the splash gives way to the grid of
	// six tiles and the saved shortcut, and the window shows the wallpaper.
	@Test
	public void startShowsWallpaperSplashThenGrid() throws Exception {
		File wallpaper = customWallpaper();
		// A shortcut added before the grid has read the store joins the one saved earlier.
		File store = new File(Environment.getExternalStorageDirectory(), "ExampleSoft/AppShortcut/AppShortcut");
		// Each store line holds fields joined by the >T< separator: a leading type code, the title
		// and the path. Here the title Saved points at the folder above the wallpaper.
		store.getParentFile().mkdirs();
		java.nio.file.Files.write(store.toPath(), ("1>T<Saved>T<" + wallpaper.getParent() + "\n").getBytes());
		// This shortcut is added through the store before launch, so the grid lists the saved line
		// first at index 6 and this one at index 7.
		ShortcutStore.getInstance().addShortcut(FileType.EFolder, "Wallpaper", wallpaper.getPath());

		AndroidManagerActivity activity = launch(0);
		// The width of 48 shows that setup itself loaded the custom image into the cache, before
		// any looper time passed.
		assertEquals(48, BitmapCache.getInstance().getCurrentBitmap().getWidth());
		// Right after setup, item 0 (the splash) is shown and item 1 is not. Three seconds of
		// looper time switch them and drop view 0 entirely.
		assertTrue(activity.viewManager.isItemShown(0));
		assertFalse(activity.viewManager.isItemShown(1));
		idle(3000);
		assertTrue(activity.viewManager.isItemShown(1));
		assertNull(activity.viewManager.getView(0));
		MainViewController home = home(activity);
		// The six built-in tiles plus the two shortcuts give eight.
		assertEquals(8, home.galleryView.getItemCount());
		assertEquals("Saved", home.galleryView.getItem(6).title);
		assertEquals("Wallpaper", home.galleryView.getItem(7).title);

		View window = activity.getWindow().getDecorView();
		// The decor view is drawn into an offscreen bitmap of its own size; a pixel three in from
		// the bottom-right corner must hold exactly the wallpaper colour.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		assertEquals(Color.rgb(200, 40, 60), screen.getPixel(screen.getWidth() - 3, screen.getHeight() - 3));
	}

	// Job 2: each tile opens its page (web: its activity), the page is resumed while shown and
	// paused when left, and Back returns to the grid.
	@Test
	public void eachTileOpensItsPageAndBackReturns() throws Exception {
		// With it present the media pages' scans walk /storage/, not the machine's /mnt/.
		boolean madeSdcard = new File("/storage/sdcard0").mkdirs();
		// The folder is deleted afterwards only if this test created it, so an existing
		// /storage/sdcard0 is left alone.
		try {
			AndroidManagerActivity activity = launch(1001);
			MainViewController home = home(activity);
			// Tile 4 is left out of the loop because it starts a separate activity instead of a
			// page; it is checked after the loop.
			for (int tile : new int[] {0, 1, 2, 3, 5}) {
				tapTile(home, tile, 0);
				// Page ids are the tile index plus one, capped at 5. Tile 0 opens page 1 and tile
				// 3 opens page 4, while tile 5 also maps to page 5.
				assertEquals(Math.min(tile + 1, 5), home.contentViewManager.getCurrentId());
				// Only tiles 0 and 1 have a resume flag checked: the files page's navigating field
				// for tile 0 and the movies page's active field for tile 1. The other tiles check
				// only the page id.
				Object page = tile == 0 ? home.filesPage : home.moviesPage;
				String resumed = tile == 0 ? "navigating" : "active";
				if (tile < 2) assertTrue((Boolean) field(page, resumed));
				backToGrid(activity, home);
				// The flag must drop once Back has left the page, which shows that the page is
				// paused when hidden.
				if (tile < 2) assertFalse((Boolean) field(page, resumed));
			}
			tapTile(home, 4, 0);
			// The browser is reached only through an intent, so the check reads the next started
			// activity from the shadow instead of a page id.
			assertEquals(InternetExplorerActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		} finally {
			if (madeSdcard) new File("/storage/sdcard0").delete();
		}
	}

	// Job 3: shortcuts added elsewhere show on the grid; folder, file and web shortcuts open; one
	// whose file is gone does nothing; long-press, delete removes it from the grid and its file.
	@Test
	public void shortcutsOpenAndDelete() throws Exception {
		// A real folder and an empty file are created so the folder and file shortcuts resolve;
		// gone.txt is never created.
		File folder = new File(Environment.getExternalStorageDirectory(), "Docs");
		File note = new File(folder, "note.txt");
		folder.mkdirs();
		note.createNewFile();
		// A home that was closed before hears no more of the store.
		ActivityController<AndroidManagerActivity> closed = Robolectric.buildActivity(AndroidManagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AndroidManagerActivity.class).putExtra("Launch_mode", 1001)).setup();
		MainViewController closedHome = home(closed.get());
		// The first activity goes through the full pause, stop and destroy teardown before the
		// second one launches. Its controller is kept so that the later count of six can show it
		// took none of the four new shortcuts.
		closed.pause().stop().destroy();
		AndroidManagerActivity activity = launch(1001);
		MainViewController home = home(activity);
		ShortcutStore store = ShortcutStore.getInstance();
		// These are added after launch, so the live grid has to pick them up from the store. They
		// land at indexes 6 to 9 in this order, and 6 + 4 gives 10 tiles.
		store.addShortcut(FileType.EFolder, "Docs", folder.getPath());
		store.addShortcut(FileType.EFile, "note.txt", note.getPath());
		store.addShortcut(FileType.EWeb, "Site", "http://localhost/start");
		store.addShortcut(FileType.EFile, "gone.txt", folder.getPath() + "/gone.txt");
		assertEquals(10, home.galleryView.getItemCount());
		assertEquals(6, closedHome.galleryView.getItemCount());

		tapTile(home, 6, 0);
		// A folder shortcut opens the files page (id 1) with its path bar already set to the
		// folder.
		assertEquals(1, home.contentViewManager.getCurrentId());
		assertEquals(folder.getPath(), ((EditBar) field(home.filesPage, "pathBar")).getText());
		backToGrid(activity, home);

		tapTile(home, 7, 0);
		// A file shortcut starts a VIEW intent for the file URI, with the MIME type taken from the
		// .txt extension.
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(note), open.getData());
		assertEquals("text/plain", open.getType());
		tapTile(home, 8, 0);
		open = shadowOf(activity).getNextStartedActivity();
		// A web shortcut views its address as HTML.
		assertEquals("http://localhost/start", open.getDataString());
		assertEquals("text/html", open.getType());
		tapTile(home, 9, 0);
		// The shortcut whose file is missing starts nothing and leaves the grid in place.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, home.contentViewManager.getCurrentId());

		// An 800 ms hold on the Docs tile brings up the shortcut menu, whose first entry deletes.
		// After that, note.txt moves up to index 6 and the store no longer holds a Docs entry.
		tapTile(home, 6, 800);
		assertEquals(View.VISIBLE, home.shortcutMenu.getVisibility());
		tapMenu(home.shortcutMenu, 0);
		assertEquals(9, home.galleryView.getItemCount());
		assertEquals("note.txt", home.galleryView.getItem(6).title);
		for (Object shortcut : store.getShortcuts()) {
			assertFalse("Docs".equals(((PathInfo) shortcut).name));
		}
	}

	// Job 4: Menu shows the popup (app home, exit); Back on the grid asks to exit and confirm
	// exits with the cache released; Launch_mode 1001 starts without the splash.
	@Test
	public void menuPopupBackExitAndLaunchMode() throws Exception {
		AndroidManagerActivity activity = launch(1001);
		assertNull(activity.splashScreen);
		assertTrue(activity.viewManager.isItemShown(1));
		MainViewController home = home(activity);
		// A page is opened first so that the popup's first entry has a page to return from to the
		// grid; the popup has two entries.
		tapTile(home, 2, 0);
		key(activity, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, home.popupMenu.getVisibility());
		assertEquals(2, home.popupMenu.getItemCount());
		tapMenu(home.popupMenu, 0);
		assertEquals(0, home.contentViewManager.getCurrentId());

		key(activity, KeyEvent.KEYCODE_MENU);
		// The second entry asks to exit through a dialog, and the negative button dismisses it
		// without finishing.
		tapMenu(home.popupMenu, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(activity.isFinishing());

		// Back on the grid raises the exit dialog again. Confirming finishes the activity, and
		// after a short idle the cache holds no bitmap.
		key(activity, KeyEvent.KEYCODE_BACK);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(activity.isFinishing());
		assertNull(BitmapCache.getInstance().getCurrentBitmap());
	}
}
