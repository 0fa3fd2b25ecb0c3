/*
 * When the browser's content view reports its bounds, sets maxHeight to four fifths of the visible
 * window's shorter side. It then lays the view out again as a box centred on the longer axis, cut
 * to maxHeight where the view is larger than that.
 */
package com.vellatro.filebrowser;

import android.view.View;

import com.vellatro.utility.ViewScrollListener;

final class ViewLayoutListener implements ViewScrollListener {
	final FileBrowserView browser;

	ViewLayoutListener(final FileBrowserView fileBrowserView) {
		super();
		this.browser = fileBrowserView;
	}

	@Override
	public final void onViewScrolled(final View view, final int left,
			final int top, final int right, final int bottom) {
		if (view == browser.contentView) {
			// Size of the view
			final int width = right - left;
			final int height = bottom - top;

			// Limit the view to four fifths of the visible window's shorter side
			browser.contentView.getWindowVisibleDisplayFrame(browser.emptyRect);
			// For example, a 1280x720 visible frame gives maxHeight 4*720/5 = 576.
			if (browser.emptyRect.width() > browser.emptyRect.height()) {
				browser.maxHeight = 4 * browser.emptyRect.height() / 5;
			} else if (browser.emptyRect.width() <= browser.emptyRect.height()) {
				browser.maxHeight = 4 * browser.emptyRect.width() / 5;
			}

			// Wider than tall: the box is as wide as the view's height and is centred
			// horizontally. Above maxHeight it is also cut to maxHeight tall; for example, width
			// 1000, height 700 and maxHeight 576 give (150, 62, 850, 638). When the height equals
			// maxHeight, no layout is done.
			if (width > height) {
				if (height > browser.maxHeight) {
					browser.contentView.layout((width - height) / 2,
							(height - browser.maxHeight) / 2,
							(width + height) / 2,
							(height + browser.maxHeight) / 2);
				} else if (height < browser.maxHeight) {
					browser.contentView.layout((width - height) / 2, 0,
							(width + height) / 2, height);
				}
			} else if (width < height) {
				if (width > browser.maxHeight) {
					browser.contentView.layout((width - browser.maxHeight) / 2,
							(height - width) / 2,
							(browser.maxHeight + width) / 2,
							(width + height) / 2);
				} else if (width < browser.maxHeight) {
					browser.contentView.layout(0, (height - width) / 2, width,
							(height + width) / 2);
				}
			} else {
				if (width > browser.maxHeight) {
					browser.contentView.layout((width - browser.maxHeight) / 2,
							(width - browser.maxHeight) / 2,
							(browser.maxHeight + width) / 2,
							(width + browser.maxHeight) / 2);
				}
			}
		}
	}
}
