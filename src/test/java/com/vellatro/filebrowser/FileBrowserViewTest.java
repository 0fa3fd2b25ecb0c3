/*
 * Tests the file chooser that the share activity shows for ACTION_GET_CONTENT, working it by
 * touches at fixed points. Row 0 sits near the list top, and the bottom bar has confirm at the
 * left, create folder in the middle and cancel at the right. The path bar's right edge is up.
 * After confirm and cancel, the activity's result intent and code are checked. A folder named with
 * nanoTime is created under /storage/sdcard0 and removed in finally, and the sdcard folder too if
 * this test made it.
 */
package com.vellatro.filebrowser;

import static com.vellatro.androidmanager.ui.MainActivityTest.field;
import static com.vellatro.androidmanager.ui.MainActivityTest.idle;
import static com.vellatro.androidmanager.ui.MainActivityTest.touch;
import static com.vellatro.androidmanager.ui.ShareActivityTest.share;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserViewTest {

	static String row(FileBrowserView picker, int index) {
		return picker.fileList.getItem(index).title;
	}

	// The share activity's GET_CONTENT picker: what confirm and cancel choose is the activity's result.
	@Test
	public void pickerOpensGoesUpCreatesAFolderAndConfirmsOrCancels() throws Exception {
		File sdcard = new File("/storage/sdcard0");
		boolean madeSdcard = sdcard.mkdirs();
		String name = "picker" + System.nanoTime();
		File folder = new File(sdcard, name);
		try {
			Activity activity = share(Intent.ACTION_GET_CONTENT, null, "*/*");
			FileBrowserView picker = (FileBrowserView) field(activity, "fileChooser");
			idle(1000);
			assertEquals("sdcard0", row(picker, 0));

			// Open: a folder row lists that folder.
			touch(picker.fileList, 100, 30, 0);
			assertEquals("/storage/sdcard0", picker.pathTitleBar.getPath());

			// Create folder: the dialog's name becomes a folder, shown on top.
			int width = picker.bottomBar.getWidth();
			// width is kept and reused for the cancel button at its right end.
			touch(picker.bottomBar, width / 2, 15, 0);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) shadowOf(dialog).getView()).setText(name);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(1000);
			assertTrue(folder.isDirectory());
			assertEquals(name, row(picker, 0));

			// A file tapped inside it is what confirm returns.
			assertTrue(new File(folder, "a.txt").createNewFile());
			touch(picker.fileList, 100, 30, 0);
			assertEquals("a.txt", row(picker, 0));
			touch(picker.fileList, 100, 30, 0);
			touch(picker.bottomBar, 20, 15, 0);
			assertEquals("file://" + folder + "/a.txt", shadowOf(activity).getResultIntent().getDataString());
			assertEquals(View.INVISIBLE, picker.getVisibility());

			// Up: the path bar's back button; confirm then returns the folder shown.
			picker.setVisible(true);
			touch(picker.pathTitleBar, picker.pathTitleBar.getWidth() - 20, 15, 0);
			assertEquals("/storage/sdcard0", picker.pathTitleBar.getPath());
			touch(picker.bottomBar, 20, 15, 0);
			assertEquals("file:///storage/sdcard0", shadowOf(activity).getResultIntent().getDataString());

			// Cancel chooses nothing.
			picker.setVisible(true);
			touch(picker.bottomBar, width - 20, 15, 0);
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
			assertEquals(View.INVISIBLE, picker.getVisibility());
		} finally {
			// Deletes from the inside out, since File.delete removes only empty directories.
			new File(folder, "a.txt").delete();
			folder.delete();
			if (madeSdcard) {
				sdcard.delete();
			}
		}
	}
}
