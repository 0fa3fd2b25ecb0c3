/*
 * Keeps the image view from being covered by the title bar by shortening it each time the watched
 * view scrolls.
 */
package com.vellatro.photomanager.ui;

import android.view.View;

import com.vellatro.utility.ViewScrollListener;

final class ImageLayoutListener implements ViewScrollListener {
	final ImageViewerController photoView;

	ImageLayoutListener(ImageViewerController photoviewer) {
		photoView = photoviewer;
	}

	@Override
	public final void onViewScrolled(android.view.View view, int f,
			int t, int l, int b) {

		// Only a visible title bar changes the layout; for example, a viewer bottom of 800 and a
		// bar height of 60 give the image view a bottom of 740.
		if (photoView.titleBar == null
				|| photoView.titleBar.getVisibility() != View.VISIBLE
				|| photoView.imageView == null) {
			return;
		}
		// set image view layout so it won't be covered by the title bar
		photoView.imageView.layout(photoView.imageView.getLeft(),
				photoView.imageView.getTop(),
				photoView.imageView.getRight(),
				photoView.viewManager.getBottom()
						- photoView.titleBar.getHeight());
	}
}
