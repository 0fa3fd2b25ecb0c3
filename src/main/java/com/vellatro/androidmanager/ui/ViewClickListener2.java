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
		if (host.actionBar != null && host.actionBar.getViewManager() != null
				&& host.actionBar.getViewManager() == view) {
			host.actionBar.onResume();
			return;
		}
		if (host.folderView != null && host.folderView.getViewManager() != null
				&& host.folderView.getViewManager() == view) {
			host.folderView.resume();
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
		if (host.browserView != null && host.browserView.getViewManager() != null
				&& host.browserView.getViewManager() == view) {
			HomeMenu homeMenu = host.browserView;
			return;
		}
	}
}
