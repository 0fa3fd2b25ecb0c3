package com.vellatro.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.vellatro.androidmanager.R;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.BitmapCache;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.SMITViewManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserViewTest {

	public static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static String row(FileBrowserView picker, int index) {
		return picker.fileList.getItem(index).title;
	}

	// The share activity's GET_CONTENT picker, built as showFileSelector builds it.
	@Test
	public void pickerOpensGoesUpCreatesAFolderAndConfirmsOrCancels() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SMITViewManager manager = new SMITViewManager(activity);
		activity.setContentView(manager);
		File sdcard = new File("/storage/sdcard0");
		boolean madeSdcard = sdcard.mkdirs();
		String name = "picker" + System.nanoTime();
		File folder = new File(sdcard, name);
		try {
			BitmapCache cache = BitmapCache.getInstance();
			cache.setContext(activity);
			FileBrowserView picker = new FileBrowserView(activity);
			picker.setIcons(null, cache.getBitmap(R.drawable.top_tiltle_bg), cache.getBitmap(R.drawable.action_bar_bg),
					cache.getBitmap(R.drawable.ie_go_button), cache.getBitmap(R.drawable.ie_go_button_click),
					cache.getBitmap(R.drawable.list_split), cache.getBitmap(R.drawable.list_item_focus),
					cache.getBitmap(R.drawable.folder), cache.getBitmap(R.drawable.unknown_file),
					cache.getBitmap(R.drawable.movie), cache.getBitmap(R.drawable.music), cache.getBitmap(R.drawable.photo),
					cache.getBitmap(R.drawable.scroll_bar), cache.getBitmap(R.drawable.scroll_bar_select),
					cache.getBitmap(R.drawable.photo_bg), cache.getBitmap(R.drawable.photo));
			picker.setLabels("Path:", "back", "confirm", "create folder", "cancel", "create folder", "confirm", "cancel");
			picker.buildLayout(false);
			manager.addChild(picker.getRootView(), new LayoutParams(0, 34, 0, 0, 480, 800), Alignment.ALIGNMATCHPARENT, true);
			picker.setTitlePath("Select file");
			final List<String> chosen = new ArrayList<String>();
			picker.setCallback(new PathCallback() {
				public void onPathChanged(String filename, String filePath) {
					chosen.add(filename + " in " + filePath);
				}
			});
			picker.setVisible(true);
			idle();
			assertEquals("sdcard0", row(picker, 0));

			// Open: a folder row lists that folder.
			tap(picker.fileList, 100, 30);
			assertEquals("/storage/sdcard0", picker.pathTitleBar.getPath());

			// Create folder: the dialog's name becomes a folder, shown on top.
			int width = picker.bottomBar.getWidth();
			tap(picker.bottomBar, width / 2, 15);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) shadowOf(dialog).getView()).setText(name);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(folder.isDirectory());
			assertEquals(name, row(picker, 0));

			// A file tapped inside it is what confirm returns.
			assertTrue(new File(folder, "a.txt").createNewFile());
			tap(picker.fileList, 100, 30);
			assertEquals("a.txt", row(picker, 0));
			tap(picker.fileList, 100, 30);
			tap(picker.bottomBar, 20, 15);
			assertEquals("a.txt in " + folder.getPath(), chosen.get(0));
			assertEquals(View.INVISIBLE, picker.getVisibility());

			// Up: the path bar's back button; confirm then returns the folder shown.
			picker.setVisible(true);
			tap(picker.pathTitleBar, picker.pathTitleBar.getWidth() - 20, 15);
			assertEquals("/storage/sdcard0", picker.pathTitleBar.getPath());
			tap(picker.bottomBar, 20, 15);
			assertEquals("sdcard0 in /storage", chosen.get(1));

			// Cancel reports nothing chosen.
			picker.setVisible(true);
			tap(picker.bottomBar, width - 20, 15);
			assertEquals("null in null", chosen.get(2));
			assertEquals(View.INVISIBLE, picker.getVisibility());
		} finally {
			new File(folder, "a.txt").delete();
			folder.delete();
			if (madeSdcard) {
				sdcard.delete();
			}
		}
	}
}
