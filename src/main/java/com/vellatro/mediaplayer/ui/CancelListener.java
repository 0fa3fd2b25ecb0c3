/*
 * Done-listener for the button bar's right button: it hides the browser and passes null to the
 * PathCallback, if one is set.
 */
package com.vellatro.mediaplayer.ui;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class CancelListener implements ScrollImgNewsDoneListener {
	final FileBrowser browser;

	CancelListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onDone() {
		browser.setShown(false);
		if (browser.pathListener != null) {
			browser.pathListener.onPathChosen(null);
		}
	}
}
