package com.vellatro.utility;

import android.view.View;

/**
 * SMITViewManager's hide listener: the view's item stopped being the current one.
 */
public interface ViewActionListener
{
	/**
	 * Heard for the view whose item was the current one until the switch.
	 */
	public void onViewAction(View view);
}
