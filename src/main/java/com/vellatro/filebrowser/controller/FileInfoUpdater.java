/*
 * Adds each media item reported by the scan to the file browser's list, as a row of thumbnail,
 * name, folder, modified time and size text, and treats a null item as the end. Drag is off while
 * items arrive, and touch scrolling is on only once the list fills its visible rows. The null call
 * turns both on and fixes the scroll position.
 */
package com.vellatro.filebrowser.controller;

import android.graphics.Bitmap;
import android.text.format.DateFormat;

import com.vellatro.utility.MediaItem;
import com.vellatro.utility.VideoListener;

final class FileInfoUpdater implements VideoListener {
        final FileBrowser owner;

		FileInfoUpdater(FileBrowser fileBrowser) {
			owner = fileBrowser;
		}

		@Override
		public final void onItemAdded(MediaItem item) {
			if(item != null) {
				owner.fileList.setDragEnabled(false);
				if(owner.fileList.getItemCount() < owner.fileList.getVisibleRowCount()) {
					owner.fileList.setTouchScrollEnabled(false);
				}
				else {
					owner.fileList.setTouchScrollEnabled(true);
				}
				
				long fileSize = item.size;
				String size = null;

				// The size text is the whole count of the largest unit reached (G, M or K, in
				// steps of 1024), then a dot and the remainder in the next smaller unit, padded to
				// three characters with spaces. So 1100 bytes gives 1. 76K, 1536 gives 1.512K, and
				// exactly 2 MiB gives 2.000M. A size of 0 or below leaves the text null.
				if (fileSize > 0) {
					long sizeT = fileSize / (1024l * 1024 * 1024);
					if (sizeT > 0) {
						size = String.valueOf((int) sizeT);
						long sizeK = fileSize % (1024l * 1024 * 1024);
						if (sizeK > 0) {
							sizeK /= 1024 * 1024;
							size += "." + String.format("%3dG", sizeK);
						} else {
							size += ".000G";
						}
					} else {
						sizeT = fileSize / (1024l * 1024);
						if (sizeT > 0) {
							size = String.valueOf((int) sizeT);
							long sizeK = fileSize % (1024 * 1024);
							if (sizeK > 0) {
								sizeK /= 1024;
								size += "." + String.format("%3dM", sizeK);
							} else {
								size += ".000M";
							}

						} else {
							sizeT = fileSize / 1024;
							long sizeK = fileSize % 1024;
							if (sizeT > 0) {
								size = String.valueOf((int) sizeT);
								if (sizeK > 0) {
									size += "." + String.format("%3dK", sizeK);
								} else {
									size += ".000K";
								}
							} else {
								// Under 1 KiB the byte count goes after "0.", so 500 bytes gives
								// 0.500K.
								size = "0." + String.format("%3dK", sizeK);
							}
						}
					}
				}
				String modifiedDate = DateFormat.format("yyyy-MM-dd kk:mm:ss",
						item.lastModified).toString();
				// Falls back to the browser's highlightIcon when the item has no thumbnail.
				Bitmap thumbnail = item.thumbnail == null ? owner.highlightIcon : item.thumbnail;
				owner.fileList.addItem(thumbnail, item.fileName, item.folder, modifiedDate, size);
			}
			else {
				owner.fileList.setDragEnabled(true);
				owner.fileList.setTouchScrollEnabled(true);
				owner.fileList.fixScrollPosition();
			}
		}
	}
