/*
 * Runs once per fling tick for an SAListView. While the list is not over-scrolled, it moves the
 * rows by the offset and shifts the ratio-scaled position the other way. Once over-scrolled, it
 * stops the flinger, aligns the rows and posts a redraw.
 */
package com.vellatro.uicontrol;

import com.vellatro.utility.SecondsListener;

final class SAListViewScrollListener implements SecondsListener {
	final SAListView view;

	SAListViewScrollListener(SAListView view) {
		this.view = view;
	}

	@Override
	public final void onTick(int offset) {
		if (!view.isOverScrolled()) {
			view.scrollRows(offset);
			view.scrollByRatio(-offset, view.scrollRatio);
			view.invalidate();
		} else {
			view.flinger.stop();
			view.alignRows();
			view.postInvalidate();
		}
	}
}
