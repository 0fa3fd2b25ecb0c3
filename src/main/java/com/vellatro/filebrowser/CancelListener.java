/*
 * Hides the browser and, if a callback is set, reports null for both name and folder when the
 * cancel control signals done.
 */
package com.vellatro.filebrowser;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class CancelListener implements ScrollImgNewsDoneListener {
	final FileBrowserView browser;

	CancelListener(final FileBrowserView fileBrowserView) {
		super();
		this.browser = fileBrowserView;
	}

	@Override
	public final void onDone() {
		browser.setVisible(false);
		if (browser.callback != null) {
			browser.callback.onPathChanged(null, null);
		}
	}
}
