/*
 * Pauses the page's current track when a call rings or goes off-hook, and resumes it once the
 * phone is idle again. The page's pendingRefresh flag records that this listener did the pausing.
 * A pause is made only when the flag is clear and playback is running, and a resume only when the
 * flag is set, so pauses and resumes stay paired one to one.
 */
package com.vellatro.browser;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.vellatro.mediaplayer.ui.MediaCoderStatus;

final class CallStateListener extends PhoneStateListener {
		final PlaylistPage owner;

		CallStateListener(PlaylistPage playlistPage) {
			owner = playlistPage;
		}

		@Override
		public final void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Resumes only a track that this listener paused. A call that arrives while
				// playback is already paused or stopped leaves the flag clear, so idle then does
				// nothing.
				if (owner.pendingRefresh) {
					if (owner.mediaPlayer != null) {
						owner.mediaPlayer.resumePlayback(owner.currentTrackId);
					}
					owner.pendingRefresh = false;
				}
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (!owner.pendingRefresh && owner.mediaPlayer != null) {
					MediaCoderStatus status = owner.mediaPlayer.getPlaybackState(owner.currentTrackId);
					// Pauses only a track that is running: a null status, or any of the four
					// status flags set, means there is nothing to interrupt.
					if (status != null && !status.updated && !status.paused
							&& !status.stopped && !status.finished) {
						owner.mediaPlayer.pausePlayback(owner.currentTrackId);
						owner.pendingRefresh = true;
					}
				}
				break;
			// Ringing is handled the same way as off-hook. Whichever of the two comes first does
			// the pause, and the flag it sets stops the other from pausing again.
			case TelephonyManager.CALL_STATE_RINGING:
				if (!owner.pendingRefresh && owner.mediaPlayer != null) {
					MediaCoderStatus status = owner.mediaPlayer.getPlaybackState(owner.currentTrackId);
					if (status != null && !status.updated && !status.paused
							&& !status.stopped && !status.finished) {
						owner.mediaPlayer.pausePlayback(owner.currentTrackId);
						owner.pendingRefresh = true;
					}
				}
				break;
			default:
				break;
			}
		}
	}
