/*
 * Advances the gallery's scroll animation once per tick. If the view reports flinging, the tick
 * stops the scroller, snaps to an item and reports the first visible one. Otherwise it moves the
 * content by the offset and recomputes the page.
 */
package com.vellatro.uicontrol;

import com.vellatro.utility.SecondsListener;

final class ImageGalleryViewScrollListener implements SecondsListener {

	final ImageGalleryView view;
	
	ImageGalleryViewScrollListener(ImageGalleryView view) {
		this.view = view;
	}

	@Override
	public final void onTick(int offset) {
		if (ImageGalleryView.isFlinging(view)) {
			view.scroller.stop();
			view.snapToItem();
			view.notifyFirstVisible();
		} else {
			view.scrollBy(offset);
			view.scrollOffset -= offset;
			// Integer division, so a scrollOffset of 1500 with a 480 px width gives page 3.
			view.currentPage = view.scrollOffset / view.visibleRect.width();
			view.invalidate();
		}
	}
}
