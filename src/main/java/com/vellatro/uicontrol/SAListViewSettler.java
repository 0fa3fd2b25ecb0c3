/*
 * Long-press timer for SAListView, reposted every 500 ms until 500 ms have passed since
 * pressStartTime. Touch scrolling or text editing stops it without action. Once due, it calls
 * onSelect with null if the pressed index differs from the selected one. Otherwise it passes the
 * cell at rowIndexOf(selectedIndex). It then sets touchIgnored and removes longPressRunnable.
 */
package com.vellatro.uicontrol;

final class SAListViewSettler implements Runnable {

	final SAListView view;
	
	SAListViewSettler(SAListView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		if (view.pressedIndex != view.selectedIndex || view.scrolledByTouch || view.textEditing) {
			if (!view.scrolledByTouch && !view.textEditing) {
				if (System.currentTimeMillis() - view.pressStartTime < 500) {
					view.handler.postDelayed(this, 500);
				} else {
					if (view.selectListener != null)
						view.selectListener.onSelect(null);
					view.touchIgnored = true;
					view.handler.removeCallbacks(view.longPressRunnable);
				}
			}
		} else if (!view.scrolledByTouch && !view.textEditing) {
			if (System.currentTimeMillis() - view.pressStartTime < 500) {
				view.handler.postDelayed(this, 500);
			} else {
				if (view.selectListener != null) {
					int rowIndex = view.rowIndexOf(view.selectedIndex);
					// The range check skips the callback when the mapped row is out of range, for
					// example -1 or rows.size(). touchIgnored is still set either way.
					if (rowIndex >= 0 && rowIndex < view.rows.size())
						view.selectListener.onSelect((SAListViewCell)view.rows.get(rowIndex));
				}
				view.touchIgnored = true;
				view.handler.removeCallbacks(view.longPressRunnable);
			}
		}
	}
}
