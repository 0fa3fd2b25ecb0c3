/*
 * Key listener for a browser panel that always returns false, so every key event passes on
 * unhandled.
 */
package com.vellatro.internetexplorer.ui;

import android.view.KeyEvent;
import android.view.View;

final class TabKeyListener implements View.OnKeyListener {

	final BrowserPanel tab;
	
	TabKeyListener(BrowserPanel tab) {
		this.tab = tab;
	}
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
    	//Key events are not consumed
    	return false;
    }
}
