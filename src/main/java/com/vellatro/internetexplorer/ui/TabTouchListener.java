/*
 * Touch listener for a browser panel that always returns false, so every touch reaches the view's
 * normal handling.
 */
package com.vellatro.internetexplorer.ui;

import android.view.MotionEvent;
import android.view.View;

final class TabTouchListener implements View.OnTouchListener {

	final BrowserPanel tab;
	
	TabTouchListener(BrowserPanel tab) {
		this.tab = tab;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
    	//Touch events are not consumed
    	return false;
    }
}
