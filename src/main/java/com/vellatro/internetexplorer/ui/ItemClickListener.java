/*
 * Loads the selected list item's text as a URL in the browser and then hides the collection; a
 * null selection or one with null text is ignored.
 */
package com.vellatro.internetexplorer.ui;

import com.vellatro.uicontrol.ListViewItem;
import com.vellatro.uicontrol.ListViewItemSelectionListener;

final class ItemClickListener implements ListViewItemSelectionListener {
	final BrowserPanel browser;
	
	ItemClickListener( BrowserPanel input ) {
		browser = input;
	}

	@Override
	public final void onItemSelected(ListViewItem selected) {
		if( selected != null && selected.text != null ) {
			browser.loadUrl( selected.text );
			browser.setCollectionVisible(false);
		}
	}
	
}
