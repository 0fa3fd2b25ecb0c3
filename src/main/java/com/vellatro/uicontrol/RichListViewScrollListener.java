/*
 * Runs once per scroll tick for a RichListView. Unless needsSnap reports true, it moves the items
 * and shifts the thumb the opposite way, scaled by scaleRatio. Otherwise it stops the scroller and
 * snaps to bounds. It redraws in both cases.
 */
package com.vellatro.uicontrol;

import com.vellatro.utility.SecondsListener;

final class RichListViewScrollListener implements SecondsListener {
	final RichListView view;

	RichListViewScrollListener(RichListView view) {
		this.view = view;
	}

	@Override
	public final void onTick(int offset) {
		if (!RichListView.needsSnap(view)) {
			view.scrollItems(offset);
			RichListView.scrollThumbBy(view, -offset, view.scaleRatio);
			view.invalidate();
		} else {
			view.scroller.stop();
			view.snapToBounds();
			view.invalidate();
		}
	}
}
