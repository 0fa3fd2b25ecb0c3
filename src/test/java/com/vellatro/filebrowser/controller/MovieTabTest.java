package com.vellatro.filebrowser.controller;

import static com.vellatro.mediaplayer.ui.Players.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.vellatro.mediaplayer.ui.MediaPlayerActivity;
import com.vellatro.stubs.ShadowMediaCoderEngine;
import com.vellatro.utility.DisplayHelper;
import com.vellatro.utility.StringPairListener;
import com.vellatro.utility.ThumbnailManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MovieTabTest {
	private final File storage = new File("/storage/sdcard0");
	private final boolean storageCreated = storage.mkdirs();
	private final File folder = new File(storage, "movietest");
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	private FileBrowser page;

	@After
	public void cleanUp() {
		page.release();
		ThumbnailManager.getInstance().release();
		delete(folder);
		if (storageCreated) {
			storage.delete();
		}
	}

	/** The movie tab as the home grid builds it, shown, once its scan has listed the two videos. */
	void showTab() throws Exception {
		media(folder, "a.mp4", 70000);
		media(folder, "b.avi", 80000);
		media(folder, "notes.txt", 70000);
		page = new FileBrowser(host, host);
		page.showHeader();
		page.setBitmaps(null, null, null, null, null, null, null);
		page.initViews();
		host.setContentView(page.getViewManager());
		page.resume();
		for (int wait = 0; wait < 100 && page.fileList.getItemCount() < 2; wait++) {
			Thread.sleep(50);
			idle(0);
		}
	}

	String path(int row) {
		return page.fileList.getItem(row).subtitle + "/" + page.fileList.getItem(row).title;
	}

	/** Long-presses a row (rows are 60 px high here), then taps an item of its menu: 0 rename, 1 delete. */
	void longPress(int row, int item) throws Exception {
		touch(page.fileList, MotionEvent.ACTION_DOWN, 50, 60 * row + 30);
		// The list times the press on the wall clock.
		Thread.sleep(550);
		idle(600);
		touch(page.fileList, MotionEvent.ACTION_UP, 50, 60 * row + 30);
		if (item >= 0) {
			tapItem(page.itemMenu, item);
		}
	}

	void rename(int row, String name) throws Exception {
		longPress(row, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	@Test
	public void theTabListsPlaysStepsRenamesAndDeletesVideos() throws Exception {
		ShadowMediaCoderEngine.setDecoding(true);
		final List<String> told = new ArrayList<String>();
		DisplayHelper.getInstance().setStringPairListener(new StringPairListener() {
			public void onPair(String name, String parent) {}
			public void onTriple(String oldName, String newName, String parent) { told.add(oldName + ">" + newName); }
			public void onKeyValue(String name, String parent) { told.add("-" + name); }
		});
		showTab();
		assertEquals(2, page.fileList.getItemCount());
		String first = path(0), second = path(1);

		// Tap plays the row; the player's next and previous buttons step through the list.
		tap(page.fileList, 50, 30);
		MediaPlayerActivity player = started(host);
		assertEquals(first, player.getIntent().getStringExtra("mediaFilePpath"));
		assertTrue(played(player) > 0);
		press(player, 4);
		assertTrue(player.isFinishing());
		player = started(host);
		assertEquals(second, player.getIntent().getStringExtra("mediaFilePpath"));
		assertTrue(played(player) > 0);
		press(player, 0);
		assertEquals(first, started(host).getIntent().getStringExtra("mediaFilePpath"));

		// Back closes the row menu.
		longPress(0, -1);
		assertEquals(View.VISIBLE, page.itemMenu.getVisibility());
		assertTrue(page.handleKeyEvent(KeyEvent.KEYCODE_BACK));
		assertNotEquals(View.VISIBLE, page.itemMenu.getVisibility());

		// Rename and delete from the row menu; the other pages hear of both through DisplayHelper.
		String renamed = page.fileList.getItem(0).title, deleted = page.fileList.getItem(1).title;
		rename(0, "c.mkv");
		assertTrue(new File(folder, "c.mkv").isFile());
		assertFalse(new File(folder, renamed).exists());
		assertEquals("c.mkv", page.fileList.getItem(0).title);
		longPress(1, 1);
		assertEquals(1, page.fileList.getItemCount());
		assertFalse(new File(folder, deleted).exists());
		assertEquals(renamed + ">c.mkv", told.get(0));
		assertEquals("-" + deleted, told.get(1));

		// A video added or removed on another page shows here too.
		media(folder, "d.mp4", 70000);
		DisplayHelper.getInstance().notifyChange("d.mp4", folder.getPath(), true, false);
		assertEquals("d.mp4", page.fileList.getItem(1).title);
		DisplayHelper.getInstance().notifyChange("c.mkv", folder.getPath(), false, true);
		assertEquals(1, page.fileList.getItemCount());
	}

	@Test
	public void aRowThatIsNotMediaIsRefusedAndOpensInAnOutsideViewer() throws Exception {
		ShadowMediaCoderEngine.setDecoding(true);
		showTab();
		rename(0, "clip.txt");
		tap(page.fileList, 50, 30);
		assertTrue(started(host).isFinishing());
		Intent viewer = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(new File(folder, "clip.txt").getPath(), viewer.getData().getPath());
	}
}
