/*
 * Runs when the slide-down animation finishes and moves the page one mode down: from the split
 * view to hidden-player mode, or from the expanded player back to the split view. Nothing happens
 * when the player is already hidden. The playing and stopped flags it sets are the ones
 * LayoutChangeListener and SlideUpListener read.
 */
package com.vellatro.browser;

import android.view.View;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class SlideDownListener implements ScrollImgNewsDoneListener {
		final PlaylistPage owner;

		SlideDownListener(
				PlaylistPage playlistPage) {
			owner = playlistPage;
		}

		@Override
		public final void onDone() {
			if (!owner.stopped) {
				// Split to hidden: the title bar moves to the bottom edge and shows the current
				// file name. The player is hidden and the pager extends down to the title bar. The
				// player's state scan then sleeps with auto-rotate off.
				if (!owner.playing) {
					owner.stopped = true;
					owner.titleBar.layout(owner.titleBar.getLeft(), 
							owner.mainViewManager.getBottom()
							- owner.titleBar.getHeight(),
							owner.titleBar.getRight(), 
							owner.mainViewManager.getBottom());
					owner.mediaPlayer.setVisibility(View.INVISIBLE);
					owner.playlistViewManager.layout(owner.playlistViewManager.getLeft(), 
							owner.playlistViewManager.getTop(),
							owner.playlistViewManager.getRight(), 
							owner.mainViewManager.getBottom()
							- owner.titleBar.getHeight());
					owner.titleBar
							.setTitle(owner.mediaPlayer.getCurrentFileName());
					owner.mediaPlayer.sleepStateScan();
					owner.mediaPlayer.setAutoRotate(false);
				} else {
					// Expanded to split: the title bar returns above the bottom listHeight band
					// and the player starts at the band's top. The pager ends at the title bar and
					// becomes visible again.
					owner.playing = false;
					owner.stopped = false;
					owner.titleBar.layout(owner.titleBar.getLeft(),
							owner.mainViewManager.getBottom()
									- owner.titleBar.getHeight() - owner.listHeight,
							owner.titleBar.getRight(),
							owner.mainViewManager.getBottom() - owner.listHeight);
					owner.mediaPlayer.layout(
							owner.mediaPlayer.getLeft(),
							owner.mainViewManager.getBottom() - owner.listHeight,
							owner.mediaPlayer.getRight(),
							owner.mediaPlayer.getBottom());
					owner.playlistViewManager.layout(owner.playlistViewManager.getLeft(), 
							owner.playlistViewManager.getTop(),
							owner.playlistViewManager.getRight(), 
									owner.mainViewManager.getBottom() - owner.titleBar.getHeight()
									- owner.listHeight);
					owner.playlistViewManager.setVisibility(View.VISIBLE);
				}
			}
		}
	}
