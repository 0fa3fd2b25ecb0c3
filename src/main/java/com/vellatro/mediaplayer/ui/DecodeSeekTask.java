package com.vellatro.mediaplayer.ui;

final class DecodeSeekTask implements Runnable {
	final MediaPlayer player;

	DecodeSeekTask(MediaPlayer mediaPlayer) {
		player = mediaPlayer;
	}

	@Override
	public final void run() {
		if (player.pendingIds != null && (player.pendingIds == null || player.pendingIds.size() > 0)) {
			if (player.layoutDone == false) {
				player.pollHandler.postDelayed(player.pollRunnable, 200);
				return;
			}
			if (player.pendingIds != null && player.engine != null){
				if (player.pendingIds.size() > 0) {
					int id;
					id = player.pendingIds.get(0);
					player.engine.startDecodeAtTimePosition(id, player.sliderMaxProgress);
					if (player.videoAllowed && player.controlBar != null) {
						player.controlBar.onDecodeStarted();
					}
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
