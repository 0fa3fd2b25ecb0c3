package com.vellatro.utility;

import android.view.View;

/**
 * SMITViewManager's select listener: the view's item became the current one.
 */
public interface ViewCallback
{
	/**
	 * Heard for the view whose item has just become the current one.
	 */
	public void onViewProcessed(View view);
}
