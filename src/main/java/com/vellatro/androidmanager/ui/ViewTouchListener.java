/*
 * Forwards a view action to the page that owns the view: the files, movies and music pages pause
 * and the photo view hides. The view is compared by reference with each page's view manager, in a
 * fixed order, and the first match returns.
 */
package com.vellatro.androidmanager.ui;

import android.view.View;

import com.vellatro.infopage.HomeMenu;
import com.vellatro.utility.ViewActionListener;

/**
 * <code>ViewTouchListener</code> is the action listener for the views that
 * are initialized in <code>MainViewController</code>. The action is passed on
 * to whichever component owns the given view.
 **/
final class ViewTouchListener implements ViewActionListener {

	final MainViewController host;

	ViewTouchListener(final MainViewController parent) {
		host = parent;
	}

	@Override
	public final void onViewAction(View view) {
		// Each page and its view manager are null-checked first, because some pages may not exist
		// yet; the settings page, for one, is only created when its tab is first opened.
		if (host.filesPage != null && host.filesPage.getViewManager() != null
				&& host.filesPage.getViewManager() == view) {
			host.filesPage.onPause();
			return;
		}
		if (host.moviesPage != null && host.moviesPage.getViewManager() != null
				&& host.moviesPage.getViewManager() == view) {
			host.moviesPage.pause();
			return;
		}
		if (host.musicView != null && host.musicView.getViewManager() != null
				&& host.musicView.getViewManager() == view) {
			host.musicView.onPause();
			return;
		}
		if (host.photoView != null && host.photoView.getViewManager() != null
				&& host.photoView.getViewManager() == view) {
			host.photoView.onHide();
			return;
		}
		if (host.settingsPage != null && host.settingsPage.getViewManager() != null
				&& host.settingsPage.getViewManager() == view) {
			HomeMenu homeMenu = host.settingsPage;
			return;
		}
	}
}
