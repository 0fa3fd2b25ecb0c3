package com.vellatro.photomanager.ui;

import static com.vellatro.filebrowser.FileBrowserViewTest.idle;
import static com.vellatro.filebrowser.FileBrowserViewTest.tap;
import static com.vellatro.infopage.HomeMenuTest.find;
import static com.vellatro.infopage.HomeMenuTest.tapItem;
import static com.vellatro.photomanager.ui.PhotoViewerActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.SAListViewStyle;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.BitmapCache;
import com.vellatro.utility.DisplayHelper;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.ThumbnailManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGalleryControllerTest {
	private PhotoGalleryController photos;
	private File dir;

	// The grid's item for a photo of this test, waiting for the scan (null once it is gone).
	private ImageGalleryItem item(String name, boolean wait) throws Exception {
		for (int tries = 0; tries < (wait ? 100 : 1); tries++) {
			for (Object each : photos.galleryView.getItems()) {
				ImageGalleryItem found = (ImageGalleryItem) each;
				if (dir.getPath().equals(found.url) && name.equals(found.title)) {
					return found;
				}
			}
			Thread.sleep(100);
			idle();
		}
		return null;
	}

	private void hold(ImageGalleryItem item) throws Exception {
		long now = SystemClock.uptimeMillis();
		photos.galleryView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, item.bounds.centerX(), item.bounds.centerY(), 0));
		Thread.sleep(500);
		idle();
		photos.galleryView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, item.bounds.centerX(), item.bounds.centerY(), 0));
	}

	private void rename(ImageGalleryItem item, String name) throws Exception {
		hold(item);
		tapItem(photos.popupMenu, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(item.title, ((EditText) shadowOf(dialog).getView()).getText().toString());
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void scanFillsTheGridWithRenameDeleteDetailsAndChangesFromOtherPages() throws Exception {
		boolean madeSdcard = new File("/storage/sdcard0").mkdirs();
		dir = new File("/storage/sdcard0/gallery" + System.nanoTime());
		assertTrue(dir.mkdirs());
		Field instance = ThumbnailManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		try {
			photo(new File(dir, "a.png"), 300, 200);
			photo(new File(dir, "b.png"), 300, 200);
			// Page 4 as MainViewController builds it; the tab switch calls onShow.
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			BitmapCache cache = BitmapCache.getInstance();
			cache.setContext(activity);
			photos = new PhotoGalleryController(activity, activity);
			photos.enableNavigation();
			int[] icons = { R.drawable.popup_menu_bg, R.drawable.menu_list_item_focus, R.drawable.photo_bg, R.drawable.photo,
					R.drawable.ie_go_button, R.drawable.ie_go_button_click, R.drawable.list_split, R.drawable.scroll_bar,
					R.drawable.scroll_bar_select, R.drawable.top_tiltle_bg, R.drawable.action_bar_bg, R.drawable.list_item_focus };
			photos.setThumbnails(cache.getBitmap(icons[0]), cache.getBitmap(icons[1]), cache.getBitmap(icons[2]),
					cache.getBitmap(icons[3]), cache.getBitmap(icons[4]), cache.getBitmap(icons[5]), cache.getBitmap(icons[6]),
					cache.getBitmap(icons[7]), cache.getBitmap(icons[8]), cache.getBitmap(icons[9]), cache.getBitmap(icons[10]),
					cache.getBitmap(icons[11]));
			photos.initViews();
			SMITViewManager content = new SMITViewManager(activity);
			content.addPage(photos.getViewManager(), null, 4, Alignment.ALIGNMATCHPARENT, true);
			activity.setContentView(content);
			content.showItem(4);
			photos.onShow();
			assertNotNull(item("a.png", true));
			assertNotNull(item("b.png", true));
			List<ImageGalleryItem> both = new ArrayList<ImageGalleryItem>();
			for (Object each : photos.galleryView.getItems()) {
				if (dir.getPath().equals(((ImageGalleryItem) each).url)) {
					both.add((ImageGalleryItem) each);
				}
			}
			ImageGalleryItem first = both.get(0);
			ImageGalleryItem second = both.get(1);
			File secondFile = new File(dir, second.title);

			// Details of the second photo, closed by Back.
			hold(second);
			tapItem(photos.popupMenu, 2);
			List<SAListViewStyle> rows = find(photos.menu.getView(), SAListView.class, new ArrayList<SAListView>()).get(0).getItems();
			assertEquals(second.title, rows.get(0).url);
			assertEquals(dir.getPath(), rows.get(1).url);
			assertTrue(rows.get(2).url.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			assertEquals("300", rows.get(3).url);
			assertEquals("200", rows.get(4).url);
			assertTrue(rows.get(5).url.startsWith(secondFile.length() / 1024 + "."));
			assertTrue(photos.handleKey(4));
			assertEquals(View.INVISIBLE, photos.menu.getVisibility());

			// Delete the first photo; the second moves up one place.
			hold(first);
			tapItem(photos.popupMenu, 1);
			assertFalse(new File(dir, first.title).exists());
			assertNull(item(first.title, false));

			// Rename: an empty name is refused, then the file, grid, thumbnail and viewer list follow.
			rename(second, " ");
			assertTrue(secondFile.exists());
			rename(second, "c.png");
			assertTrue(new File(dir, "c.png").exists());
			assertSame(second, item("c.png", false));
			assertNotNull(ThumbnailManager.getInstance().getBitmap(dir + "/c.png"));
			tap(photos.galleryView, second.bounds.centerX(), second.bounds.centerY());
			Intent viewer = shadowOf(activity).getNextStartedActivity();
			assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
			int index = viewer.getIntExtra("PhotoIndexInList", -1);
			assertEquals(dir + "/c.png", viewer.getStringArrayListExtra("PhotoPathList").get(index));

			// Changes made on other pages: added, renamed, removed.
			photo(new File(dir, "d.png"), 300, 200);
			DisplayHelper.getInstance().notifyChange("d.png", dir.getPath(), true, false);
			assertNotNull(item("d.png", true));
			assertTrue(new File(dir, "d.png").renameTo(new File(dir, "e.png")));
			DisplayHelper.getInstance().onFileRenamed(null, "d.png", "e.png", dir.getPath());
			assertNotNull(item("e.png", false));
			assertTrue(photos.pathList.contains(dir + "/e.png"));
			assertNotNull(ThumbnailManager.getInstance().getBitmap(dir + "/e.png"));
			DisplayHelper.getInstance().notifyChange("c.png", dir.getPath(), false, true);
			assertNull(item("c.png", false));
			assertFalse(photos.pathList.contains(dir + "/c.png"));

			// Released, the page hears no more of the scanner.
			photos.release();
			ThumbnailManager.getInstance().addImageFile(photo(new File(dir, "f.png"), 300, 200).getName(), dir.getPath());
			assertNull(item("f.png", false));
		} finally {
			PhotoViewerActivityTest.clean(dir, madeSdcard);
		}
	}
}
