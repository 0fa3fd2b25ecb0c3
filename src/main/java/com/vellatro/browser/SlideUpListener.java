/*
 * Runs on each tick of the slide-up animation and moves the page one mode up: from the split view
 * to the expanded player, or from hidden mode back to split. Once the player is expanded, further
 * ticks do nothing. Each branch updates the flags first, so a later tick after leaving hidden mode
 * takes the split-to-expanded branch.
 */
package com.vellatro.browser;

import android.view.View;

import com.vellatro.uicontrol.ScrollImgNewsTickListener;

final class SlideUpListener implements ScrollImgNewsTickListener {
		final PlaylistPage owner;

		SlideUpListener(
				PlaylistPage playlistPage) {
			owner = playlistPage;
		}

		@Override
		public final void onTick() {
			if (!owner.playing) {
				if (!owner.stopped) {
					// Split to expanded: the title bar goes to the pager's top, the player sits
					// just below it, and the pager is hidden.
					owner.playing = true;
					owner.titleBar.layout(owner.titleBar.getLeft(),
							owner.playlistViewManager.getTop(),
							owner.titleBar.getRight(),
							owner.playlistViewManager.getTop() + owner.titleBar.getHeight());
					owner.mediaPlayer.layout(
							owner.mediaPlayer.getLeft(),
							owner.playlistViewManager.getTop() + owner.titleBar.getHeight(),
							owner.mediaPlayer.getRight(),
							owner.mediaPlayer.getBottom());
					owner.playlistViewManager.setVisibility(View.INVISIBLE);
				} else {
					// Hidden to split: undoes SlideDownListener's hidden mode. It clears the
					// title, wakes the state scan with auto-rotate on, and restarts the audio
					// scan.
					owner.playing = false;
					owner.stopped = false;
					owner.playlistViewManager.layout(owner.playlistViewManager.getLeft(), 
							owner.playlistViewManager.getTop(),
							owner.playlistViewManager.getRight(), 
									owner.mainViewManager.getBottom() - owner.titleBar.getHeight()
									- owner.listHeight);
					owner.titleBar.layout(owner.titleBar.getLeft(), owner.mainViewManager.getBottom()
									- owner.titleBar.getHeight() - owner.listHeight,
							owner.titleBar.getRight(),
							owner.mainViewManager.getBottom() - owner.listHeight);
					// Placed after the title bar's layout so that the player's top can be read
					// from the title bar's new bottom.
					owner.mediaPlayer.layout(
							owner.mediaPlayer.getLeft(),
							owner.titleBar.getBottom(),
							owner.mediaPlayer.getRight(),
							owner.mediaPlayer.getBottom());
					owner.mediaPlayer.setVisibility(View.VISIBLE);
					owner.titleBar.setTitle("");
					owner.mediaPlayer.resumeStateScan();
					owner.mediaPlayer.setAutoRotate(true);
					if (owner.mediaService != null) {
						// start then resume the audio scan, the same pairing used in
						// ListSelectListener.
						owner.mediaService.startAudioScan();
						owner.mediaService.resumeAudioScan();
					}
				}
			}
		}
	}
