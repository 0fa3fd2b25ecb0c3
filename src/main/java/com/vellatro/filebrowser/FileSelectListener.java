/*
 * When a gallery item is tapped, rebuilds its path from url and title. If that path is an existing
 * regular file, shows its formatted size, a colon and the name in the bottom bar.
 */
package com.vellatro.filebrowser;

import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ImageGalleryItemClickListener;

import java.io.File;

final class FileSelectListener implements ImageGalleryItemClickListener {
	final FileBrowserView browser;

	FileSelectListener(final FileBrowserView fileBrowserView) {
		super();
		this.browser = fileBrowserView;
	}

	@Override
	public final void onItemClick(final ImageGalleryItem item, final int index) {
		// Build the file path from the gallery item
		final File image = new File(item.url + "/" + item.title);
		final String titleText;
		if (image.exists() && image.isFile()) {
			titleText = FileBrowserView.formatSize(image.length());
			browser.bottomBar.setTitle(titleText + " : " + item.title);
			browser.bottomBar.postInvalidate();
		}
	}
}
