package com.vellatro.filebrowser.controller;

import static com.vellatro.a.shortcut.FileManagerTest.answer;
import static com.vellatro.a.shortcut.FileManagerTest.await;
import static com.vellatro.a.shortcut.FileManagerTest.press;
import static com.vellatro.a.shortcut.FileManagerTest.tap;
import static com.vellatro.a.shortcut.FileManagerTest.titles;
import static com.vellatro.androidmanager.ui.MainActivityTest.*;
import static com.vellatro.mediaplayer.ui.Players.*;
import static com.vellatro.mediaplayer.ui.Players.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.vellatro.androidmanager.ui.AndroidManagerActivity;
import com.vellatro.androidmanager.ui.MainViewController;
import com.vellatro.mediaplayer.ui.MediaPlayerActivity;
import com.vellatro.stubs.ShadowMediaCoderEngine;
import com.vellatro.utility.DisplayHelper;
import com.vellatro.utility.StringPairListener;
import com.vellatro.utility.ThumbnailManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The movie tab's jobs, from the app's start through tile 1 (as the player's are). */
@RunWith(RobolectricTestRunner.class)
public class MovieTabTest {
	// One folder per test run: other runs on this machine may use /storage/sdcard0 at the same time.
	public static final File ROOT = new File("/storage/sdcard0/MovieTest" + ProcessHandle.current().pid());
	/**
	 * Each test gets a new instance, so this runs per test. It is true only when this instance
	 * created /storage/sdcard0, and only then does cleanUp remove that folder.
	 */
	private final boolean storageMade = ROOT.getParentFile().mkdirs();
	AndroidManagerActivity app;
	FileBrowser page;

	@After
	public void cleanUp() {
		// The thumbnail manager comes from getInstance and is released before its folder is
		// deleted.
		ThumbnailManager.getInstance().release();
		delete(ROOT);
		if (storageMade) {
			ROOT.getParentFile().delete();
		}
	}

	/** Makes the videos (70 s), starts the app past the splash and opens tile 1 once it lists them. */
	public void openTab(String... videos) throws Exception {
		for (String video : videos) {
			media(ROOT, video, 70000);
		}
		app = launch(0);
		idle(3000);
		MainViewController home = home(app);
		tapTile(home, 1, 0);
		page = (FileBrowser) field(home, "moviesPage");
		// The rows fill in after the tile opens, so this polls until every made video is listed.
		await(() -> titles(page.fileList).containsAll(Arrays.asList(videos)));
	}

	/** Taps the row: the player activity the app then starts. */
	public MediaPlayerActivity play(String title) throws Exception {
		tap(page.fileList, title);
		return started(app);
	}

	String path(int row) {
		// The subtitle holds the row's folder. Joined with the title, it gives the full path the
		// player receives in "mediaFilePpath".
		return page.fileList.getItem(row).subtitle + "/" + page.fileList.getItem(row).title;
	}

	/** Long-presses the row and takes an entry of its menu (0 rename, 1 delete); a name answers. */
	void menu(String title, int entry, String name) throws Exception {
		press(page.fileList, title);
		tap(page.itemMenu, entry);
		if (name != null) {
			answer(name);
		}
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
		// A non-video file in the same folder must stay off the tab's list.
		media(ROOT, "notes.txt", 70000);
		openTab("a.mp4", "b.avi");
		assertFalse(titles(page.fileList).contains("notes.txt"));

		// Tap plays the row; the player's next and previous buttons step through the list.
		int row = Math.min(titles(page.fileList).indexOf("a.mp4"), titles(page.fileList).indexOf("b.avi"));
		MediaPlayerActivity player = play(page.fileList.getItem(row).title);
		assertEquals(path(row), player.getIntent().getStringExtra("mediaFilePpath"));
		assertTrue(played(player) > 0);
		// Button 4 (next) finishes this player and starts another one for the next row. Button 0
		// (previous) then steps back.
		press(player, 4);
		assertTrue(player.isFinishing());
		player = started(app);
		assertEquals(path(row + 1), player.getIntent().getStringExtra("mediaFilePpath"));
		press(player, 0);
		assertEquals(path(row), started(app).getIntent().getStringExtra("mediaFilePpath"));

		// Back closes the row menu and leaves the tab shown.
		press(page.fileList, "a.mp4");
		assertEquals(View.VISIBLE, page.itemMenu.getVisibility());
		key(app, KeyEvent.KEYCODE_BACK);
		assertNotEquals(View.VISIBLE, page.itemMenu.getVisibility());
		assertTrue(page.active);

		// Rename and delete from the row menu; the other pages hear of both through DisplayHelper.
		menu("a.mp4", 0, "c.mkv");
		assertTrue(new File(ROOT, "c.mkv").isFile());
		assertTrue(titles(page.fileList).contains("c.mkv"));
		menu("b.avi", 1, null);
		assertFalse(titles(page.fileList).contains("b.avi"));
		assertFalse(new File(ROOT, "b.avi").exists());
		// The listener records renames as "old>new" and deletions as "-name", in the order they
		// happen. onPair calls are not recorded.
		assertEquals(Arrays.asList("a.mp4>c.mkv", "-b.avi"), told);

		// A video added or removed on another page shows here too.
		media(ROOT, "d.mp4", 70000);
		DisplayHelper.getInstance().notifyChange("d.mp4", ROOT.getPath(), true, false);
		assertTrue(titles(page.fileList).contains("d.mp4"));
		DisplayHelper.getInstance().notifyChange("c.mkv", ROOT.getPath(), false, true);
		assertFalse(titles(page.fileList).contains("c.mkv"));
	}

	@Test
	public void aRowThatIsNotMediaIsRefusedAndOpensInAnOutsideViewer() throws Exception {
		ShadowMediaCoderEngine.setDecoding(true);
		openTab("a.mp4");
		// Renaming to .txt makes the row a non-media file. Tapping it starts a player that
		// finishes at once and hands the file to an ACTION_VIEW intent.
		menu("a.mp4", 0, "clip.txt");
		assertTrue(play("clip.txt").isFinishing());
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(new File(ROOT, "clip.txt").getPath(), viewer.getData().getPath());
	}
}
