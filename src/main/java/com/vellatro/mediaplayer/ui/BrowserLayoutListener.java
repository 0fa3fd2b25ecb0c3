/*
 * Layout callback for the file browser's view manager. When that view manager reports new bounds,
 * the callback recomputes designWidth from the visible window frame. It then lays the view manager
 * out again as a box centred inside those bounds, at most designWidth on its constrained side.
 */
package com.vellatro.mediaplayer.ui;

import android.view.View;

import com.vellatro.utility.ViewScrollListener;

final class BrowserLayoutListener implements ViewScrollListener {
	final FileBrowser browser;

	BrowserLayoutListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onViewScrolled(View view, int left, int top, int right, int bottom) {
		// Bounds reported for any other view are ignored.
		if (view == browser.viewManager) {
			int width = right - left;
			int height = bottom - top;
			// Fills the browser's shared Rect with the visible display frame, e.g. a 1080x1920
			// frame gives designWidth 4*1080/5 = 864.
			browser.viewManager.getWindowVisibleDisplayFrame(browser.windowFrame);
			// Limit the browser to four fifths of the visible frame's shorter side
			if (browser.windowFrame.width() > browser.windowFrame.height()) {
				browser.designWidth = 4 * browser.windowFrame.height() / 5;
			} else if (browser.windowFrame.width() <= browser.windowFrame.height()) {
				browser.designWidth = 4 * browser.windowFrame.width() / 5;
			}
			// Landscape: the box is as wide as the height and centred horizontally, e.g. bounds
			// 1920x1080 with designWidth 864 give layout(420, 108, 1500, 972); when the height
			// equals designWidth no layout call is made.
			if (width > height) {
				if (height > browser.designWidth) {
					browser.viewManager.layout((width - height) / 2,
							(height - browser.designWidth) / 2,
							(width + height) / 2,
							(height + browser.designWidth) / 2);
				} else if (height < browser.designWidth) {
					browser.viewManager.layout((width - height) / 2, 0, (width + height) / 2, height);
				}
			} else if (width < height) {
				if (width > browser.designWidth) {
					browser.viewManager.layout((width - browser.designWidth) / 2,
							(height - width) / 2,
							(browser.designWidth + width) / 2,
							(width + height) / 2);
				} else if (width < browser.designWidth) {
					browser.viewManager.layout(0, (height - width) / 2, width, (height + width) / 2);
				}
			} else if (width > browser.designWidth) {
				browser.viewManager.layout((width - browser.designWidth) / 2,
						(width - browser.designWidth) / 2,
						(browser.designWidth + width) / 2,
						(width + browser.designWidth) / 2);
			}
		}
	}
}
