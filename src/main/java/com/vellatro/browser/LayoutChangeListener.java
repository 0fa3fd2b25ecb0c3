/*
 * On each scroll of the page's main view manager, re-places the title bar, player and playlist
 * pager to match the page's current mode, so the layout set by the slide listeners survives the
 * scroll. The mode is read from the playing and stopped flags. In the expanded mode the player
 * sits under the title bar. In the hidden mode the title bar is at the bottom. In the default
 * split mode the bottom listHeight band holds the player.
 */
package com.vellatro.browser;

import android.view.View;

import com.vellatro.utility.ViewScrollListener;

final class LayoutChangeListener implements ViewScrollListener {
		final PlaylistPage owner;

		LayoutChangeListener(PlaylistPage playlistPage) {
			owner = playlistPage;
		}

		@Override
		public final void onViewScrolled(View view, int xPos, int yPos,
				int oldX, int oldY) {
			// Skipped when the scroll came from any other view, or while the player is invisible
			// (the hidden mode set by SlideDownListener). A null player does not skip the
			// re-layout.
			if (view == owner.mainViewManager
					&& (owner.mediaPlayer == null || owner.mediaPlayer
							.getVisibility() != View.INVISIBLE)) {
				// Expanded: the title bar is pinned to the pager's top and the player starts right
				// below it.
				if (owner.playing) {
					owner.titleBar.layout(owner.titleBar.getLeft(),
							owner.playlistViewManager.getTop(),
							owner.titleBar.getRight(),
							owner.playlistViewManager.getTop()
									+ owner.titleBar.getHeight());
					owner.mediaPlayer.layout(owner.mediaPlayer.getLeft(),
							owner.titleBar.getBottom(),
							owner.mediaPlayer.getRight(),
							owner.mediaPlayer.getBottom());
				} else if (owner.stopped) {
					// Hidden player: the pager stretches down to just above the title bar at the
					// bottom edge.
					owner.playlistViewManager.layout(owner.playlistViewManager.getLeft(), 
							owner.playlistViewManager.getTop(),
							owner.playlistViewManager.getRight(), 
							owner.mainViewManager.getBottom() - owner.titleBar.getHeight());
				} else {
					// Split: with main bottom 1000, title bar 60 and listHeight 400, the pager
					// ends at 540 and the title bar spans 540 to 600.
					owner.playlistViewManager.layout(owner.playlistViewManager.getLeft(), 
							owner.playlistViewManager.getTop(),
							owner.playlistViewManager.getRight(), 
									owner.mainViewManager.getBottom()
									- owner.titleBar.getHeight()
									- owner.listHeight);
					owner.titleBar.layout(owner.titleBar.getLeft(),
							owner.mainViewManager.getBottom() - owner.titleBar.getHeight() - owner.listHeight,
							owner.titleBar.getRight(),
							owner.mainViewManager.getBottom() - owner.listHeight);
				}
			}
		}
	}
