/*
 * Once the pager has processed a list view, loads the selected playlist's files into that list if
 * it is still empty.
 */
package com.vellatro.browser;

import android.view.View;

import com.vellatro.uicontrol.SAListView;
import com.vellatro.utility.ViewCallback;

final class ListLoadListener implements ViewCallback {
		final PlaylistPage owner;

		ListLoadListener(PlaylistPage playlistPage) {
			owner = playlistPage;
		}

		@Override
		public final void onViewProcessed(View view) {

			SAListView list = (SAListView) view;
			// Tabs 0 and 1 are skipped; only tabs above 1 are filled through loadPlaylistFiles
			// here.
			if (owner.selectedTab > 1 && list != null
					&& list.getItemCount() <= 0) {
				owner.loadPlaylistFiles(owner.selectedTab);
			}
		}
	}
