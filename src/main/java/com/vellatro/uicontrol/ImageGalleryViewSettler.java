/*
 * Long-press timer for the image gallery, reposted through the view's handler every 500 ms until
 * 500 ms have passed since touch-down. Nothing happens while the user is dragging. Once due, it
 * reports a long click with the selected item, or with null and -1 if the down point no longer
 * maps to the selected index. It then resets the press and cancels longPressTask.
 */
package com.vellatro.uicontrol;

final class ImageGalleryViewSettler implements Runnable {

	final ImageGalleryView view;
	
	ImageGalleryViewSettler(ImageGalleryView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		if (view.dragging || ImageGalleryView.indexAt(view, view.downPoint.x, view.downPoint.y) != view.selectedIndex) {
			if (!view.dragging) {
				if (System.currentTimeMillis() - view.touchDownTime < 500) {
					view.handler.postDelayed(this, 500);
				} else {
					// Checking items.size() keeps an empty gallery from reporting a long click;
					// the press is still reset either way.
					if (view.stateListener != null && view.items.size() > 0)
						view.stateListener.onItemLongClick(null, -1);
					ImageGalleryView.resetPress(view);
					view.handler.removeCallbacks(view.longPressTask);
				}
			}
		} else if (!view.dragging) {
			if (System.currentTimeMillis() - view.touchDownTime < 500) {
				view.handler.postDelayed(this, 500);
			} else {
				if ((view.stateListener != null) && (view.items.size() > 0)) {
					ImageGalleryItem item = (ImageGalleryItem)view.items.get(view.selectedIndex);
					view.stateListener.onItemLongClick(item, view.selectedIndex);
				}
				ImageGalleryView.resetPress(view);
				view.handler.removeCallbacks(view.longPressTask);
			}
		}
	}
}
