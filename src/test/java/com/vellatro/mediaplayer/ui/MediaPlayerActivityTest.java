package com.vellatro.mediaplayer.ui;

import static com.vellatro.a.shortcut.FileManagerTest.tap;
import static com.vellatro.androidmanager.ui.ShareActivityTest.share;
import static com.vellatro.filebrowser.controller.MovieTabTest.ROOT;
import static com.vellatro.androidmanager.ui.MainActivityTest.idle;
import static com.vellatro.mediaplayer.ui.Players.*;
import static com.vellatro.mediaplayer.ui.Players.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.vellatro.androidmanager.ui.AndroidManagerShareActivity;
import com.vellatro.filebrowser.controller.MovieTabTest;
import com.vellatro.stubs.ShadowMediaCoderEngine;
import com.vellatro.uicontrol.SAListView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The player's jobs, from the app's start (a video tapped in the movie tab) or the share activity. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
	private final MovieTabTest tab = new MovieTabTest();

	@After
	public void cleanUp() {
		tab.cleanUp();
	}

	/** Plays a 70 s clip from the movie tab. */
	MediaPlayerActivity play() throws Exception {
		tab.openTab("clip.mp4");
		return tab.play("clip.mp4");
	}

	@Test
	public void theExpiredDecoderRefusesEveryOpen() throws Exception {
		// Without setDecoding(true) the engine refuses to open, so the player shows the expiry
		// toast and finishes; -1 means no player entry was opened.
		MediaPlayerActivity activity = play();
		assertTrue(ShadowToast.showedToast("media decode SDK expired, please update or buy new version!"));
		assertTrue(activity.isFinishing());
		assertNull(activity.m_mediaPlayer);
		assertEquals(-1, activity.m_nCurPlayerID);
	}

	@Test
	public void playPauseSeekStopAndFinish() throws Exception {
		ShadowMediaCoderEngine.setDecoding(true);
		MediaPlayerActivity activity = play();
		PlaybackControlsView bar = activity.m_mediaPlayer.controlBar;
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The music stream is muted when playback starts and unmuted again by the 4 s mark.
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		idle(4000);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		MediaCoderStatus status = activity.m_mediaPlayer.getPlaybackState(activity.m_nCurPlayerID);
		long time = played(activity);
		// Played times are in microseconds: 4000000 is 4 s, and the 70000-byte clip lasts 70 s,
		// shown as 0:01:10.
		assertTrue(time > 4000000L);
		assertEquals(MediaPlayer.formatTime(time), bar.leftTimeLabel.getText().toString());
		assertEquals("0:01:10", bar.rightTimeLabel.getText().toString());

		// Button 2 pauses here, so the played time must not move during the next 3 s of idling.
		press(activity, 2);
		idle(3000);
		assertEquals(time, played(activity));
		assertTrue(status.paused);
		press(activity, 2);
		idle(2000);
		// The second press resumes; after 2 s the time is 2000000 µs further on, within 0.1 s.
		assertEquals(time + 2000000L, played(activity), 100000L);

		// The steps and the drag go from the thumb, which shows the last tick of the clock.
		time = played(activity);
		press(activity, 3);
		// Button 3 steps +10 s and button 1 steps -10 s; the 1.5 s tolerance covers the thumb
		// lagging the clock.
		assertEquals(time + 10000000L, played(activity), 1500000L);
		press(activity, 1);
		assertEquals(time, played(activity), 1500000L);
		// Microseconds per pixel of thumb travel, which is the track width less the thumb width: a
		// 300 px track with a 20 px thumb gives 70000000 / 280 = 250000 µs, so a 60 px drag is 15
		// s.
		float unitsPerPixel = 70000000f / (bar.seekTrackBounds.width() - bar.seekThumbBounds.width());
		int x = bar.seekHandleTouchBounds.centerX(), y = bar.seekTrackBounds.centerY(), offset = bar.seekOffset;
		touch(bar, MotionEvent.ACTION_DOWN, x, y);
		touch(bar, MotionEvent.ACTION_MOVE, x + 60, y);
		touch(bar, MotionEvent.ACTION_UP, x + 60, y);
		// seekOffset is the thumb's pixel position when the finger goes down, so the drop lands at
		// offset + 60.
		assertEquals((offset + 60) * unitsPerPixel, played(activity), 300000L);
		tap(bar, bar.seekTrackBounds.right - 20, y);
		// A tap on the track jumps there without dragging; 20 px short of its right end is (width
		// - 20) pixels of travel.
		assertEquals((bar.seekTrackBounds.width() - 20) * unitsPerPixel, played(activity), 300000L);

		// Button 5 stops playback and resets the time to 0.
		press(activity, 5);
		assertEquals(0, played(activity));
		assertEquals("0:00:00", bar.leftTimeLabel.getText().toString());
		assertTrue(status.stopped);

		// Played again from the start, the clip finishes by itself and stops at 0.
		press(activity, 2);
		// 71 s covers the full 70 s clip plus a second for the end to be reported.
		idle(71000);
		assertTrue(status.finished);
		assertFalse(bar.playing);
		assertEquals("0:00:00", bar.leftTimeLabel.getText().toString());
		assertEquals(0, played(activity));
	}

	@Test
	public void theFirstVideoFrameFitsTheVideoToThePlayer() throws Exception {
		ShadowMediaCoderEngine.setDecoding(true);
		MediaPlayerActivity activity = play();
		MediaPlayer player = activity.m_mediaPlayer;
		// The GL thread's first frame reports the renderer ready; a 320x240 video in a 320x470 player.
		player.videoPlayer.engine.getVideoPlayerRender().onDrawFrame(null);
		VideoLayout layout = player.findEntryById(activity.m_nCurPlayerID).videoLayout;
		// Same width, so the scale is 1 and the video is centred vertically: (470 - 240) / 2 = 115
		// on top, 115 + 240 = 355 at the bottom.
		assertEquals(new android.graphics.Rect(0, 115, 320, 355), new android.graphics.Rect(layout.left, layout.top, layout.right, layout.bottom));
	}

	@Test
	public void menuShowsInfoCapturesSharesSwitchesWindowAndExits() throws Exception {
		ShadowMediaCoderEngine.setDecoding(true);
		AndroidManagerShareActivity host = share(Intent.ACTION_VIEW, Uri.fromFile(media(ROOT, "clip.mp4", 70000)), "video/mp4");
		// The share activity is the launcher here; the player is built from the intent it started.
		MediaPlayerActivity activity = started(host);
		MediaPlayer player = activity.m_mediaPlayer;
		idle(4000);

		// Media info: a panel of rows over the player; Back closes it and the player stays.
		choose(activity, 0);
		assertEquals(View.VISIBLE, player.infoPanel.getVisibility());
		SAListView rows = (SAListView) player.infoPanel.getView().getChildAt(1);
		assertEquals("clip.mp4", rows.getItem(0).url);
		// Row 6 of the info list is the video width, 320 for this clip.
		assertEquals("video width", rows.getItem(6).title);
		assertEquals("320", rows.getItem(6).url);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.INVISIBLE, player.infoPanel.getVisibility());
		assertFalse(activity.isFinishing());

		// Capture, paused: in the folder dialog go into sdcard0, into the test folder, pick a row there, confirm.
		press(activity, 2);
		choose(activity, 1);
		for (String row : new String[] {"sdcard0", ROOT.getName(), "clip.mp4"}) {
			tap(player.captureDialog.fileList, row);
		}
		// Child 3 of the dialog is the confirm button; (30, 17) is inside it.
		tap(player.captureDialog.getViewManager().getChildAt(3), 30, 17);
		String time = MediaPlayer.formatTime(played(activity)).replace(':', '_');
		// The name is the video's name, the time with ':' turned to '_', then "_.jpg": 0:00:05
		// gives clip.mp40_00_05_.jpg.
		assertTrue(new File(ROOT, "clip.mp4" + time + "_.jpg").length() > 0);
		assertEquals(View.INVISIBLE, player.captureDialog.getVisibility());

		// Share: a JPEG of the frame goes out with ACTION_SEND.
		choose(activity, 2);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

		// Window play reopens the player in a floating window where it was, and full screen back.
		choose(activity, 3);
		// Window play finishes this activity and has the host start a new player, carrying the
		// position in microseconds.
		assertTrue(activity.isFinishing());
		MediaPlayerActivity window = started(host);
		long position = window.getIntent().getLongExtra("PlayStartTimePosition", -1);
		assertTrue(position > 4000000L);
		// Only the windowed player has a WindowManager.
		assertNotNull(window.m_WindowManager);
		assertEquals(position, played(window), 1000000L);
		choose(window, 3);
		MediaPlayerActivity full = started(host);
		assertNull(full.m_WindowManager);
		// Back to full screen keeps the position and playback goes on from it.
		assertTrue(played(full) > position);
		assertFalse(host.isFinishing());

		// Back leaves the player and tells the launcher: the share activity finishes.
		full.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Finishing the host is posted, so the looper must run before it shows.
		idle(0);
		assertTrue(full.isFinishing());
		assertTrue(host.isFinishing());
	}

	@Test
	public void aCallPausesAndTheHeadsetPausesAndResumes() throws Exception {
		ShadowMediaCoderEngine.setDecoding(true);
		MediaPlayerActivity activity = started(share(Intent.ACTION_VIEW, Uri.fromFile(media(ROOT, "song.mp3", 70000)), "audio/mpeg"));
		idle(3000);
		// A ringing call pauses playback; pressing play during the call resumes it.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		long time = played(activity);
		idle(2000);
		assertEquals(time, played(activity));
		press(activity, 2);
		idle(1000);
		assertTrue(played(activity) > time);

		// The first report is the state at registration and changes nothing.
		Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG);
		// The same intent is sent each time; putExtra replaces "state" before every send.
		activity.sendBroadcast(plug.putExtra("state", 1));
		// Unplugged (0) pauses; plugged in again (1) resumes.
		activity.sendBroadcast(plug.putExtra("state", 0));
		idle(0);
		time = played(activity);
		idle(2000);
		assertEquals(time, played(activity));
		activity.sendBroadcast(plug.putExtra("state", 1));
		idle(2000);
		assertEquals(time + 2000000L, played(activity), 100000L);
	}
}
