/*
 * Keeps the controller's path list in step with the gallery as items are reported. Found items are
 * appended to both the path list and the gallery, changed items refresh a thumbnail, and removed
 * items drop the path stored at their gallery position.
 */
package com.vellatro.photomanager.ui;

import com.vellatro.utility.ItemListener;
import com.vellatro.utility.MediaItem;

import java.util.ArrayList;

final class FileListListener implements ItemListener {
	final PhotoGalleryController panel;

	FileListListener(PhotoGalleryController panel) {
		this.panel = panel;
	}

	@Override
	public final void onItemFound(MediaItem item) {
		// Index 0 is always added. Any other index is added only when the gallery has no item with
		// that index yet, so repeated reports do not duplicate entries.
		if(item != null && (item.index == 0 || this.panel.galleryView.findItem(item.index) == null)) {
			if(this.panel.pathList == null) {
				this.panel.pathList = new ArrayList();
			}

			this.panel.pathList.add(new StringBuilder(String.valueOf(item.folder)).append("/").append(item.fileName).toString());
			this.panel.galleryView.addItem(item.thumbnail, item.fileName, item.folder, item.index);
		}
	}

	@Override
	public final void onItemChanged(MediaItem item) {
		if(item != null && item.thumbnail != null) {
			this.panel.galleryView.updateItem(item.thumbnail, item.index);
		} else {
			// A null item or a missing thumbnail clears the whole gallery.
			this.panel.galleryView.clear();
		}
	}

	@Override
	public final void onItemRemoved(MediaItem item) {
		if(item != null) {
			int position = this.panel.galleryView.indexOf(item.index);
			// The path list is indexed by gallery position. A negative or out-of-range position
			// from indexOf leaves the list untouched.
			if(this.panel.pathList != null && this.panel.pathList.size() > 0 && position >= 0 && position < this.panel.pathList.size()) {
				this.panel.pathList.remove(position);
			}
		} else {
			this.panel.galleryView.clear();
		}
	}
}
