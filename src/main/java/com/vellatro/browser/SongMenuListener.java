/*
 * Handles the choice made in the add-to menu that PlaylistMenuListener builds. Item 0 appends the
 * stored row to the playing list. Any other item adds the row's folder/name path to the playlist
 * named by the item's label. Nothing happens without a chosen item, or without a row that has both
 * a folder and a name.
 */
package com.vellatro.browser;

import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;

final class SongMenuListener implements PopUpMenuListener {
		final PlaylistMenuListener owner;

		SongMenuListener(PlaylistMenuListener playlistMenuListener) {
			owner = playlistMenuListener;
		}

		@Override
		public final void onItemSelected(PopUpMenuItem item, int itemIndex) {
			if (owner.owner.owner.listItem == null
					|| item == null
					|| owner.owner.owner.listItem.subtitle == null
					|| owner.owner.owner.listItem.title == null) {
				return;
			}
			if (itemIndex == 0) {
				// Skipped without notice when the page has no playing list.
				if (owner.owner.owner.playingList != null) {
					owner.owner.owner.addPlayingListItem(
							owner.owner.owner.listItem.title,
							owner.owner.owner.listItem.subtitle,
							owner.owner.owner.listItem.url,
							owner.owner.owner.listItem.tag);
				}
			} else {
				String filePath = owner.owner.owner.listItem.subtitle + "/"
						+ owner.owner.owner.listItem.title;
				owner.owner.owner.addToPlaylist(item.label, filePath);
			}
		}
	}
