package com.vellatro.filebrowser;

import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ScrollImgNewsTickListener;

import java.io.File;

/**
 * Confirm action: hides the browser and reports the choice through the callback.
 */
final class ConfirmListener implements ScrollImgNewsTickListener {
	final FileBrowserView browser;

	ConfirmListener(final FileBrowserView fileBrowserView) {
		super();
		this.browser = fileBrowserView;
	}

	@Override
	public final void onTick() {
		browser.setVisible(false);
		if (browser.callback != null) {
			// In list mode the choice is secondaryPath, or the folder shown when no row was
			// tapped. In gallery mode it is the selected gallery item.
			if (!browser.galleryMode) {
				if (browser.rootPath != null) {
					final File chosenFile = new File(browser.secondaryPath != null
							? browser.secondaryPath : browser.rootPath);
					if (chosenFile.exists()) {
						browser.callback.onPathChanged(chosenFile.getName(),
								chosenFile.getParent());
					} else {
						// A null pair signals that nothing valid was chosen.
						browser.callback.onPathChanged(null, null);
					}
				}
			} else {
				if (browser.galleryView != null) {
					final ImageGalleryItem selectedItem = browser.galleryView
							.getItem(browser.galleryView.getSelectedIndex());
					if (selectedItem != null) {
						browser.callback.onPathChanged(selectedItem.title,
								selectedItem.url);
					} else {
						browser.callback.onPathChanged(null, null);
					}
				}
			}
		}
	}
}
