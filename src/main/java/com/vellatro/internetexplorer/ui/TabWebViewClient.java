/*
 * Web view client for a browser panel. It records finished pages through the panel's saveHistory,
 * reports load errors to its menu listener as a failed page state, and filters link navigation by
 * URL scheme.
 */
package com.vellatro.internetexplorer.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TabWebViewClient extends WebViewClient {

	final BrowserPanel tab;
	
	TabWebViewClient(BrowserPanel tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onPageFinished(WebView webView, 
			String url) {
		tab.saveHistory();
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if ( tab.menuListener != null )
			tab.menuListener.onPageStateChanged(tab, OpenPageResult.EOpenPageFail);
    }
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean webCallResult = false;
		
		//Only http, https and ftp URLs are loaded in the web view
		boolean isWebUrl = false;
		// Null or blank URLs leave isWebUrl false, so they are reported as handled.
		if ( url != null && url.trim().length() > 0 ) {
			String lowerUrl = url.toLowerCase();
			isWebUrl = lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://") || lowerUrl.startsWith("ftp://");
		}
		
		if ( isWebUrl ) {
			webCallResult = false;
			
			if ( tab.editBar != null ) {
				tab.editBar.setSelection(0);
	    		tab.editBar.setEditorText(url);
			}
			tab.webView.destroyDrawingCache();
    		view.loadUrl(url);
		}
		else //Not a web URL
			webCallResult = true; //Skip url handling
		
		return webCallResult;
    }
}
