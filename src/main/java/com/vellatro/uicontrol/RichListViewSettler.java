/*
 * Long-press timer for RichListView, reposted through the view's handler every 500 ms until 500 ms
 * have passed since pressTime. While scrolling or textScrolled is set, a run does nothing and
 * posts nothing further. Once due, it marks the touch as ignored and removes longPressRunnable,
 * whether or not the pressed index matches the selected one.
 */
package com.vellatro.uicontrol;

final class RichListViewSettler implements Runnable {

	final RichListView view;
	
	RichListViewSettler(RichListView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		if (view.pressedIndex != view.selectedIndex || view.scrolling || view.textScrolled) {
			if (!view.scrolling && !view.textScrolled) {
				// Too early: repost and return, so the touch is not marked ignored before the 500
				// ms have passed.
				if (System.currentTimeMillis() - view.pressTime < 500) {
					view.handler.postDelayed(this, 500);
					return;
				}
				if (view.itemListener != null) {
					RichListViewItemListener listener = view.itemListener;
				}
				RichListView.markTouchIgnored(view);
				view.handler.removeCallbacks(view.longPressRunnable);
			}
		} else if (!view.scrolling && !view.textScrolled) {
			if (System.currentTimeMillis() - view.pressTime < 500) {
				view.handler.postDelayed(this, 500);
			} else {
				if (view.itemListener != null) {
					RichListViewItemListener listener = view.itemListener;
					view.items.get(view.selectedIndex);
					int index = view.selectedIndex;
				}
				RichListView.markTouchIgnored(view);
				view.handler.removeCallbacks(view.longPressRunnable);
			}
		}
	}
}
