/*
 * Switches the page to the tapped gallery tab. It creates the tab's list view in the pager if
 * missing, shows it, and makes it the tempList that the row menus act on. Selecting tab 1 also
 * hands the page's cycle listener to the media service and starts the audio scan.
 */
package com.vellatro.browser;

import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ImageGalleryItemClickListener;
import com.vellatro.uicontrol.SAListView;

final class ListSelectListener implements ImageGalleryItemClickListener {
		final PlaylistPage owner;

		ListSelectListener(PlaylistPage playlistPage) {
			owner = playlistPage;
		}

		@Override
		public final void onItemClick(ImageGalleryItem galleryItem, int itemIndex) {
			if (owner.selectedTab != itemIndex) {
				// When the view is missing it is created, and the previous playlist tab's view is
				// dropped from the pager.
				if (owner.playlistViewManager.indexOfId(itemIndex) < 0) {
					owner.addPlaylistView(itemIndex);
					// Only a playlist tab's list leaves the pager, never the two fixed lists.
					if (owner.selectedTab > 1)
						owner.playlistViewManager.removeItem(owner.playlistViewManager
								.getView(owner.selectedTab));
				}
				int old = owner.selectedTab;
				owner.selectedTab = itemIndex;
				// Keeps the old list so that the selection and tempList can be restored if the
				// pager has no view for the new tab.
				SAListView saListView = owner.tempList;
				owner.tempList = (SAListView) owner.playlistViewManager
						.getView(itemIndex);
				if (owner.tempList != null) {
					owner.playlistViewManager.showItem(itemIndex);
				} else {
					owner.selectedTab = old;
					owner.tempList = saListView;
				}
				if (owner.selectedTab == 1 && owner.mediaService != null) {

					// If no cycle listener exists yet, loadPlaylistFiles runs first, before the
					// listener is handed to the service.
					if (owner.cycleListener == null) {
						owner.loadPlaylistFiles(
								owner.selectedTab);
					}
					owner.mediaService.setAudioListener(
							owner.cycleListener);
					owner.mediaService.startAudioScan();
					owner.mediaService.resumeAudioScan();
				}
			}
		}
	}
