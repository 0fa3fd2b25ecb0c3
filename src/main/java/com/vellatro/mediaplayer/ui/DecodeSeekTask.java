/*
 * Polling task on pollHandler that starts decoding of queued media ids, one per run, and reposts
 * itself every 200 ms. A run takes the head of pendingIds and starts decoding it from the
 * beginning or from startPosition. Runs wait while layoutDone is false. Polling is cancelled once
 * the queue is null or empty.
 */
package com.vellatro.mediaplayer.ui;

final class DecodeSeekTask implements Runnable {
	final MediaPlayer player;

	DecodeSeekTask(MediaPlayer mediaPlayer) {
		player = mediaPlayer;
	}

	@Override
	public final void run() {
		if (player.pendingIds != null && (player.pendingIds == null || player.pendingIds.size() > 0)) {
			// Until layout is done the queue is left untouched and the task retries 200 ms later.
			if (player.layoutDone == false) {
				player.pollHandler.postDelayed(player.pollRunnable, 200);
				return;
			}
			if (player.pendingIds != null && player.engine != null){
				if (player.pendingIds.size() > 0) {
					int id;
					id = (Integer) player.pendingIds.get(0);
					// A startPosition of zero or less means decoding from the beginning; any
					// positive value is passed as the start time position.
					if (player.startPosition <= 0L) {
						player.engine.startDecode(id);
					} else {
						player.engine.startDecodeAtTimePosition(id, player.startPosition);
					}
					if (player.videoAllowed && player.controlBar != null) {
						player.controlBar.updateOverlayColors();
					}
					// The id is removed only after decoding was started, so the next run picks up
					// the following id.
					player.pendingIds.remove(0);
				}
				player.pollHandler.postDelayed(player.pollRunnable, 200);
				return;
			}			
		} else {
			player.pollHandler.removeCallbacks(player.pollRunnable);
		}
	}
}
