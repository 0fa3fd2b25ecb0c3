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
		// The view is compared by reference in the same order as in ViewClickListener2, and only
		// the first match handles the action.
		if (host.actionBar != null && host.actionBar.getRootView() != null
				&& host.actionBar.getRootView() == view) {
			host.actionBar.handleViewAction();
			return;
		}
		if (host.folderView != null && host.folderView.getContentView() != null
				&& host.folderView.getContentView() == view) {
			host.folderView.handleContentAction();
			return;
		}
		if (host.musicView != null && host.musicView.getContentView() != null
				&& host.musicView.getContentView() == view) {
			host.musicView.handleContentAction();
			return;
		}
		if (host.photoView != null && host.photoView.getContentView() != null
				&& host.photoView.getContentView() == view) {
			host.photoView.handleContentAction();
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
