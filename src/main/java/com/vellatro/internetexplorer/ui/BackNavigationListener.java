/*
 * Handles the gallery dismiss event of a browser panel as a back button. It moves the panel's web
 * view one history entry back and shows that entry's URL in the edit bar.
 */
package com.vellatro.internetexplorer.ui;

import android.webkit.WebHistoryItem;

import com.vellatro.uicontrol.ImageGalleryDismissListener;

final class BackNavigationListener implements ImageGalleryDismissListener {

	final BrowserPanel tab;
	
	BackNavigationListener(BrowserPanel tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onDismiss() {
		if ( tab.webView != null ) {
            // A fresh copy is taken on each call because the list is a snapshot. When the current
            // index is 2, entry 1 is the page that is shown next.
            tab.backForwardList = tab.webView.copyBackForwardList();
            if ( tab.backForwardList != null ) {
            	int index = tab.backForwardList.getCurrentIndex();
	            if ( index > 0 ) {
	            	//have back history, show the previous page's URL
	            	WebHistoryItem backItem = tab.backForwardList.getItemAtIndex(index-1);
	            	if ( backItem != null )
	            		tab.editBar.setEditorText(backItem.getOriginalUrl());
	            	tab.webView.goBack(); 
	            }
            	
            }
            tab.editBar.setSelection(0);
		}
	}
}
