/*
 * On each tick, removes the collection list's current item and saves the collection, skipping both
 * while the list is null.
 */
package com.vellatro.internetexplorer.ui;

import com.vellatro.uicontrol.ScrollImgNewsTickListener;

final class NavigateCurrentListener implements ScrollImgNewsTickListener {
	final BrowserPanel browser;
	
	NavigateCurrentListener( BrowserPanel input ) {
		browser = input;
	}

	@Override
	public final void onTick() {
		if( browser.collectionList != null ) {
			browser.collectionList.removeItem( browser.collectionList.getCurrentItem() );
			browser.saveCollection();
		}
	}
}
