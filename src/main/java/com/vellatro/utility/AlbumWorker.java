/*
 * Background thread that fills in missing thumbnails for the owner's image list and reports each
 * result to the owner's listener cursors. It loops until the owner's imageScanPending and
 * thumbPending flags are both set. Each pass walks imageItems from pendingIndex and generates a
 * thumbnail for each item that lacks one, and pendingCount goes down whether decoding succeeds or
 * fails. Items that fail are removed and every cursor shifts back by one. On exit each listener
 * gets onItemFound(null) and the owner's loader is cleared.
 */
package com.vellatro.utility;

import java.io.File;

final class AlbumWorker extends Thread {
  final ThumbnailManager owner;
  /**
   * Checked before each item and between listener calls; once set, no further thumbnails are
   * generated.
   */
  public volatile boolean cancelled = false;
  /**
   * While set, each check sleeps one second and the same index is retried.
   */
  public volatile boolean paused = false;

  AlbumWorker(ThumbnailManager manager) {
    this.owner = manager;
  }

  /**
   * Behaves like the one-argument constructor; the byte argument is ignored.
   */
  AlbumWorker(ThumbnailManager manager, byte unused) {
    this(manager);
  }

  @Override
  public final void run() {
    int i = 0;
    // Priority 1 is Thread.MIN_PRIORITY, so decoding yields to other threads.
    setPriority(1);
    File albumDir = new File(new StringBuilder(String.valueOf(this.owner.appDir)).append("/Album").toString());
    if (!albumDir.exists())
      albumDir.mkdir();
    do {
      // Repeats the loop condition, so if both flags are already set on entry the body is skipped
      // and the loop ends.
      if ((!this.owner.imageScanPending) || (!this.owner.thumbPending)) {
        if (this.owner.pendingCount > 0) {
          for (int k = this.owner.pendingIndex; k < this.owner.imageItems.size() && !this.cancelled; k++) {
            if (this.paused) {
              try {
                sleep(1000L);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              // Offsets the loop's k++ so the same index is retried after the sleep.
              k--;
            } else {
              // A pending rotation clears its flag and restarts the walk at the owner's current
              // pendingIndex.
              if (this.owner.pendingRotation) {
                ThumbnailManager.clearPendingRotation(owner);
                k = this.owner.pendingIndex;
              }
              // Keeps k within 0 to size-1, since the reset above can place it outside the list.
              if (k < 0)
                k = 0;
              else if (k >= this.owner.imageItems.size())
                k = this.owner.imageItems.size() - 1;
              MediaItem item = (MediaItem) this.owner.imageItems.get(k);
              // Items that already have a thumbnail are passed over without changing pendingCount.
              if (item.thumbnail == null) {
                String path = new StringBuilder(String.valueOf(item.folder)).append("/").append(item.fileName).toString();
                item.thumbnail = ThumbnailManager.generateThumbnail(this.owner, path);
                if (item.thumbnail != null) {
                  this.owner.pendingCount = this.owner.pendingCount - 1;
                  int j = 0;
                  while (this.owner.callbacks != null) {
                    if (j >= this.owner.callbacks.size()) {
                      break;
                    }
                    if (this.cancelled) {
                      break;
                    }
                    ListenerCursor callback = (ListenerCursor) this.owner.callbacks.get(j);
                    if (callback.listener != null) {
                      callback.listener.onItemFound(item);
                    }
                    j++;
                  }
                  continue;
                }
                // the image could not be decoded: drop it and shift every cursor back
                this.owner.pendingCount = this.owner.pendingCount - 1;
                this.owner.imageItems.remove(k);
                // With k=3 removed, k drops to 2 and the loop's k++ brings it back to 3, which now
                // holds the item that followed.
                k--;
                this.owner.pendingIndex = this.owner.pendingIndex - 1;
                if (this.owner.pendingIndex < 0)
                  this.owner.pendingIndex = 0;
                for (int j = 0; this.owner.callbacks != null && j < this.owner.callbacks.size() && !this.cancelled; j++) {
                  ListenerCursor callback = (ListenerCursor) this.owner.callbacks.get(j);
                  callback.cursor = callback.cursor - 1;
                  if (callback.cursor < 0) {
                    callback.cursor = 0;
                  }
                  if (callback.listener != null) {
                    callback.listener.onItemRemoved(item);
                  }
                }
              }
            }
          }
          // After a full pass, if the image scan is flagged and nothing is pending, the owner's
          // setThumbPending is called; the loop condition then decides whether to stop.
          if (this.owner.imageScanPending && this.owner.pendingCount <= 0)
            ThumbnailManager.setThumbPending(this.owner);
          // Goes straight to the loop condition, skipping the one-second sleep that runs only when
          // nothing is pending.
          continue;
        }
        try {
          sleep(1000L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    } while (((!this.owner.imageScanPending) || (!this.owner.thumbPending)) && !this.cancelled);
    // The null item marks the end of thumbnail loading; listeners are skipped once cancelled is
    // set.
    for (; this.owner.callbacks != null && i < this.owner.callbacks.size() && !this.cancelled; i++) {
      ListenerCursor callback = (ListenerCursor) this.owner.callbacks.get(i);
      if (callback.listener != null)
        callback.listener.onItemFound(null);
    }
    ThumbnailManager.clearThumbnailLoader(this.owner);
  }
}
