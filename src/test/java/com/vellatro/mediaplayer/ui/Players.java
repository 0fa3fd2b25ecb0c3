package com.vellatro.mediaplayer.ui;

import static com.vellatro.androidmanager.ui.MainActivityTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Drives the player as a user does: media files, the started player activity, taps and keys. */
public final class Players {
	/** A file of the given size; the decoder stand-in gives media one millisecond per byte. */
	public static File media(File folder, String name, int bytes) throws IOException {
		// Creates the folder first, so a path under a missing folder works.
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// All zero bytes; only the length matters, one millisecond of media per byte.
			out.write(new byte[bytes]);
		}
		return file;
	}

	public static void delete(File file) {
		// listFiles gives null for a plain file, which ends the recursion; children go first
		// because only empty folders can be deleted.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** The player activity that the launcher asked the host to start, created and shown. */
	public static MediaPlayerActivity started(Activity host) {
		MediaPlayerActivity activity = Robolectric
				.buildActivity(MediaPlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		// A second of looper time lets the player open the file before callers read it.
		idle(1000);
		return activity;
	}

	/** The played time of the file the player activity opened. */
	public static long played(MediaPlayerActivity activity) {
		return activity.m_mediaPlayer.getPlayedTime(activity.m_nCurPlayerID);
	}

	public static void touch(View view, int action, int x, int y) {
		// Down time and event time are 0.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public static void tap(View view, int x, int y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** Control bar buttons: 0 previous, 1 -10 s, 2 play/pause, 3 +10 s, 4 next, 5 stop, 6 menu. */
	public static void press(MediaPlayerActivity activity, int button) {
		PlaybackControlsView bar = activity.m_mediaPlayer.controlBar;
		// Seven buttons with a padding before, between and after them, eight paddings in all. A
		// 320 px bar with 8 px padding gives (320 - 64) / 7 = 36 px buttons, so button 2 is
		// centred at left + 8 + 2 * 44 + 18 = left + 114.
		int width = (bar.controlBarBounds.width() - bar.padding * 8) / 7;
		// The tap is two paddings above the bar's bottom.
		tap(bar, bar.controlBarBounds.left + bar.padding + button * (width + bar.padding) + width / 2,
				bar.controlBarBounds.bottom - 2 * bar.padding);
		idle(0);
	}

	/** Taps an item of a shown popup menu (the player's or a page's); their item lists are private. */
	public static void tapItem(View menu, int index) {
		// Reads the private "items" list and each item's "bounds" Rect by name; renaming either
		// field breaks every menu tap.
		Rect rect = ReflectionHelpers.getField(ReflectionHelpers.<List<?>>getField(menu, "items").get(index), "bounds");
		tap(menu, rect.centerX(), rect.centerY());
		idle(0);
	}

	/** Opens the player menu with the menu key and taps one of its items. */
	public static void choose(MediaPlayerActivity activity, int item) {
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		tapItem(activity.m_mediaPlayer.popupMenu, item);
	}
}
