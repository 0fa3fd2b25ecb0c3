/*
 * Tests the photo tab end to end under native graphics. Before each test, three noisy 100x400 PNGs
 * are written into a fresh folder, the shared thumbnail manager is cleared, the app is launched
 * and the photos tile is tapped. Setup then waits until the grid lists all three photos and keeps
 * them in grid order. One test drives the grid's long-press menu (details, delete, rename),
 * changes reported through DisplayHelper, and what release stops. The other opens the viewer from
 * a grid tap and drives its menu, swipes and a pinch. After each test, clean releases the
 * thumbnail manager and removes the files and folders the test made.
 */
package com.vellatro.photomanager.ui;

import static com.vellatro.androidmanager.ui.MainActivityTest.field;
import static com.vellatro.androidmanager.ui.MainActivityTest.home;
import static com.vellatro.androidmanager.ui.MainActivityTest.idle;
import static com.vellatro.androidmanager.ui.MainActivityTest.key;
import static com.vellatro.androidmanager.ui.MainActivityTest.launch;
import static com.vellatro.androidmanager.ui.MainActivityTest.tapMenu;
import static com.vellatro.androidmanager.ui.MainActivityTest.tapTile;
import static com.vellatro.androidmanager.ui.MainActivityTest.touch;
import static com.vellatro.infopage.HomeMenuTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.vellatro.androidmanager.R;
import com.vellatro.androidmanager.ui.MainViewController;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.SAListViewStyle;
import com.vellatro.utility.DisplayHelper;
import com.vellatro.utility.ThumbnailManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo tab's jobs, each run from the app's start: the photos tile (page 4), a photo for the viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {
	/**
	 * The nanoTime suffix gives each test instance its own folder, and start asserts that mkdirs
	 * created it, so a folder already present fails the setup.
	 */
	private final File dir = new File("/storage/sdcard0/photos" + System.nanoTime());
	/**
	 * True only when this test created /storage/sdcard0 itself, so clean deletes that folder in
	 * that case alone.
	 */
	private boolean madeSdcard;
	private PhotoGalleryController photos;
	// This test's photos in the grid's order.
	private final List<ImageGalleryItem> shown = new ArrayList<ImageGalleryItem>();
	/**
	 * Set only by the viewer test; loaded, pointers and swipe read pager, so they need it assigned
	 * first.
	 */
	private PhotoViewerActivity viewer;
	private PhotoPagerView pager;

	/** The app started as LaunchChoiceListener starts it (no splash), with a fresh media scanner; a home tile tapped. */
	public static MainViewController openTile(int tile) throws Exception {
		// Nulling the private static singleton field means the launch below cannot reuse a
		// thumbnail manager, with its cache and listeners, left by an earlier test.
		Field instance = ThumbnailManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		MainViewController home = home(launch(1001));
		tapTile(home, tile, 0);
		return home;
	}

	/** A noisy PNG (the scans skip files under 1 KB) with a plain middle third. */
	public static File photo(File file, int width, int height) throws Exception {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A fixed seed makes every photo the same and repeatable; the noise keeps the compressed
		// PNG large enough for the scans.
		Random random = new Random(1);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Integer division maps each axis to thirds, and only the middle third gives 1:
				// for width 100, x from 34 (102/100) to 66 (198/100); for height 400, y from 134
				// to 266.
				boolean middle = x * 3 / width == 1 && y * 3 / height == 1;
				// OR-ing in 0xff000000 forces full alpha onto the random colour, so every pixel is
				// opaque.
				photo.setPixel(x, y, middle ? 0xff3366cc : 0xff000000 | random.nextInt());
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the bytes written.
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Expects dir to exist and to hold only files, since listFiles is used without a null check
	 * and only direct children are deleted.
	 */
	public static void clean(File dir, boolean madeSdcard) {
		ThumbnailManager.getInstance().release();
		for (File file : dir.listFiles()) {
			file.delete();
		}
		dir.delete();
		// Deleting a directory that still has entries returns false, so an sdcard0 holding other
		// folders is left in place.
		if (madeSdcard) {
			new File("/storage/sdcard0").delete();
		}
	}

	// Three photos, then the photos tile; the scan lists them in the grid.
	@Before
	public void start() throws Exception {
		// mkdirs returns true only when it made the folder, which records whether teardown should
		// remove sdcard0.
		madeSdcard = new File("/storage/sdcard0").mkdirs();
		assertTrue(dir.mkdirs());
		for (int n = 0; n < 3; n++) {
			photo(new File(dir, "p" + n + ".png"), 100, 400);
		}
		// field reads the home controller's private photoView after the tile tap opens the photo
		// page.
		photos = (PhotoGalleryController) field(openTile(3), "photoView");
		for (int n = 0; n < 3; n++) {
			// Waiting through item(..., true) lets the background scan list all three photos
			// before any test step runs.
			assertNotNull(item("p" + n + ".png", true));
		}
		// A grid item's url holds its folder and its title the file name, so this keeps only this
		// test's photos, still in grid order.
		for (Object each : photos.galleryView.getItems()) {
			if (dir.getPath().equals(((ImageGalleryItem) each).url)) {
				shown.add((ImageGalleryItem) each);
			}
		}
	}

	@After
	public void tearDown() {
		clean(dir, madeSdcard);
	}

	// The grid's item for a photo of this test, waiting for the scan (null once it is gone).
	private ImageGalleryItem item(String name, boolean wait) throws Exception {
		// With wait true, up to 100 passes run, each costing 100 ms of real time plus 1000 ms of
		// looper time. With wait false there is one look; on a miss it still sleeps and idles
		// once, then returns null without looking again.
		for (int tries = 0; tries < (wait ? 100 : 1); tries++) {
			for (Object each : photos.galleryView.getItems()) {
				ImageGalleryItem found = (ImageGalleryItem) each;
				// Both folder and name must match, because photos elsewhere on sdcard0 may share a
				// file name.
				if (dir.getPath().equals(found.url) && name.equals(found.title)) {
					return found;
				}
			}
			// The sleep gives the scanner's own thread real time to work; idle then runs what it
			// posted to the main looper so the grid updates.
			Thread.sleep(100);
			idle(1000);
		}
		return null;
	}

	/**
	 * A hold of 800 ms acts as a long press that opens the item's popup menu; 0 is a plain tap
	 * that opens the viewer.
	 */
	private void tap(ImageGalleryItem item, long holdMillis) throws Exception {
		touch(photos.galleryView, item.bounds.centerX(), item.bounds.centerY(), holdMillis);
	}

	private void rename(ImageGalleryItem item, String name) throws Exception {
		tap(item, 800);
		tapMenu(photos.popupMenu, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The rename dialog must come up filled with the current title before the new name
		// replaces it.
		assertEquals(item.title, ((EditText) shadowOf(dialog).getView()).getText().toString());
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1000);
	}

	@Test
	public void scanFillsTheGridWithRenameDeleteDetailsAndChangesFromOtherPages() throws Exception {
		ImageGalleryItem first = shown.get(0);
		ImageGalleryItem second = shown.get(1);
		File secondFile = new File(dir, second.title);

		// Details of the second photo, closed by Back.
		tap(second, 800);
		tapMenu(photos.popupMenu, 2);
		// The first SAListView found inside the details view is the row list. Its rows are name,
		// folder, a timestamp, width, height and size in KB.
		List<SAListViewStyle> rows = find(photos.menu.getView(), SAListView.class, new ArrayList<SAListView>()).get(0).getItems();
		assertEquals(second.title, rows.get(0).url);
		assertEquals(dir.getPath(), rows.get(1).url);
		assertTrue(rows.get(2).url.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("100", rows.get(3).url);
		assertEquals("400", rows.get(4).url);
		// The size row must begin with the whole kilobytes then a dot: a 5000-byte file gives
		// 5000/1024 = 4, so the row starts with "4.".
		assertTrue(rows.get(5).url.startsWith(secondFile.length() / 1024 + "."));
		key((Activity) photos.context, KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, photos.menu.getVisibility());

		// Delete the first photo; the second moves up one place.
		tap(first, 800);
		// Popup item 1 deletes at once; the file and its grid item are gone with no dialog in
		// between.
		tapMenu(photos.popupMenu, 1);
		assertFalse(new File(dir, first.title).exists());
		assertNull(item(first.title, false));

		// Rename: an empty name is refused, then the file, grid, thumbnail and viewer list follow.
		rename(second, " ");
		assertTrue(secondFile.exists());
		rename(second, "c.png");
		assertTrue(new File(dir, "c.png").exists());
		// assertSame shows the grid updates the existing item in place rather than adding a new
		// one.
		assertSame(second, item("c.png", false));
		// The thumbnail cache is keyed by full path, so the bitmap must now be found under the new
		// name.
		assertNotNull(ThumbnailManager.getInstance().getBitmap(dir + "/c.png"));
		tap(second, 0);
		Intent opened = shadowOf((Activity) photos.context).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), opened.getComponent().getClassName());
		// The viewer intent carries the whole path list plus an index into it, and that index must
		// point at the renamed path.
		int index = opened.getIntExtra("PhotoIndexInList", -1);
		assertEquals(dir + "/c.png", opened.getStringArrayListExtra("PhotoPathList").get(index));

		// Changes made on other pages: added, renamed, removed.
		photo(new File(dir, "d.png"), 100, 400);
		// As the checks that follow show, true, false announces an added file and false, true a
		// removed one.
		DisplayHelper.getInstance().notifyChange("d.png", dir.getPath(), true, false);
		assertNotNull(item("d.png", true));
		assertTrue(new File(dir, "d.png").renameTo(new File(dir, "e.png")));
		// The file is renamed on disk first; the notice only tells the page about it.
		DisplayHelper.getInstance().onFileRenamed(null, "d.png", "e.png", dir.getPath());
		assertNotNull(item("e.png", false));
		assertTrue(photos.pathList.contains(dir + "/e.png"));
		assertNotNull(ThumbnailManager.getInstance().getBitmap(dir + "/e.png"));
		DisplayHelper.getInstance().notifyChange("c.png", dir.getPath(), false, true);
		assertNull(item("c.png", false));
		assertFalse(photos.pathList.contains(dir + "/c.png"));

		// Released, the page hears no more of the scanner nor of other pages.
		photos.release();
		ThumbnailManager.getInstance().addImageFile(photo(new File(dir, "f.png"), 100, 400).getName(), dir.getPath());
		assertNull(item("f.png", false));
		DisplayHelper.getInstance().notifyChange("e.png", dir.getPath(), false, true);
		assertNotNull(item("e.png", false));
	}

	private void loaded() throws Exception {
		// The current slot's preview is decoded off the main thread, so this polls up to 50 times,
		// each with 100 ms real and 100 ms looper time.
		for (int wait = 0; wait < 50 && pager.currentSlot.preview == null; wait++) {
			Thread.sleep(100);
			idle(100);
		}
		assertNotNull(pager.currentSlot.preview);
	}

	private void pointers(int action, int... xy) {
		// Each x,y pair becomes one pointer whose id is its index; an odd trailing value is
		// ignored.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The event goes straight to pager.onTouchEvent, not through view dispatch, with pressure
		// and size 1.
		pager.onTouchEvent(MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void swipe(int from, int to) {
		pointers(MotionEvent.ACTION_DOWN, from, 235);
		// Steps of 20 px, so from and to must differ by a multiple of 20 or the loop never stops:
		// swipe(300, 0) moves through 300, 280 … 20 and then lifts at 0.
		for (int x = from; x != to; x += to > from ? 20 : -20) {
			pointers(MotionEvent.ACTION_MOVE, x, 235);
		}
		pointers(MotionEvent.ACTION_UP, to, 235);
		idle(1000);
	}

	private void viewerMenu(int index) throws Exception {
		key(viewer, KeyEvent.KEYCODE_MENU);
		tapMenu(viewer.imageViewer.popUpMenu, index);
	}

	// Robolectric 4.18's own WallpaperManager shadow names an SDK 36 class and cannot load on SDK 35.
	@Implements(WallpaperManager.class)
	public static class WallpaperShadow {
		/**
		 * Static, so the test reads the last bitmap given to setBitmap straight from the shadow
		 * class.
		 */
		static Bitmap wallpaper;

		@Implementation
		protected static WallpaperManager getInstance(Context context) {
			// Returns a blank instance whose wallpaper calls this shadow replaces, so nothing
			// touches the real service.
			return Shadow.newInstanceOf(WallpaperManager.class);
		}

		@Implementation
		protected void suggestDesiredDimensions(int width, int height) {
		}

		@Implementation
		protected void setBitmap(Bitmap bitmap) {
			wallpaper = bitmap;
		}
	}

	@Test
	@Config(shadows = WallpaperShadow.class)
	public void viewerOpensAtTheTappedPhotoSwipesZoomsRotatesSetsTheWallpaperSharesAndGoesBack() throws Exception {
		// The middle photo tapped in the grid: the viewer opens with the intent the grid starts.
		tap(shown.get(1), 0);
		Intent opened = shadowOf((Activity) photos.context).getNextStartedActivity();
		// Building the viewer from the captured intent gives it exactly the path list and index
		// that the grid sent.
		viewer = Robolectric.buildActivity(PhotoViewerActivity.class, opened).setup().get();
		pager = viewer.imageViewer.imageView;
		loaded();
		List<?> paths = viewer.photoPaths;
		int index = viewer.currentIndex;
		assertEquals(dir + "/" + shown.get(1).title, viewer.imageViewer.getCurrentPath());
		// Slots 0 and 2 hold the neighbours of the tapped photo, preloaded on each side of it.
		assertEquals(paths.get(index - 1), pager.getSlot(0).name);
		assertEquals(paths.get(index + 1), pager.getSlot(2).name);

		// A tap shows the menu, Back hides it; a second tap shows it again, as Menu does.
		touch(pager, 150, 235, 0);
		assertEquals(View.VISIBLE, viewer.imageViewer.popUpMenu.getVisibility());
		key(viewer, KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, viewer.imageViewer.popUpMenu.getVisibility());
		touch(pager, 150, 235, 0);
		assertEquals(View.VISIBLE, viewer.imageViewer.popUpMenu.getVisibility());

		// Rotate up turns the file and its thumbnail.
		String path = viewer.imageViewer.getCurrentPath();
		Bitmap thumbnail = ThumbnailManager.getInstance().getBitmap(path);
		// Popup item 0 rotates the file itself, so decoding only the bounds shows width and height
		// swapped, and the thumbnail's new width equals its old height.
		tapMenu(viewer.imageViewer.popUpMenu, 0);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		assertEquals(400, bounds.outWidth);
		assertEquals(100, bounds.outHeight);
		assertEquals(thumbnail.getHeight(), ThumbnailManager.getInstance().getBitmap(path).getWidth());

		// Wallpaper: the crop frame's part goes to the WallpaperManager.
		viewerMenu(2);
		touch(viewer.imageViewer.titleBar, 20, 15, 0);
		// The wallpaper is set off the main thread, so this polls until a toast appears.
		for (int wait = 0; wait < 50 && ShadowToast.getTextOfLatestToast() == null; wait++) {
			Thread.sleep(100);
			idle(100);
		}
		assertEquals(viewer.getString(R.string.set_phone_wallpaper_success), ShadowToast.getTextOfLatestToast());
		// The frame has the screen's shape and the turned photo's full height.
		assertEquals(100, WallpaperShadow.wallpaper.getHeight());
		// The turned photo is 400x100, so the frame spans its full height of 100 and has width
		// 100*320/470 = 68 after integer division, checked within 2 px.
		assertEquals(100 * 320 / 470, WallpaperShadow.wallpaper.getWidth(), 2);

		viewerMenu(3);
		Intent share = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Swipes to the next photo and back to the one before.
		swipe(300, 0);
		assertEquals(index + 1, viewer.currentIndex);
		assertEquals(paths.get(index + 1), viewer.imageViewer.getCurrentPath());
		swipe(0, 300);
		swipe(0, 300);
		assertEquals(index - 1, viewer.currentIndex);
		assertEquals(paths.get(index - 1), viewer.imageViewer.getCurrentPath());
		// The pinch below measures clipBounds, so it waits for the new slot's preview first.
		loaded();

		// A pinch whose centre is left of the (tall) image grows it from its left edge.
		int left = pager.currentSlot.clipBounds.left;
		int width = pager.currentSlot.clipBounds.width();
		// The two pinch fingers sit at x 10 and 30, so their centre is x 20, and left > 20 puts
		// that centre left of the image.
		assertTrue(left > 20);
		pointers(MotionEvent.ACTION_DOWN, 10, 200);
		// POINTER_DOWN with index 1 shifted into the pointer-index bits marks the second finger
		// going down.
		pointers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 200, 30, 270);
		pointers(MotionEvent.ACTION_MOVE, 10, 200, 30, 320);
		assertEquals(1.1f, pager.scale, 0.001f);
		assertEquals(left, pager.currentSlot.clipBounds.left);
		// The width grows by 10% while the left edge stays fixed: a clip 50 px wide must become
		// 55, within 1 px.
		assertEquals(width * 11 / 10, pager.currentSlot.clipBounds.width(), 1);

		assertFalse(viewer.isFinishing());
		// Popup item 4 finishes the viewer.
		viewerMenu(4);
		assertTrue(viewer.isFinishing());
	}
}
