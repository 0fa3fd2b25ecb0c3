package com.vellatro.photomanager.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A polling loader: it takes paths from the controller's pending list one at a time and decodes
 * each file off the UI thread.
 */
final class ImageLoaderThread extends Thread {
   final ImageViewerController photoView;
   /**
    * Checked only between batches, so a stop takes effect after the current inner loop empties the
    * list.
    */
   public boolean stopRequested;
  ImageLoaderThread(ImageViewerController photoviewer) {
			super();
			photoView = photoviewer;
		}
  @Override
  public final void run() {
			String local_path = null;
			Bitmap onscreen_cache = null;

			// The thread ends at once if the view or its item list is missing at start.
			if (photoView.imageView == null || photoView.imageView.slots == null) {
				return;
			}

			// While the list is empty the thread sleeps 200 ms between checks instead of blocking.
			while (stopRequested == false) {
				if (photoView.pendingPaths == null || photoView.pendingPaths.size() <= 0) {
					try {
						sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;
				}
				// else, we have paths waiting on us!
				// --as long as we have paths available, load them in!
				while (photoView.pendingPaths.size() > 0) {
					// The head is read and then removed, so paths are handled in the order they
					// were queued; the list's lock is held, as the UI thread adds to it.
					synchronized (photoView.pendingPaths) {
						local_path = (String) photoView.pendingPaths.get(0);
						photoView.pendingPaths.remove(0);
					}
					ImageItem local_record = photoView.imageView
							.findSlotByPath(local_path);
					if (local_record == null) {
						continue;
					}
					String record_path = local_record.name;
					// skip the item if it has already been assigned a preview
					// bitmap or has no path
					if (local_record == null || local_record.preview != null
							|| record_path == null) {
						continue;
					}
					// decode the file as RGB_565 into purgeable memory
					if (record_path != null && record_path.length() > 0) {
						// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving memory
						// but dropping alpha.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inPurgeable = true;
						options.inInputShareable = true;
						options.inDither = false;
						onscreen_cache = BitmapFactory.decodeFile(record_path, options);
					} else {
						onscreen_cache = null;
					}

					if (onscreen_cache != null) {
						// The item is looked up again after the decode, because it may have been
						// removed during the slow decode.
						local_record = photoView.imageView
								.findSlotByPath(record_path);
						if (local_record == null) {
							if (onscreen_cache != null) {
								// The decoded bitmap is recycled at once if its item is gone, so
								// the orphan does not hold native memory.
								onscreen_cache.recycle();
								System.gc();
							}
							continue;
						}

						photoView.imageView.setBitmap(onscreen_cache,
								local_record.type);
					} else {
						// A failed decode is reported through the handler as message 3001.
						photoView.messageHandler
								.sendEmptyMessage(3001);
					}
				}
			}
		}

}
