package com.vellatro.utility;

import android.view.View;

/**
 * SMITViewManager's layout listener: the view was laid out inside the given visible bounds.
 */
public interface ViewScrollListener
{
	/**
	 * The bounds are the visible part, which can be smaller than the view.
	 */
	public void onViewScrolled(View view, int left, int top, int right, int bottom);
}
