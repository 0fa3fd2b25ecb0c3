/*
 * Runs the settings page from the app's start through openTile(5) and checks each row's effect,
 * mostly on files under ShuShanIT on external storage. Clear cache removes IE/page.cache only,
 * home URL writes IE/HomeURL, and share starts an ACTION_SEND text intent. Help and about are left
 * by a title-bar button and the Back key. Wallpaper choices write Wallpaper/Wallpaper and replace
 * the home background bitmap. Rows are hit at a 60-pixel pitch, and nested views are found with
 * find.
 */
package com.vellatro.infopage;

import static com.vellatro.androidmanager.ui.MainActivityTest.field;
import static com.vellatro.androidmanager.ui.MainActivityTest.idle;
import static com.vellatro.androidmanager.ui.MainActivityTest.key;
import static com.vellatro.androidmanager.ui.MainActivityTest.tapMenu;
import static com.vellatro.androidmanager.ui.MainActivityTest.touch;
import static com.vellatro.photomanager.ui.PhotosTest.clean;
import static com.vellatro.photomanager.ui.PhotosTest.openTile;
import static com.vellatro.photomanager.ui.PhotosTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ImageGalleryView;
import com.vellatro.uicontrol.TitleBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings job, run from the app's start: the settings tile builds page 5. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeMenuTest {
	private HomeMenu menu;

	// The folder AndroidManagerActivity and the web browser read.
	private static File data(String path) {
		return new File(Environment.getExternalStorageDirectory(), "ShuShanIT/" + path);
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(data(path).toPath()));
	}

	private void row(int index) throws Exception {
		// Rows are taken as 60 px tall, so row n is touched at its middle, y = 60n + 30; row 4 is
		// at y 270.
		touch(menu.listView, 100, 60 * index + 30, 0);
	}

	private static EditText dialogText() {
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	// The home screen's background, which the settings page's callback sets.
	private Bitmap background() throws Exception {
		// Both fields are private: viewManager on the activity, then backgroundBitmap on it.
		return (Bitmap) field(field(menu.context, "viewManager"), "backgroundBitmap");
	}

	/**
	 * Depth-first, with each parent before its children, so matches come in visiting order. The
	 * list passed in is filled and returned, letting callers chain get(0).
	 */
	public static <T> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			find(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	@Test
	public void clearCacheHomeUrlWallpaperShareHelpAndAbout() throws Exception {
		// The photo for the custom wallpaper is there before the app starts, as the scan needs.
		boolean madeSdcard = new File("/storage/sdcard0").mkdirs();
		File dir = new File("/storage/sdcard0/settings" + System.nanoTime());
		// A new name each run; mkdirs returns true only when the folder did not exist.
		assertTrue(dir.mkdirs());
		File photo = photo(new File(dir, "photo.png"), 300, 200);
		try {
			run(photo, dir);
		} finally {
			clean(dir, madeSdcard);
		}
	}

	private void run(File photo, File dir) throws Exception {
		menu = (HomeMenu) field(openTile(5), "settingsPage");
		Activity activity = (Activity) menu.context;
		// mkdirs and createNewFile return false for existing paths, so these files must be absent
		// when the test starts.
		assertTrue(data("IE/Collection").mkdirs());
		assertTrue(data("IE/page.cache").createNewFile());
		assertTrue(data("IE/HomeURL").createNewFile());
		row(0);
		assertFalse(data("IE/page.cache").exists());
		assertTrue(data("IE/HomeURL").exists() && data("IE/Collection").exists());
		assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());

		row(1);
		dialogText().setText("http://example.org/");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1000);
		assertEquals("http://example.org/", read("IE/HomeURL"));
		// Reopening the dialog must show the saved URL already filled in.
		row(1);
		assertEquals("http://example.org/", dialogText().getText().toString());

		row(3);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.app_share_info), share.getStringExtra(Intent.EXTRA_TEXT));

		// Help is left by its back button, about by the Back key.
		int list = menu.viewManager.indexOfPage(menu.listView);
		row(4);
		assertEquals(menu.viewManager.indexOfPage(menu.helpView), menu.viewManager.getCurrentId());
		TitleBar back = find(menu.helpView, TitleBar.class, new ArrayList<TitleBar>()).get(0);
		// The help title bar's back button sits 20 px in from its right edge.
		touch(back, back.getWidth() - 20, 15, 0);
		assertEquals(list, menu.viewManager.getCurrentId());
		row(5);
		assertEquals(menu.viewManager.indexOfPage(menu.aboutView), menu.viewManager.getCurrentId());
		key(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(list, menu.viewManager.getCurrentId());

		// Wallpaper: a built-in one is saved and becomes the background.
		row(2);
		// popupMenu entry 1 stores "1" and sets the bitmap of app_bg_1, compared pixel for pixel
		// with sameAs.
		tapMenu(menu.popupMenu, 1);
		assertEquals("1", read("Wallpaper/Wallpaper"));
		assertTrue(BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_bg_1).sameAs(background()));

		// Custom: a photo picked in the gallery picker, cropped in the viewer.
		row(2);
		tapMenu(menu.popupMenu, 3);
		ImageGalleryView gallery = find(menu.fileBrowser.getRootView(), ImageGalleryView.class,
				new ArrayList<ImageGalleryView>()).get(0);
		ImageGalleryItem found = null;
		// Up to 200 rounds, each a 100 ms sleep plus 1 s of idle, wait for the gallery item whose
		// url is the photo's folder. If none appears, found stays null and the touch below fails.
		for (int wait = 0; found == null && wait < 200; wait++) {
			Thread.sleep(100);
			idle(1000);
			for (int i = 0; i < gallery.getItemCount(); i++) {
				if (dir.getPath().equals(gallery.getItem(i).url)) {
					found = gallery.getItem(i);
				}
			}
		}
		touch(gallery, found.bounds.centerX(), found.bounds.centerY(), 0);
		List<TitleBar> bars = find(menu.fileBrowser.getRootView(), TitleBar.class, new ArrayList<TitleBar>());
		// The last TitleBar in depth-first order; its button at x = 20 opens the chosen photo in
		// photoMenu.
		touch(bars.get(bars.size() - 1), 20, 15, 0);
		assertEquals(photo.getPath(), menu.photoMenu.getCurrentPath());
		// Ten more rounds of sleep and idle give the viewer time to load the photo before it is
		// cropped.
		for (int wait = 0; wait < 10; wait++) {
			Thread.sleep(100);
			idle(1000);
		}
		// The viewer's title bar: its left button keeps the framed part.
		TitleBar keep = find(menu.photoMenu.getView(), TitleBar.class, new ArrayList<TitleBar>()).get(0);
		touch(keep, 20, 15, 0);
		Bitmap saved = BitmapFactory.decodeFile(data("Wallpaper/wallpaperCustom.jpg").getPath());
		// The crop's centre pixel must be strongly blue and weakly red (blue above 170, red below
		// 90).
		int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		assertTrue(Color.blue(middle) > 170 && Color.red(middle) < 90);
		assertEquals("3", read("Wallpaper/Wallpaper"));
		// Matching widths show that the saved crop, not a built-in image, became the background.
		assertEquals(saved.getWidth(), background().getWidth());
	}
}
