package com.vellatro.androidmanager.ui;

import android.view.View;

import com.vellatro.infopage.HomeMenu;
import com.vellatro.utility.ViewCallback;

/**
 * <code>ViewClickListener2</code> is a callback for the views that are
 * initialized in <code>MainViewController</code>. The call is passed on to
 * whichever component owns the given view.
 **/
final class ViewClickListener2 implements ViewCallback {

	final MainViewController host;

	ViewClickListener2(final MainViewController parent) {
		host = parent;
	}

	@Override
	public final void onViewProcessed(View view) {
		// The view is compared by reference with each page's view manager, in this
		// order, and only the first match is handled.
		if (host.filesPage != null && host.filesPage.getViewManager() != null
				&& host.filesPage.getViewManager() == view) {
			host.filesPage.onResume();
			return;
		}
		if (host.moviesPage != null && host.moviesPage.getViewManager() != null
				&& host.moviesPage.getViewManager() == view) {
			host.moviesPage.resume();
			return;
		}
		if (host.musicView != null && host.musicView.getViewManager() != null
				&& host.musicView.getViewManager() == view) {
			host.musicView.onResume();
			return;
		}
		if (host.photoView != null && host.photoView.getViewManager() != null
				&& host.photoView.getViewManager() == view) {
			host.photoView.onShow();
			return;
		}
		// A browser view match is only detected; nothing is forwarded to it.
		if (host.settingsPage != null && host.settingsPage.getViewManager() != null
				&& host.settingsPage.getViewManager() == view) {
			HomeMenu homeMenu = host.settingsPage;
			return;
		}
	}
}
