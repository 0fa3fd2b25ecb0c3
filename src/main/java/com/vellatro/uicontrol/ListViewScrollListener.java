/*
 * Runs once per scroll tick for a ListView. When canScroll() returns true, it stops the scroller,
 * clamps the scroll and redraws. Otherwise it moves the items by the offset, shifts the scaled
 * position the opposite way and redraws.
 */
package com.vellatro.uicontrol;

import com.vellatro.utility.SecondsListener;

final class ListViewScrollListener implements SecondsListener {

	final ListView view;
	
	ListViewScrollListener(ListView view) {
		this.view = view;
	}

	@Override
	public final void onTick(int offset) {
		if (view.canScroll()) {
			view.scroller.stop();
			view.clampScroll();
			view.invalidate();
		} else {
			view.scrollItems(offset);
			view.scrollByScaled(-offset, view.scrollScale);
			view.invalidate();
		}
	}
}
