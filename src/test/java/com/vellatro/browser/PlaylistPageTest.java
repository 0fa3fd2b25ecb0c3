package com.vellatro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.vellatro.mediaplayer.ui.Players.delete;
import static com.vellatro.mediaplayer.ui.Players.idle;
import static com.vellatro.mediaplayer.ui.Players.media;
import static com.vellatro.mediaplayer.ui.Players.tapItem;
import static com.vellatro.mediaplayer.ui.Players.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.vellatro.androidmanager.R;
import com.vellatro.mediaplayer.ui.Players;
import com.vellatro.stubs.ShadowMediaCoderEngine;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.utility.DisplayHelper;
import com.vellatro.utility.StringPairListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaylistPageTest {
	private static final File SONGS = new File("/storage/sdcard0/PlaylistPageTest");
	private PlaylistPage page;

	@Before
	public void setUp() {
		ShadowMediaCoderEngine.setDecoding(true);
	}

	@After
	public void tearDown() {
		if (page != null)
			page.release();
		delete(SONGS);
	}

	// Page 3 built as MainViewController builds it, shown and resumed.
	private PlaylistPage open() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] ids = {R.drawable.popup_menu_bg, R.drawable.menu_list_item_focus, R.drawable.bg_bottom_split,
				R.drawable.button, R.drawable.button_select, R.drawable.cd, R.drawable.action_bar_bg,
				R.drawable.drag_up, R.drawable.drag_up_select, R.drawable.drag_down, R.drawable.drag_down_select,
				R.drawable.list_split, R.drawable.list_item_focus, R.drawable.music, R.drawable.scroll_bar,
				R.drawable.scroll_bar_select};
		Bitmap[] b = new Bitmap[ids.length];
		for (int i = 0; i < ids.length; i++)
			b[i] = BitmapFactory.decodeResource(activity.getResources(), ids[i]);
		page = new PlaylistPage(activity, activity);
		page.enableDarkTheme();
		page.setBitmaps(b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8], b[9], b[10], b[11], b[12], b[13],
				b[14], b[15]);
		page.initialize();
		activity.setContentView(page.getViewManager());
		idle(100);
		page.onResume();
		return page;
	}

	// 70 s in the stand-in; the audio scan lists files of 64 KB and more.
	private static File song(String name) throws Exception {
		return media(SONGS, name, 70000);
	}

	private static String read(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()));
	}

	private static Object field(Object owner, String name) throws Exception {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static void tap(View view, Rect at) {
		Players.tap(view, at.centerX(), at.centerY());
		idle(50);
	}

	// Held past the 500 ms the widgets read from the wall clock.
	private static void hold(View view, Rect at) throws Exception {
		touch(view, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY());
		Thread.sleep(520);
		idle(600);
		touch(view, MotionEvent.ACTION_UP, at.centerX(), at.centerY());
		idle(50);
	}

	// Where the list draws the row of item index, scrolled into view.
	private static Rect row(SAListView list, int index) throws Exception {
		list.selectItem(index);
		for (Object cell : (ArrayList<?>) field(list, "rows"))
			if (((SAListViewCell) cell).index == index)
				return ((SAListViewCell) cell).bounds;
		throw new AssertionError("no row " + index);
	}

	private static int indexOf(SAListView list, File file) {
		for (int i = 0; i < list.getItemCount(); i++)
			if (file.getPath().equals(list.getItem(i).subtitle + "/" + list.getItem(i).title))
				return i;
		return -1;
	}

	private void tab(int index) {
		tap(page.gallery, page.gallery.getItem(index).bounds);
	}

	private static Rect control(PlaylistPage page, String bounds) throws Exception {
		return (Rect) field(field(page.mediaPlayer, "controlBar"), bounds);
	}

	private void all(File... files) throws Exception {
		tab(1);
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			idle(100);
			boolean listed = true;
			for (File file : files)
				listed &= indexOf(page.dialogList, file) >= 0;
			if (listed)
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("the audio scan did not list the songs");
	}

	private static void name(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
	}

	private void create(String name) throws Exception {
		hold(page.gallery, page.gallery.getItem(0).bounds);
		tapItem(page.optionsMenu, 0);
		name(name);
	}

	@Test
	public void allMusicListsTheScannedSongsAndTapPlaysPausesResumes() throws Exception {
		File alpha = song("Alpha.mp3");
		open();
		all(alpha);
		tap(page.dialogList, row(page.dialogList, indexOf(page.dialogList, alpha)));
		assertEquals(View.VISIBLE, page.mediaPlayer.getVisibility());
		assertEquals("Alpha.mp3", page.mediaPlayer.getCurrentFileName());
		idle(3000);
		long played = page.mediaPlayer.getPlayedTime(page.currentTrackId);
		assertTrue(played > 0);
		tap(page.mediaPlayer.getChildAt(0), control(page, "playBounds"));
		assertTrue(page.mediaPlayer.getPlaybackState(page.currentTrackId).paused);
		idle(3000);
		assertEquals(played, page.mediaPlayer.getPlayedTime(page.currentTrackId));
		tap(page.mediaPlayer.getChildAt(0), control(page, "playBounds"));
		idle(3000);
		assertTrue(page.mediaPlayer.getPlayedTime(page.currentTrackId) > played);
	}

	@Test
	public void previousNextAndTheRepeatModeChosenInThePlayerMenu() throws Exception {
		File first = song("First.mp3"), second = song("Second.mp3");
		open();
		page.addAudioFile(first.getPath());
		page.addAudioFile(second.getPath());
		tap(page.mainList, row(page.mainList, 0));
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
		tap(page.mainList, row(page.mainList, 1));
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
		create("  ");
		assertEquals(2, page.gallery.getItemCount());
		create("Road");
		create("Trip");
		assertTrue(new File(collection, "Trip").isFile());
		assertEquals("Road", page.gallery.getItem(2).title);
		assertEquals("Trip", page.gallery.getItem(3).title);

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

		open();
		assertEquals(4, page.gallery.getItemCount());
		tab(2);
		SAListView shown = page.tempList;
		String deleted = page.gallery.getItem(2).title;
		hold(page.gallery, page.gallery.getItem(2).bounds);
		tapItem(page.optionsMenu, 2);
		assertFalse(new File(collection, deleted).exists());
		assertEquals(3, page.gallery.getItemCount());
		tab(2);
		assertTrue(page.tempList != shown);
		assertTrue(new File(collection, page.gallery.getItem(2).title).delete());
	}

	@Test
	public void songMenuAddsToAPlaylistAndThePlayingListRemovesAndDeletes() throws Exception {
		File one = song("One.mp3"), two = song("Two.mp3"), three = song("Three.mp3");
		open();
		create("Mix");
		all(one, two, three);

		// Add to list -> Mix, then Add to list -> Playing list
		hold(page.dialogList, row(page.dialogList, indexOf(page.dialogList, one)));
		tapItem(page.sortMenu, 0);
		tapItem(page.contextMenu, 1);
		File mix = new File(Environment.getExternalStorageDirectory(), "ShuShanIT/Collection/Mix");
		assertTrue(read(mix).contains(one.getPath()));
		hold(page.dialogList, row(page.dialogList, indexOf(page.dialogList, three)));
		tapItem(page.sortMenu, 0);
		tapItem(page.contextMenu, 1);
		hold(page.dialogList, row(page.dialogList, indexOf(page.dialogList, two)));
		tapItem(page.sortMenu, 0);
		tapItem(page.contextMenu, 0);
		assertEquals(0, indexOf(page.mainList, two));

		// the playlist tab lists its song; Delete from list takes it out of the file and the tab
		tab(2);
		SAListView mixList = page.tempList;
		assertEquals(0, indexOf(mixList, one));
		assertEquals(1, indexOf(mixList, three));
		hold(mixList, row(mixList, 0));
		tapItem(page.sortMenu, 1);
		assertEquals(0, indexOf(mixList, three));
		assertFalse(read(mix).contains(one.getPath()));
		assertTrue(read(mix).contains(three.getPath()));

		// on All music, Delete from list deletes the file: its row alone goes, the playing list follows
		tab(1);
		page.addAudioFile(three.getPath());
		int at = Math.min(indexOf(page.dialogList, two), indexOf(page.dialogList, three));
		File doomed = new File(SONGS, page.dialogList.getItem(at).title);
		String next = page.dialogList.getItem(at + 1).title;
		final ArrayList<String> told = new ArrayList<String>();
		DisplayHelper.getInstance().setStringPairListener(new StringPairListener() {
			public void onPair(String name, String parent) {}
			public void onTriple(String oldName, String newName, String parent) {}
			public void onKeyValue(String name, String parent) { told.add(parent + "/" + name); }
		});
		hold(page.dialogList, row(page.dialogList, at));
		tapItem(page.sortMenu, 1);
		assertFalse(doomed.exists());
		assertEquals(doomed.getPath(), told.get(0));
		assertEquals(next, page.dialogList.getItem(at).title);
		assertEquals(-1, indexOf(page.mainList, doomed));
		assertTrue(mix.delete());
	}

	@Test
	public void theFileManagersAddToPlayingListAndItsRenameAndDeleteReachThisPage() throws Exception {
		File song = song("Queued.mp3"), gone = song("Gone.mp3");
		File text = media(SONGS, "notes.txt", 70000);
		open();
		all(song, gone);
		tab(0);
		PlaylistPage.getInstance().addAudioFile(song.getPath());
		PlaylistPage.getInstance().addAudioFile(song.getPath());
		PlaylistPage.getInstance().addAudioFile(text.getPath());
		assertEquals(1, page.mainList.getItemCount());
		assertEquals(0, indexOf(page.mainList, song));

		// added, renamed and deleted in the file manager: the all-music list follows while another
		// tab shows
		File added = song("Added.mp3");
		DisplayHelper.getInstance().notifyChange("Added.mp3", SONGS.getPath(), true, false);
		assertTrue(indexOf(page.dialogList, added) >= 0);
		DisplayHelper.getInstance().onFileRenamed(null, "Queued.mp3", "Renamed.mp3", SONGS.getPath());
		assertTrue(indexOf(page.dialogList, new File(SONGS, "Renamed.mp3")) >= 0);
		DisplayHelper.getInstance().notifyChange("Gone.mp3", SONGS.getPath(), false, true);
		assertEquals(-1, indexOf(page.dialogList, gone));
	}

	@Test
	public void aCallPausesAndItsEndResumesAndBackClosesThePopups() throws Exception {
		File song = song("Call.mp3");
		open();
		page.addAudioFile(song.getPath());
		tap(page.mainList, row(page.mainList, 0));
		idle(2000);
		TelephonyManager telephony = (TelephonyManager) page.context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(page.mediaPlayer.getPlaybackState(page.currentTrackId).paused);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(page.mediaPlayer.getPlaybackState(page.currentTrackId).paused);

		hold(page.mainList, row(page.mainList, 0));
		assertEquals(View.VISIBLE, page.sortMenu.getVisibility());
		assertTrue(page.onKeyEvent(KeyEvent.KEYCODE_BACK, null));
		assertEquals(View.INVISIBLE, page.sortMenu.getVisibility());
		assertFalse(page.onKeyEvent(KeyEvent.KEYCODE_BACK, null));
	}
}
