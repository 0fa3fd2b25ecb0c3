/*
 * When notified ready, empties the browser's collection list and saves the now-empty collection;
 * nothing happens while that list is null.
 */
package com.vellatro.internetexplorer.ui;

import com.vellatro.uicontrol.ScrollImgNewsReadyListener;

final class CollectionReadyListener implements ScrollImgNewsReadyListener {
	final BrowserPanel browser;
	
	CollectionReadyListener( BrowserPanel input ) {
		browser = input;
	}

	@Override
	public final void onReady() {
		if( browser.collectionList != null ) {
			browser.collectionList.clearItems();
			browser.saveCollection();
		}
	}
}
