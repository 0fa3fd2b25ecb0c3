/*
 * Feeds scan results into the browser's gallery. Each found item is added as a thumbnail, and
 * changed thumbnails are replaced by item index. A removal calls indexOf and redraws the gallery.
 * While the gallery is still empty, the found file's formatted size and name go to the bottom bar.
 */
package com.vellatro.filebrowser;

import com.vellatro.utility.ItemListener;
import com.vellatro.utility.MediaItem;

import java.io.File;

final class FileEventListener implements ItemListener {
	final FileBrowserView browser;

	FileEventListener(final FileBrowserView fileBrowserView) {
		super();
		this.browser = fileBrowserView;
	}

	@Override
	public final void onItemFound(final MediaItem item) {
		// Only the first item found while the gallery is empty updates the bottom bar.
		if (item != null && browser.galleryView.getItemCount() <= 0) {
			final File image = new File(item.folder + "/" + item.fileName);
			final String titleText;
			if (image.exists() && image.isFile()) {
				titleText = FileBrowserView.formatSize(image.length());
				browser.bottomBar.setTitle(titleText + " : " + item.fileName);
				browser.bottomBar.postInvalidate();
			}
		}

		if (item != null) {
			browser.galleryView.addItem(item.thumbnail, item.fileName,
					item.folder, item.index);
		}
	}

	@Override
	public final void onItemRemoved(final MediaItem item) {
		if (item != null) {
			browser.galleryView.indexOf(item.index);
			browser.galleryView.invalidate();
		}
	}

	@Override
	public final void onItemChanged(final MediaItem item) {
		if ((item != null) && (item.thumbnail != null)) {
			browser.galleryView.updateItem(item.thumbnail, item.index);
		}
	}
}
