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
		// The view is compared by reference with each component's root or content view, in this
		// order, and only the first match is handled.
		if (host.actionBar != null && host.actionBar.getRootView() != null
				&& host.actionBar.getRootView() == view) {
			host.actionBar.handleViewCallback();
			return;
		}
		if (host.folderView != null && host.folderView.getContentView() != null
				&& host.folderView.getContentView() == view) {
			host.folderView.handleContentCallback();
			return;
		}
		if (host.musicView != null && host.musicView.getContentView() != null
				&& host.musicView.getContentView() == view) {
			host.musicView.handleContentCallback();
			return;
		}
		if (host.photoView != null && host.photoView.getContentView() != null
				&& host.photoView.getContentView() == view) {
			host.photoView.handleContentCallback();
			return;
		}
		// A browser view match is only detected; nothing is forwarded to it.
		if (host.browserView != null && host.browserView.getRootView() != null
				&& host.browserView.getRootView() == view) {
			HomeMenu homeMenu = host.browserView;
			return;
		}
	}
}
