/*
 * Handles the confirm event of a browser panel's edit bar as a combined forward and go button.
 * When the typed text still equals the current history entry's URL, it steps forward. Otherwise it
 * normalizes the text, writes it back to the bar and loads it.
 */
package com.vellatro.internetexplorer.ui;

import android.webkit.WebHistoryItem;

import com.vellatro.uicontrol.ImageGalleryConfirmListener;

final class ForwardNavigationListener implements ImageGalleryConfirmListener {

	final BrowserPanel tab;
	
	ForwardNavigationListener(BrowserPanel tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onConfirm() {
		if ( tab.webView != null ) {
			String currentUrl = tab.editBar.getText();
			
            tab.backForwardList = tab.webView.copyBackForwardList();
            WebHistoryItem currentItem = tab.backForwardList.getCurrentItem();
            if ( currentItem != null ) {
	            String strUrl = currentItem.getOriginalUrl();
	            // compareTo is exact and case-sensitive, so any edit, even a change in letter
	            // case, skips the forward step and the text is loaded instead.
	            if ( strUrl != null && currentUrl!= null && strUrl.compareTo(currentUrl) == 0 ) {//User hasn't changed the URL, go forward in history
	            	int index = tab.backForwardList.getCurrentIndex();
	            	// With 3 entries and current index 2 there is no later entry. The method
	            	// returns and nothing is loaded.
	            	if ( index >= tab.backForwardList.getSize()-1 ) {
	            		return;//Already the latest page
	            	}
	            	WebHistoryItem forwordItem = tab.backForwardList.getItemAtIndex(index+1);
	            	if ( forwordItem != null ) {
	            		tab.editBar.setSelection(0);
	            		tab.editBar.setEditorText(forwordItem.getOriginalUrl());
		            	tab.webView.goForward();
		            	
		            	return;
	            	}
	            }
            }
			
			if ( currentUrl != null ) {
				//Set cursor position
				tab.editBar.setSelection(0);
				
				String urlToGo = BrowserPanel.normalizeUrl(currentUrl);
				tab.editBar.setEditorText(urlToGo);

				tab.webView.loadUrl(urlToGo);
			}
		}
	}
}
