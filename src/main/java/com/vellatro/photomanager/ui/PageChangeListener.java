/*
 * Forwards each gallery scroll position to the media scanner. The scanner must already be set on
 * the controller, because it is used without a null check.
 */
package com.vellatro.photomanager.ui;

import com.vellatro.uicontrol.ImageGalleryScrollListener;

final class PageChangeListener implements ImageGalleryScrollListener {
	final PhotoGalleryController panel;

	PageChangeListener(PhotoGalleryController panel) {
		this.panel = panel;
	}

	@Override
	public final void onScroll(int position) {
		this.panel.mediaScanner.setScrollPosition(position);
	}
}
