/*
 * Long-press timer for ListView, reposted on longPressHandler every 500 ms until 500 ms have
 * passed since pressTime. If the list scrolled during the touch or textTruncated is set, a run
 * does nothing and posts nothing more. Once due, it force-draws the view and removes
 * longPressRunnable. It does this whether or not the pressed index matches the selected one.
 */
package com.vellatro.uicontrol;

final class ListViewSettler implements Runnable {

	final ListView view;
	
	ListViewSettler(ListView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		if (view.pressedIndex != view.selectedIndex || view.scrolledDuringTouch || view.textTruncated) {
			if (!view.scrolledDuringTouch && !view.textTruncated) {
				// Too early: repost and return, so the force-draw below does not happen before the
				// 500 ms have passed.
				if (System.currentTimeMillis() - view.pressTime < 500) {
					view.longPressHandler.postDelayed(this, 500);
					return;
				}
				if (view.callback != null) {
					ListViewCallback callback = view.callback;
				}
				view.forceDraw();
				view.longPressHandler.removeCallbacks(view.longPressRunnable);
			}
		} else if (!view.scrolledDuringTouch && !view.textTruncated) {
			if (System.currentTimeMillis() - view.pressTime < 500) {
				view.longPressHandler.postDelayed(this, 500);
			} else {
				if (view.callback != null) {
					ListViewCallback callback = view.callback;
					view.items.get(view.selectedIndex);
					int index = view.selectedIndex;
				}
				view.forceDraw();
				view.longPressHandler.removeCallbacks(view.longPressRunnable);
			}
		}
	}
}
