/*
 * Adds each scanned media item to the page's all-music list as a row of thumbnail, name, folder,
 * modified time and size, and treats a null item as the end of the scan. While items arrive,
 * dragging is off and touch scrolling is on only once the list holds a screenful of rows. The null
 * call turns both back on and settles the scroll position.
 */
package com.vellatro.browser;

import android.graphics.Bitmap;
import android.text.format.DateFormat;

import com.vellatro.utility.MediaItem;
import com.vellatro.utility.ScanCallback;

final class FileInfoListener implements ScanCallback {
		final PlaylistPage owner;

		FileInfoListener(PlaylistPage playlistPage) {
			owner = playlistPage;
		}

		@Override
		public final void onScanResult(MediaItem item) {
			if(item != null) {
				owner.allMusicList.setDragEnabled(false);
				// For example, 3 items with 8 visible rows keep touch scrolling off; the ninth
				// item switches it on.
				if(owner.allMusicList.getItemCount() < owner.allMusicList.getVisibleRowCount()) {
					owner.allMusicList.setTouchScrollEnabled(false);
				}
				else {
					owner.allMusicList.setTouchScrollEnabled(true);
				}
				
				long fileSize = item.size;
				String size = PlaylistPage.formatFileSize(fileSize);
				
				String modifiedDate = DateFormat.format("yyyy-MM-dd kk:mm:ss",
						item.lastModified).toString();
				
				// Items without their own thumbnail use the page's shared default icon.
				Bitmap thumbnail = item.thumbnail == null ? owner.defaultIcon : item.thumbnail;
				owner.allMusicList.addItem(thumbnail, item.fileName, item.folder, modifiedDate, size);
			}
			else {
				owner.allMusicList.setDragEnabled(true);
				owner.allMusicList.setTouchScrollEnabled(true);
				owner.allMusicList.fixScrollPosition();
			}
			// postInvalidate queues the redraw on the UI thread, so it works whichever thread
			// delivers the scan callback.
			owner.allMusicList.postInvalidate();
		}
	}
