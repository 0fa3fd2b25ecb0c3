package com.vellatro.infopage;

import static com.vellatro.filebrowser.FileBrowserViewTest.idle;
import static com.vellatro.filebrowser.FileBrowserViewTest.tap;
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
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ImageGalleryView;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.TitleBar;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.BitmapCache;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.ThumbnailManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeMenuTest {
	private Activity activity;
	private HomeMenu menu;
	private final int[] completed = { 0 };

	// Page 5 as MainViewController.initBrowserView builds it.
	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		BitmapCache cache = BitmapCache.getInstance();
		cache.setContext(activity);
		menu = new HomeMenu(activity, activity);
		menu.markDirty();
		menu.setIcons(cache.getBitmap(R.drawable.action_bar_bg), cache.getBitmap(R.drawable.ie_go_button),
				cache.getBitmap(R.drawable.ie_go_button_click), cache.getBitmap(R.drawable.list_split),
				cache.getBitmap(R.drawable.list_item_focus));
		menu.buildView();
		SMITViewManager content = new SMITViewManager(activity);
		content.addPage(menu.getViewManager(), null, 5, Alignment.ALIGNMATCHPARENT, true);
		menu.setCallback(new OnCompleteCallback() {
			public void onComplete() {
				completed[0]++;
			}
		});
		activity.setContentView(content);
		content.showItem(5);
		idle();
	}

	// The folder AndroidManagerActivity and the web browser read.
	private static File data(String path) {
		return new File(Environment.getExternalStorageDirectory(), "ShuShanIT/" + path);
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(data(path).toPath()));
	}

	private void row(int index) {
		tap(menu.listView, 100, 60 * index + 30);
	}

	private static EditText dialogText() {
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	public static <T> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			find(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	public static void tapItem(PopUpMenu popup, int index) throws Exception {
		Field items = PopUpMenu.class.getDeclaredField("items");
		items.setAccessible(true);
		Rect bounds = ((PopUpMenuItem) ((List<?>) items.get(popup)).get(index)).bounds;
		tap(popup, bounds.centerX(), bounds.centerY());
	}

	@Test
	public void clearCacheHomeUrlShareHelpAndAbout() throws Exception {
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
		idle();
		assertEquals("http://example.org/", read("IE/HomeURL"));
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
		tap(back, back.getWidth() - 20, 15);
		assertEquals(list, menu.viewManager.getCurrentId());
		row(5);
		assertEquals(menu.viewManager.indexOfPage(menu.aboutView), menu.viewManager.getCurrentId());
		assertTrue(menu.handleKey(4));
		idle();
		assertEquals(list, menu.viewManager.getCurrentId());
		assertFalse(menu.handleKey(4));
	}

	@Test
	public void wallpaperBuiltInAndCustomAreSavedAndApplied() throws Exception {
		row(2);
		tapItem(menu.popupMenu, 1);
		assertEquals("1", read("Wallpaper/Wallpaper"));
		assertEquals(1, completed[0]);
		Bitmap wind = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_bg_1);
		assertTrue(wind.sameAs(BitmapCache.getInstance().getCurrentBitmap()));

		// Custom: a photo picked in the gallery picker, cropped in the viewer.
		File sdcard = new File("/storage/sdcard0");
		boolean madeSdcard = sdcard.mkdirs();
		File dir = new File(sdcard, "settings" + System.nanoTime());
		File photo = new File(dir, "photo.png");
		Field instance = ThumbnailManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		try {
			assertTrue(dir.mkdirs());
			// Noise (the scan skips files under 1 KB) around a plain middle.
			Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
			Random random = new Random(1);
			for (int x = 0; x < 300; x++) {
				for (int y = 0; y < 200; y++) {
					image.setPixel(x, y, Math.abs(x - 150) < 50 && Math.abs(y - 100) < 30 ? 0xff3366cc : 0xff000000 | random.nextInt());
				}
			}
			FileOutputStream out = new FileOutputStream(photo);
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			row(2);
			tapItem(menu.popupMenu, 3);
			ImageGalleryView gallery = find(menu.fileBrowser.getRootView(), ImageGalleryView.class,
					new ArrayList<ImageGalleryView>()).get(0);
			ImageGalleryItem found = null;
			for (int wait = 0; found == null && wait < 200; wait++) {
				Thread.sleep(100);
				idle();
				for (int i = 0; i < gallery.getItemCount(); i++) {
					if (dir.getPath().equals(gallery.getItem(i).url)) {
						found = gallery.getItem(i);
					}
				}
			}
			tap(gallery, found.bounds.centerX(), found.bounds.centerY());
			List<TitleBar> bars = find(menu.fileBrowser.getRootView(), TitleBar.class, new ArrayList<TitleBar>());
			tap(bars.get(bars.size() - 1), 20, 15);
			assertEquals(photo.getPath(), menu.photoMenu.getCurrentPath());
			for (int wait = 0; wait < 10; wait++) {
				Thread.sleep(100);
				idle();
			}
			// The viewer's title bar: its left button keeps the framed part.
			TitleBar keep = find(menu.photoMenu.getView(), TitleBar.class, new ArrayList<TitleBar>()).get(0);
			tap(keep, 20, 15);
			Bitmap saved = BitmapFactory.decodeFile(data("Wallpaper/wallpaperCustom.jpg").getPath());
			int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
			assertTrue(Color.blue(middle) > 170 && Color.red(middle) < 90);
			assertEquals("3", read("Wallpaper/Wallpaper"));
			assertEquals(2, completed[0]);
			assertEquals(saved.getWidth(), BitmapCache.getInstance().getCurrentBitmap().getWidth());
		} finally {
			ThumbnailManager.getInstance().release();
			photo.delete();
			dir.delete();
			if (madeSdcard) {
				sdcard.delete();
			}
		}
	}
}
