/*
 * Moves the ScrollImgNewsView's current item on each due task. It does nothing while the view is
 * paused, not laid out or being scrolled. Once the current item has fully left the visible rect in
 * the active direction, it is placed beyond the view, and the index advances and wraps. The new
 * current item is then aligned to the edge, and the task pauses for autoScrollDelay. Until then,
 * the current and next items both move by textLineHeight each tick.
 */
package com.vellatro.uicontrol;

import com.vellatro.utility.TaskCallback;

final class ScrollImgNewsAdvancer implements TaskCallback {
	final ScrollImgNewsView view;

	ScrollImgNewsAdvancer(ScrollImgNewsView view) {
		this.view = view;
	}

	@Override
	public final void onTaskDue() {
		if (view.paused || !view.laidOut || view.scrolling)
			return;
		ScrollImgNewsItem item = (ScrollImgNewsItem)view.items.get(view.currentIndex);
		// With directionLeft set, an item counts as gone once its left edge reaches the visible
		// right edge; the other three directions test the matching opposite edges.
		if ((view.directionLeft && item.bounds.left >= view.visibleRect.right) ||
			(view.directionRight && item.bounds.right <= view.visibleRect.left) ||
			(view.directionDown && item.bounds.top >= view.visibleRect.bottom) ||
			(view.directionUp && item.bounds.bottom <= view.visibleRect.top)) {
			view.placeItemBeyondView(item);
			view.currentIndex += 1;
			view.wrapCurrentIndex();
			item = (ScrollImgNewsItem)view.items.get(view.currentIndex);
			view.alignItemToEdge(item);
			view.invalidate();
			view.autoScrollTask.pauseFor(view.autoScrollDelay);
		} else {
			/*
			 * Selected item
			 */
			ScrollImgNewsView.offsetItem(view, item, view.textLineHeight);
			/*
			 * Next item
			 */
			if (view.currentIndex == view.itemCount - 1)
				item = (ScrollImgNewsItem)view.items.get(0);
			else
				item = (ScrollImgNewsItem)view.items.get(view.currentIndex + 1);
			// The next item wraps to index 0 after the last one, so with itemCount 5 and
			// currentIndex 4, item 0 moves in step.
			ScrollImgNewsView.offsetItem(view, item, view.textLineHeight);
			view.invalidate();
		}
	}
}
