/*
 * On the done event, hides the browser's collection through setCollectionVisible(false) and
 * changes nothing else.
 */
package com.vellatro.internetexplorer.ui;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class HideControlsListener implements ScrollImgNewsDoneListener {
	final BrowserPanel browser;
	
	HideControlsListener( BrowserPanel input ) {
		browser = input;
	}

	@Override
	public final void onDone() {
		browser.setCollectionVisible( false );
	}
	
}
