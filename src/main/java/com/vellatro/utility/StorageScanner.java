package com.vellatro.utility;

import java.io.File;
import java.util.ArrayList;

/**
 * The image scan: the same breadth-first walk of storage as FileTreeScanner, adding each image to
 * the owner's list and counting it as pending for the thumbnail loader.
 */
final class StorageScanner extends Thread {
  final ThumbnailManager owner;
  volatile boolean stopRequested = false;
  volatile boolean paused = false;

  StorageScanner(ThumbnailManager owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    ArrayList pendingDirs = new ArrayList();
    // The root depends on sdcard0Exists; from /storage/ only sdcard directories are walked.
    pendingDirs.add(owner.sdcard0Exists ? "/storage/" : "/mnt/");
    // Lowest thread priority, so the walk gives way to the rest of the app.
    setPriority(1);
    while (!this.stopRequested && pendingDirs.size() > 0) {
      if (this.paused) {
        try {
          // While paused, the queue is kept and checked once a second; stopRequested still ends
          // the loop.
          sleep(1000L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        continue;
      }
      // Taking from the front makes the walk breadth-first; a null listFiles for an unreadable
      // folder ends the inner loop at once.
      File[] entries = new File((String) pendingDirs.remove(0)).listFiles();
      for (int j = 0; entries != null && j < entries.length && !this.stopRequested; j++) {
        String entryPath = entries[j].getAbsolutePath();
        if (entries[j].isDirectory()) {
          // From the /storage/ root only sdcard directories are queued, as in the other scans.
          if (!entryPath.contains("ShuShanIT") && (!owner.sdcard0Exists || entryPath.startsWith("/storage/sdcard"))) {
            pendingDirs.add(entryPath);
          }
        } else if (ThumbnailManager.addImageItem(owner, entries[j].getParent(), entries[j].getName(), entries[j].length())) {
          // Counted only when addImageItem reports that the file was added.
          owner.pendingCount++;
        }
      }
    }
    // Only a finished walk marks the image scan done; a stopped one just clears itself.
    if (!this.stopRequested) {
      owner.imageScanPending = true;
    }
    ThumbnailManager.clearImageScanner(owner);
  }
}
