/*
 * Drives the music page through the real app: each test launches AndroidManagerActivity, idles
 * past the splash, taps home tile 2 and then works PlaylistPage by touches at the centres of
 * rectangles read from its views. Song files are written into a folder named after this process
 * before open() runs, and all() polls until the audio scan lists them. Playlists are files under
 * ShuShanIT/Collection on external storage, checked directly after each create, rename, delete and
 * add. setUp turns decoding on, and tearDown releases the page and removes the song folder.
 */
package com.vellatro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.vellatro.androidmanager.ui.MainActivityTest.field;
import static com.vellatro.androidmanager.ui.MainActivityTest.idle;
import static com.vellatro.androidmanager.ui.MainActivityTest.key;
import static com.vellatro.androidmanager.ui.MainActivityTest.touch;
import static com.vellatro.mediaplayer.ui.Players.delete;
import static com.vellatro.mediaplayer.ui.Players.media;
import static com.vellatro.mediaplayer.ui.Players.tapItem;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.vellatro.androidmanager.ui.AndroidManagerActivity;
import com.vellatro.androidmanager.ui.MainActivityTest;
import com.vellatro.stubs.ShadowMediaCoderEngine;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.utility.DisplayHelper;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.StringPairListener;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaylistPageTest {
	// One folder per run: other runs on this machine may scan /storage/sdcard0 at the same time.
	private static final File SONGS = new File("/storage/sdcard0/PlaylistPageTest" + ProcessHandle.current().pid());
	/**
	 * Evaluated when JUnit builds the instance for each test, before any song is written, so
	 * tearDown removes /storage/sdcard0 only when it was absent at that point.
	 */
	private final boolean storageMade = !SONGS.getParentFile().exists();
	private AndroidManagerActivity app;
	private PlaylistPage page;

	@Before
	public void setUp() {
		// Set before each test and ahead of open(), so the app starts with decoding switched on in
		// ShadowMediaCoderEngine.
		ShadowMediaCoderEngine.setDecoding(true);
	}

	@After
	public void tearDown() {
		// page stays null when a test fails before open(), so release is skipped then.
		if (page != null)
			page.release();
		// Runs even after a failed test, so one test's songs are not left in the folder for the
		// next.
		delete(SONGS);
		if (storageMade)
			SONGS.getParentFile().delete();
	}

	// The app started past the splash, then its music tile (2): page 3.
	private void open() throws Exception {
		app = MainActivityTest.launch(0);
		idle(3000);
		MainActivityTest.tapTile(MainActivityTest.home(app), 2, 0);
		// open() can run twice in one test; page is reassigned each time, and only the last page
		// is released in tearDown.
		page = PlaylistPage.getInstance();
	}

	// 70 s in the stand-in; the audio scan lists files of 64 KB and more.
	private static File song(String name) throws Exception {
		return media(SONGS, name, 70000);
	}

	private static String read(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()));
	}

	private static void tap(View view, Rect at) throws Exception {
		// A hold time of 0 makes this a plain tap at the middle of the rectangle.
		touch(view, at.centerX(), at.centerY(), 0);
	}

	// Held past the 500 ms the widgets read from the wall clock.
	private static void hold(View view, Rect at) throws Exception {
		touch(view, at.centerX(), at.centerY(), 600);
	}

	// Where the list draws the row of item index, scrolled into view.
	private static Rect row(SAListView list, int index) throws Exception {
		// Selecting first scrolls the row into view before the laid-out cells are searched. An
		// index with no cell, including the -1 that indexOf returns, ends in AssertionError.
		list.selectItem(index);
		for (Object cell : (ArrayList<?>) field(list, "rows"))
			if (((SAListViewCell) cell).index == index)
				return ((SAListViewCell) cell).bounds;
		throw new AssertionError("no row " + index);
	}

	private static int indexOf(SAListView list, File file) {
		// A row matches when subtitle + "/" + title rebuilds the path, e.g. the folder path as
		// subtitle and "Alpha.mp3" as title; the result is -1 when no row matches.
		for (int i = 0; i < list.getItemCount(); i++)
			if (file.getPath().equals(list.getItem(i).subtitle + "/" + list.getItem(i).title))
				return i;
		return -1;
	}

	private void tab(int index) throws Exception {
		// Gallery items are the tabs: 0 the playing list, 1 all music, then one per playlist in
		// the order they were created.
		tap(page.gallery, page.gallery.getItem(index).bounds);
	}

	private static Rect control(PlaylistPage page, String bounds) throws Exception {
		// The button rectangles are private fields of the player's controlBar, fetched by name,
		// e.g. "playBounds".
		return (Rect) field(field(page.mediaPlayer, "controlBar"), bounds);
	}

	private void all(File... files) throws Exception {
		tab(1);
		// Polls for up to 20 s of wall time: each round idles the looper 100 ms and sleeps 50 ms
		// of real time, and gives up with AssertionError at the end.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			idle(100);
			boolean listed = true;
			for (File file : files)
				listed &= indexOf(page.allMusicList, file) >= 0;
			if (listed)
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("the audio scan did not list the songs");
	}

	private static void name(String text) {
		// The latest dialog is the name prompt that the menu entry opened. Its view is the text
		// field; OK is clicked, then the looper is idled so the gallery and files reflect the
		// name.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
	}

	private void create(String name) throws Exception {
		// Holding tab 0 opens optionsMenu; entry 0 creates a playlist, entry 1 renames and entry 2
		// deletes, as the tests use them.
		hold(page.gallery, page.gallery.getItem(0).bounds);
		tapItem(page.optionsMenu, 0);
		name(name);
	}

	// All music, the song's menu: Add to list, then the list (0 the playing list, 1 the first playlist).
	private void add(File song, int list) throws Exception {
		// Holding the song's row opens sortMenu, where entry 0 opens contextMenu. Entry 0 there is
		// the playing list, and entries 1 onward are playlists, as the fourth test computes with
		// listPlaylistNames().indexOf(...) + 1.
		hold(page.allMusicList, row(page.allMusicList, indexOf(page.allMusicList, song)));
		tapItem(page.sortMenu, 0);
		tapItem(page.contextMenu, list);
	}

	@Test
	public void allMusicListsTheScannedSongsAndTapPlaysPausesResumes() throws Exception {
		File alpha = song("Alpha.mp3");
		open();
		all(alpha);
		// Tapping an all-music row starts playback and shows the player.
		tap(page.allMusicList, row(page.allMusicList, indexOf(page.allMusicList, alpha)));
		assertEquals(View.VISIBLE, page.mediaPlayer.getVisibility());
		assertEquals("Alpha.mp3", page.mediaPlayer.getCurrentFileName());
		idle(3000);
		long played = page.mediaPlayer.getPlayedTime(page.currentTrackId);
		assertTrue(played > 0);
		// The control bar is the player's first child; the button at playBounds pauses and,
		// pressed again, resumes.
		tap(page.mediaPlayer.getChildAt(0), control(page, "playBounds"));
		assertTrue(page.mediaPlayer.getPlaybackState(page.currentTrackId).paused);
		idle(3000);
		// While paused, 3 s of idle must leave the played time exactly as it was.
		assertEquals(played, page.mediaPlayer.getPlayedTime(page.currentTrackId));
		tap(page.mediaPlayer.getChildAt(0), control(page, "playBounds"));
		idle(3000);
		assertTrue(page.mediaPlayer.getPlayedTime(page.currentTrackId) > played);
	}

	@Test
	public void previousNextAndTheRepeatModeChosenInThePlayerMenu() throws Exception {
		File first = song("First.mp3"), second = song("Second.mp3");
		open();
		all(first, second);
		add(first, 0);
		add(second, 0);
		tab(0);
		// Plays First.mp3. The button at removeBounds then moves playback on to Second.mp3, and
		// the one at audioButtonBounds moves it back.
		tap(page.playingList, row(page.playingList, 0));
		View controls = page.mediaPlayer.getChildAt(0);
		tap(controls, control(page, "removeBounds"));
		assertEquals("Second.mp3", page.mediaPlayer.getCurrentFileName());
		tap(controls, control(page, "audioButtonBounds"));
		assertEquals("First.mp3", page.mediaPlayer.getCurrentFileName());

		// play to end: the second song follows the first, and the list stops after it
		idle(71000);
		assertEquals("Second.mp3", page.mediaPlayer.getCurrentFileName());
		idle(71000);
		assertEquals(View.INVISIBLE, page.mediaPlayer.getVisibility());

		// repeat single, then repeat list, from the player's menu
		tap(page.playingList, row(page.playingList, 1));
		// The button at albumBounds opens the player's popupMenu. Entry 1 makes Second start again
		// at its end, and entry 2 makes First follow Second.
		tap(controls, control(page, "albumBounds"));
		tapItem((View) field(page.mediaPlayer, "popupMenu"), 1);
		idle(71000);
		assertEquals("Second.mp3", page.mediaPlayer.getCurrentFileName());
		tap(controls, control(page, "albumBounds"));
		tapItem((View) field(page.mediaPlayer, "popupMenu"), 2);
		idle(71000);
		assertEquals("First.mp3", page.mediaPlayer.getCurrentFileName());
	}

	@Test
	public void playlistsAreCreatedRenamedDeletedAsFilesAndReadBackAtTheNextStart() throws Exception {
		File collection = new File(Environment.getExternalStorageDirectory(), "ShuShanIT/Collection");
		open();
		// A name of spaces creates nothing: the gallery keeps its two fixed tabs.
		create("  ");
		assertEquals(2, page.gallery.getItemCount());
		// Each new playlist is appended after the fixed tabs, here as items 2 and 3, and gets a
		// file of its name in Collection.
		create("Road");
		create("Trip");
		assertTrue(new File(collection, "Trip").isFile());
		assertEquals("Road", page.gallery.getItem(2).title);
		assertEquals("Trip", page.gallery.getItem(3).title);

		// Renaming moves the file: Way exists afterwards and Road is gone.
		hold(page.gallery, page.gallery.getItem(2).bounds);
		tapItem(page.optionsMenu, 1);
		name("Way");
		assertTrue(new File(collection, "Way").isFile());
		assertFalse(new File(collection, "Road").exists());
		assertEquals("Way", page.gallery.getItem(2).title);

		// from one playlist tab straight to the other and back
		tab(2);
		tab(3);
		tab(2);
		assertEquals(2, page.selectedTab);
		assertEquals(2, page.playlistViewManager.getCurrentId());

		// A second launch reads the Collection files back, so both playlists show again as tabs.
		open();
		assertEquals(4, page.gallery.getItemCount());
		tab(2);
		SAListView shown = page.tempList;
		// The title is read from the gallery after the restart rather than assumed, since the
		// restarted page sets the order.
		String deleted = page.gallery.getItem(2).title;
		hold(page.gallery, page.gallery.getItem(2).bounds);
		tapItem(page.optionsMenu, 2);
		assertFalse(new File(collection, deleted).exists());
		assertEquals(3, page.gallery.getItemCount());
		tab(2);
		// After the delete, tab 2 shows a different playlist with a new tempList object.
		assertTrue(page.tempList != shown);
		// Removes the remaining playlist file, so Collection is left as the test found it.
		assertTrue(new File(collection, page.gallery.getItem(2).title).delete());
	}

	@Test
	public void songMenuAddsToAPlaylistAndThePlayingListRemovesAndDeletes() throws Exception {
		File one = song("One.mp3"), two = song("Two.mp3"), three = song("Three.mp3");
		open();
		create("Mix");
		create("Other");
		tab(3);
		all(one, two, three);

		// Add to list -> Mix (while a later playlist's list is open), then Add to list -> Playing list
		int mixItem = page.listPlaylistNames().indexOf("Mix") + 1;
		add(one, mixItem);
		File mix = new File(Environment.getExternalStorageDirectory(), "ShuShanIT/Collection/Mix");
		// The playlist file stores song paths as text, so a contains check on the path is enough.
		assertTrue(read(mix).contains(one.getPath()));
		add(three, mixItem);
		add(two, 0);
		// two is the only song added to the playing list, so it is row 0.
		assertEquals(0, indexOf(page.playingList, two));

		// the playlist tab lists its song; Delete from list takes it out of the file and the tab
		tab(2);
		SAListView mixList = page.tempList;
		assertEquals(0, indexOf(mixList, one));
		assertEquals(1, indexOf(mixList, three));
		// On a playlist tab, sortMenu entry 1 removes the song from the list and rewrites the file
		// without its path.
		hold(mixList, row(mixList, 0));
		tapItem(page.sortMenu, 1);
		assertEquals(0, indexOf(mixList, three));
		assertFalse(read(mix).contains(one.getPath()));
		assertTrue(read(mix).contains(three.getPath()));
		// its last song too: the file is left empty, as a new playlist's is
		hold(mixList, row(mixList, 0));
		tapItem(page.sortMenu, 1);
		assertEquals(0, mixList.getItemCount());
		assertEquals("", read(mix));

		// on All music, Delete from list deletes the file: its row alone goes, the playing list follows
		tab(1);
		// three is added to the playing list so the delete below can be seen to remove it from
		// there too.
		add(three, 0);
		// Picks whichever of two and three comes first; the other sorts later, so at + 1 is always
		// a valid row.
		int at = Math.min(indexOf(page.allMusicList, two), indexOf(page.allMusicList, three));
		File doomed = new File(SONGS, page.allMusicList.getItem(at).title);
		String next = page.allMusicList.getItem(at + 1).title;
		final ArrayList<String> told = new ArrayList<String>();
		// Records only onKeyValue calls, as parent + "/" + name, so the first entry should equal
		// the deleted file's path.
		DisplayHelper.getInstance().setStringPairListener(new StringPairListener() {
			public void onPair(String name, String parent) {}
			public void onTriple(String oldName, String newName, String parent) {}
			public void onKeyValue(String name, String parent) { told.add(parent + "/" + name); }
		});
		hold(page.allMusicList, row(page.allMusicList, at));
		tapItem(page.sortMenu, 1);
		assertFalse(doomed.exists());
		assertEquals(doomed.getPath(), told.get(0));
		// The following row moves up into index at, so exactly one row went.
		assertEquals(next, page.allMusicList.getItem(at).title);
		assertEquals(-1, indexOf(page.playingList, doomed));
		// Removes both playlist files this test created.
		assertTrue(mix.delete());
		assertTrue(new File(mix.getParentFile(), "Other").delete());
	}

	@Test
	public void theFileManagersAddToPlayingListAndItsRenameAndDeleteReachThisPage() throws Exception {
		File song = song("Queued.mp3"), gone = song("Gone.mp3");
		File text = media(SONGS, "notes.txt", 70000);
		open();
		all(song, gone);
		tab(0);
		// addAudioFile is the entry the file managers call. The same path twice yields one row,
		// and the .txt path is not added.
		PlaylistPage.getInstance().addAudioFile(song.getPath());
		PlaylistPage.getInstance().addAudioFile(song.getPath());
		PlaylistPage.getInstance().addAudioFile(text.getPath());
		assertEquals(1, page.playingList.getItemCount());
		assertEquals(0, indexOf(page.playingList, song));

		// added, renamed and deleted in the file manager: the all-music list follows while another
		// tab shows
		File added = song("Added.mp3");
		// Used here with (true, false) for a file added and (false, true) for one removed. The
		// all-music list updates while the playing-list tab is shown.
		DisplayHelper.getInstance().notifyChange("Added.mp3", SONGS.getPath(), true, false);
		assertTrue(indexOf(page.allMusicList, added) >= 0);
		DisplayHelper.getInstance().onFileRenamed(null, "Queued.mp3", "Renamed.mp3", SONGS.getPath());
		assertTrue(indexOf(page.allMusicList, new File(SONGS, "Renamed.mp3")) >= 0);
		DisplayHelper.getInstance().notifyChange("Gone.mp3", SONGS.getPath(), false, true);
		assertEquals(-1, indexOf(page.allMusicList, gone));
	}

	@Test
	public void aCallPausesAndItsEndResumesAndBackClosesThePopups() throws Exception {
		File song = song("Call.mp3");
		open();
		all(song);
		add(song, 0);
		tab(0);
		tap(page.playingList, row(page.playingList, 0));
		idle(2000);
		// Call state is driven through the shadow TelephonyManager: ringing pauses playback and
		// idle resumes it.
		TelephonyManager telephony = (TelephonyManager) page.context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(page.mediaPlayer.getPlaybackState(page.currentTrackId).paused);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(page.mediaPlayer.getPlaybackState(page.currentTrackId).paused);

		// Back closes the song menu and the page stays; with no popup open, Back goes to the grid.
		hold(page.playingList, row(page.playingList, 0));
		assertEquals(View.VISIBLE, page.sortMenu.getVisibility());
		// The page's view manager sits inside the app's page switcher, whose current id says which
		// page shows.
		SMITViewManager pages = (SMITViewManager) page.getViewManager().getParent();
		key(app, KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, page.sortMenu.getVisibility());
		assertEquals(3, pages.getCurrentId());
		key(app, KeyEvent.KEYCODE_BACK);
		assertEquals(0, pages.getCurrentId());
	}
}
