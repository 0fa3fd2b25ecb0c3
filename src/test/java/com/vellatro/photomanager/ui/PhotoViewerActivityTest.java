package com.vellatro.photomanager.ui;

import static com.vellatro.filebrowser.FileBrowserViewTest.idle;
import static com.vellatro.filebrowser.FileBrowserViewTest.tap;
import static com.vellatro.infopage.HomeMenuTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.TitleBar;
import com.vellatro.utility.ThumbnailManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerActivityTest {
	private final ArrayList<String> paths = new ArrayList<String>();
	private File dir;
	private boolean madeSdcard;
	private PhotoViewerActivity activity;
	private PhotoPagerView pager;

	// Three tall noisy photos in the thumbnail cache (its Album folder made), as after the photo tab's scan.
	@Before
	public void setUp() throws Exception {
		madeSdcard = new File("/storage/sdcard0").mkdirs();
		dir = new File("/storage/sdcard0/viewer" + System.nanoTime());
		assertTrue(dir.mkdirs());
		Field instance = ThumbnailManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		new File(Environment.getExternalStorageDirectory(), "AcmeMedia/Album").mkdirs();
		for (int n = 0; n < 3; n++) {
			File file = photo(new File(dir, "p" + n + ".png"), 100, 400);
			ThumbnailManager.getInstance().addImageFile(file.getName(), dir.getPath());
			paths.add(file.getPath());
		}
	}

	// A noisy PNG: the scans skip files under 1 KB.
	static File photo(File file, int width, int height) throws Exception {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				photo.setPixel(x, y, 0xff000000 | random.nextInt());
			}
		}
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@After
	public void tearDown() {
		clean(dir, madeSdcard);
	}

	static void clean(File dir, boolean madeSdcard) {
		ThumbnailManager.getInstance().release();
		for (File file : dir.listFiles()) {
			file.delete();
		}
		dir.delete();
		if (madeSdcard) {
			new File("/storage/sdcard0").delete();
		}
	}

	// Opened as PhotoGalleryController.openPhotoViewer opens it, then the previews are loaded.
	private void open(int index) throws Exception {
		Intent intent = new Intent().putExtra("PhotoPathList", paths).putExtra("PhotoIndexInList", index);
		activity = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
		pager = activity.imageViewer.imageView;
		loaded();
	}

	private void loaded() throws Exception {
		for (int wait = 0; wait < 50 && pager.currentSlot.preview == null; wait++) {
			Thread.sleep(100);
			idle();
		}
		assertNotNull(pager.currentSlot.preview);
	}

	private void touch(int action, int... xy) {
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
		pager.onTouchEvent(MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void swipe(int from, int to) {
		touch(MotionEvent.ACTION_DOWN, from, 235);
		for (int x = from; x != to; x += to > from ? 20 : -20) {
			touch(MotionEvent.ACTION_MOVE, x, 235);
		}
		touch(MotionEvent.ACTION_UP, to, 235);
		idle();
	}

	private void key(int code) {
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	@Test
	public void opensAtTheTappedPhotoSwipesAndZooms() throws Exception {
		open(1);
		assertEquals(paths.get(0), pager.getSlot(0).name);
		assertEquals(paths.get(1), activity.imageViewer.getCurrentPath());
		assertEquals(paths.get(2), pager.getSlot(2).name);

		swipe(300, 0);
		assertEquals(2, activity.currentIndex);
		assertEquals(paths.get(2), activity.imageViewer.getCurrentPath());
		swipe(0, 300);
		swipe(0, 300);
		assertEquals(0, activity.currentIndex);
		assertEquals(paths.get(0), activity.imageViewer.getCurrentPath());
		loaded();

		// A pinch whose centre is left of the image grows it from its left edge.
		int left = pager.currentSlot.clipBounds.left;
		int width = pager.currentSlot.clipBounds.width();
		assertTrue(left > 20);
		touch(MotionEvent.ACTION_DOWN, 10, 200);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 200, 30, 270);
		touch(MotionEvent.ACTION_MOVE, 10, 200, 30, 320);
		assertEquals(1.1f, pager.scale, 0.001f);
		assertEquals(left, pager.currentSlot.clipBounds.left);
		assertEquals(width * 11 / 10, pager.currentSlot.clipBounds.width(), 1);
	}

	// Robolectric 4.18's own WallpaperManager shadow names an SDK 36 class and cannot load on SDK 35.
	@Implements(WallpaperManager.class)
	public static class WallpaperShadow {
		static Bitmap wallpaper;

		@Implementation
		protected static WallpaperManager getInstance(Context context) {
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
	public void menuRotatesSetsTheWallpaperSharesAndGoesBack() throws Exception {
		open(0);
		String path = paths.get(0);
		// A tap shows the menu, Back hides it; a second tap shows it again, as Menu does.
		tap(pager, 150, 235);
		assertEquals(View.VISIBLE, activity.imageViewer.popUpMenu.getVisibility());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, activity.imageViewer.popUpMenu.getVisibility());
		tap(pager, 150, 235);
		assertEquals(View.VISIBLE, activity.imageViewer.popUpMenu.getVisibility());

		// Rotate up turns the file and its thumbnail.
		Bitmap thumbnail = ThumbnailManager.getInstance().getBitmap(path);
		tapItem(activity.imageViewer.popUpMenu, 0);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		assertEquals(400, bounds.outWidth);
		assertEquals(100, bounds.outHeight);
		assertEquals(thumbnail.getHeight(), ThumbnailManager.getInstance().getBitmap(path).getWidth());

		// Wallpaper: the crop frame's part goes to the WallpaperManager.
		key(KeyEvent.KEYCODE_MENU);
		tapItem(activity.imageViewer.popUpMenu, 2);
		tap(activity.imageViewer.titleBar, 20, 15);
		for (int wait = 0; wait < 50 && ShadowToast.getTextOfLatestToast() == null; wait++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(activity.getString(R.string.set_phone_wallpaper_success), ShadowToast.getTextOfLatestToast());
		// The frame has the screen's shape and the turned photo's full height.
		assertEquals(100, WallpaperShadow.wallpaper.getHeight());
		assertEquals(100 * 320 / 470, WallpaperShadow.wallpaper.getWidth(), 2);

		key(KeyEvent.KEYCODE_MENU);
		tapItem(activity.imageViewer.popUpMenu, 3);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));

		assertFalse(activity.isFinishing());
		key(KeyEvent.KEYCODE_MENU);
		tapItem(activity.imageViewer.popUpMenu, 4);
		assertTrue(activity.isFinishing());
	}
}
