/*
 * Turns a chosen menu index into a player action, with the index layout depending on which menu
 * flags the player has set. Fixed leading or trailing indices open media info or the capture
 * dialog. Other indices go to touchListener.onSizeChanged for the current media id, provided
 * touchListener and controlBar both exist.
 */
package com.vellatro.mediaplayer.ui;

final class IndexChangeHandler implements IndexCallback {
	final MediaPlayer player;

	IndexChangeHandler(MediaPlayer mediaPlayer) {
		player = mediaPlayer;
	}

	@Override
	public final void onIndexChosen(int index) {
		// With capture requested, index 0 is media info, index 1 is the capture dialog and later
		// indices are size choices.
		if (player.captureRequested) {
			if (index == 0) {
				player.showMediaInfo();
				return;
			}
			if (index == 1) {
				player.showCaptureDialog();
				return;
			}
			if (player.touchListener != null && player.controlBar != null) {
				player.touchListener.onSizeChanged(player.currentId, index);
				return;
			}
		} else if (player.infoMenuPending && !player.popupMenuPending) {
			if (index == 0) {
				player.showMediaInfo();
				return;
			}
			if (player.touchListener != null && player.controlBar != null) {
				player.touchListener.onSizeChanged(player.currentId, index);
				return;
			}
		} else if (!player.infoMenuPending && player.popupMenuPending) {
			if (index == player.popupMenu.getItemCount() - 1) {
				player.showMediaInfo();
				return;
			}
			if (player.touchListener != null && player.controlBar != null) {
				player.touchListener.onSizeChanged(player.currentId, index);
				return;
			}
		}
	}
}
