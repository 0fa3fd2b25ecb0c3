package com.vellatro.utility;

import android.graphics.Rect;
import android.view.View;

/**
 * One item of a SMITViewManager: a plain view or a nested manager, with where and how it is laid
 * out, its id and its running scroll shift.
 */
final class AnchorInfo {
	View anchorView;
	SMITViewManager manager;
	LayoutParams anchorTarget;
	Alignment alignment;
	boolean dirty;
	boolean fixed;
	boolean measured;
	float offset;
	int id;
	int scrollShift;
	Rect bounds;

	/**
	 * bounds starts as an empty rect, so it is never null before the first layout.
	 */
	AnchorInfo(SMITViewManager owner) {
		bounds = new Rect(0, 0, 0, 0);
	}

	/** Marks the bounds as computed from the alignment. */
	void boundsUpdated() {
		// Only measured is set; dirty is left as it was.
		measured = true;
	}
}
