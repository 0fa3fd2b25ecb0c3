/*
 * Advances playback to the next row of the list the current track came from, selecting that row
 * and opening its file in place of the current one. The list, row and track id are read and
 * updated on the page. The page itself is passed as the player's callback for the new media. At
 * the last row nothing happens.
 */
package com.vellatro.browser;

import com.vellatro.mediaplayer.ui.ValueCallback;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.SAListViewStyle;

final class NextTrackListener implements ValueCallback {
		final PlaylistPage owner;

		NextTrackListener(PlaylistPage playlistPage) {
			owner = playlistPage;
		}

		@Override
		public final void onIndexChanged(int value) {
			// Advance to the next item of the playing list, if any
			SAListView videoItem = (SAListView) owner.playlistViewManager
					.getView(owner.currentListIndex);
			// With 5 rows, row 3 moves to 4, and row 4 stops here.
			if (videoItem != null
					&& owner.currentItemIndex + 1 < videoItem.getItemCount()) {
				owner.currentItemIndex++;
				videoItem.selectItem(owner.currentItemIndex);
				SAListViewStyle currentItem = videoItem
						.getItem(owner.currentItemIndex);
				String filePath = null;
				// The path is folder/name when both are set. With one missing the other is used
				// alone, and with both missing filePath stays null.
				if (currentItem.subtitle != null && currentItem.title != null) {
					filePath = currentItem.subtitle
							+ "/" + currentItem.title;
				} else if (currentItem.subtitle != null
						&& currentItem.title == null) {
					filePath = currentItem.subtitle;
				} else if (currentItem.subtitle == null
						&& currentItem.title != null) {
					filePath = currentItem.title;
				}
				/* Release the old media */
				if (owner.currentTrackId >= 0) {
					// Only a non-negative id is closed; the id returned by openMedia then replaces
					// it on the page.
					owner.mediaPlayer.closeMedia(owner.currentTrackId);
				}
				owner.currentTrackId = owner.mediaPlayer.openMedia(filePath,
						owner);
			}
		}
	}
