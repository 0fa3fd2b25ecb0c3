/*
 * Runnable that, on any run after the player's first open, unmutes the music stream; on the first
 * run it only clears firstOpen and removes pending statusRunnable callbacks from the main handler.
 */
package com.vellatro.mediaplayer.ui;

import android.content.Context;
import android.media.AudioManager;

final class AudioMuteTask implements Runnable {
	final MediaPlayer player;

	AudioMuteTask(MediaPlayer mediaPlayer) {
		player = mediaPlayer;
	}

	@Override
	public final void run() {
		AudioManager am = (AudioManager) player.context.getSystemService(Context.AUDIO_SERVICE);
		if (player.firstOpen == false) {
			am.setStreamMute(AudioManager.STREAM_MUSIC, false);
		} else {
			player.firstOpen = false;
			player.mainHandler.removeCallbacks(player.statusRunnable);
		}
	}
}
