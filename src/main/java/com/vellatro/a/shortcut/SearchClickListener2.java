/*
 * Keeps the search bar's two button captions matched to the list on screen after a view switch.
 */
package com.vellatro.a.shortcut;

import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.utility.ViewCallback;

final class SearchClickListener2 implements ViewCallback {

	final FileBrowserPage owner;

	SearchClickListener2(FileBrowserPage fileBrowserPage) {
	    this.owner = fileBrowserPage;
    }

	/**
	 * Updates the search bar titles for the view that was processed.
	 */
	@Override
	public final void onViewProcessed(View view) {
		// Back in the file list, the left button exits search and the right one returns to the
		// results.
		if (view == this.owner.fileList) {
			this.owner.searchBar.setLeftText(this.owner.appContext
					.getResources().getString(
							R.string.title_exit_search));
			this.owner.searchBar.setRightText(this.owner.appContext
					.getResources().getString(
							R.string.title_back_search));
			// postInvalidate asks for a redraw and can be called from a thread other than the UI
			// thread.
			this.owner.searchBar.postInvalidate();
		} else if (view == this.owner.searchResultList) {
			// In the result list, the left button returns to the file manager and the right one
			// exits search.
			this.owner.searchBar
					.setLeftText(this.owner.appContext
							.getResources()
							.getString(
									R.string.title_back_file_manager));
			this.owner.searchBar.setRightText(this.owner.appContext
					.getResources().getString(
							R.string.title_exit_search));
			this.owner.searchBar.postInvalidate();
		}
	}

}
