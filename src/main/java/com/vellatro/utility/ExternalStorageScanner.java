/*
 * Background thread that walks storage directories breadth-first and passes every regular file it
 * finds to the owner's addVideoItem. pendingDirs works as a FIFO queue: the head is listed, its
 * subdirectories are appended at the tail, then the head is removed. Without a preset queue the
 * walk starts at "/storage/" when the owner's sdcard0Exists flag is set and at "/mnt/" otherwise.
 * When the queue empties, or cancellation ends the outer loop, videoListener gets
 * onItemAdded(null) before clearVideoScanner runs.
 */
package com.vellatro.utility;

import java.io.File;
import java.util.ArrayList;

final class ExternalStorageScanner extends Thread {
  /**
   * Directory paths still to be listed; if filled before start, no root filter applies to the
   * walk.
   */
  ArrayList pendingDirs;
  final ThumbnailManager owner;
  public volatile boolean cancelled = false;
  volatile boolean paused = false;

  ExternalStorageScanner(ThumbnailManager manager) {
    this.owner = manager;
  }

  ExternalStorageScanner(ThumbnailManager manager, byte unused) {
    this(manager);
  }

  @Override
  public final void run() {
    String rootFlag;
    if (this.pendingDirs == null) {
      this.pendingDirs = new ArrayList();
      if (owner.sdcard0Exists) {
        this.pendingDirs.add("/storage/");
        rootFlag = "/storage/";
      } else {
        this.pendingDirs.add("/mnt/");
        rootFlag = "/mnt/";
      }
    } else {
      // With a preset queue rootFlag stays null, so every subdirectory except the skipped name is
      // queued; an empty preset queue only gets the default root.
      rootFlag = null;
      if (this.pendingDirs.size() <= 0) {
        if (owner.sdcard0Exists) {
          this.pendingDirs.add("/storage/");
        } else {
          this.pendingDirs.add("/mnt/");
        }
      }
    }
    setPriority(1);
    while ((this.pendingDirs.size() > 0) && (!this.cancelled)) {
      // The head is kept, so the paused directory is still listed once the pause ends.
      if (this.paused) {
        try {
          sleep(1000L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        continue;
      }
      File dir = new File((String) pendingDirs.get(0));
      if (dir.exists() && dir.isDirectory()) {
        String dirPath = dir.getAbsolutePath();
        // A head directory matching one of these prefixes is removed and skipped.
        if (owner.sdcard0Exists && (dirPath.startsWith("/mnt/") || dirPath.startsWith("/sdcard") || dirPath.startsWith("/sdcard1") || dirPath.startsWith("/ext_card") || dirPath.startsWith("/extSdCard"))) {
          this.pendingDirs.remove(0);
          continue;
        }
        File[] entries = dir.listFiles();
        // listFiles returns null on an I/O error or denied access, and such a directory is
        // dropped.
        if (entries == null) {
          this.pendingDirs.remove(0);
          continue;
        }
        for (int j = 0; j < entries.length; j++) {
          // Cancelling in the middle of a listing returns without the null end notice that a
          // finished walk sends.
          if (this.cancelled) {
            ThumbnailManager.clearVideoScanner(owner);
            return;
          }
          if (this.paused) {
            try {
              sleep(1000L);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            // Undoes the loop's j++ so the same entry is handled once the pause ends.
            j--;
          } else {
            File entry = entries[j];
            if (entry != null) {
              String entryPath = entry.getAbsolutePath();
              if (entry.isDirectory()) {
                boolean isAppDir = entryPath.contains("ShuShanIT");
                if (!isAppDir) {
                  // rootFlag is only ever assigned from this literal, so a reference check suffices
                  boolean isStorageRoot = rootFlag == "/storage/";
                  if (isStorageRoot) {
                    // Under the "/storage/" root only paths starting with "/storage/sdcard" are
                    // queued: "/storage/sdcard0/DCIM" passes, "/storage/emulated/0" does not.
                    boolean isSdcardDir = entryPath.startsWith("/storage/sdcard");
                    if (isSdcardDir)
                      this.pendingDirs.add(entryPath);
                  } else {
                    this.pendingDirs.add(entryPath);
                  }
                }
              } else {
                String parent = entry.getParent();
                long size = entry.length();
                long modified = entry.lastModified();
                // Every non-directory entry is reported, with no filtering by extension.
                ThumbnailManager.addVideoItem(owner, parent, entry.getName(), size, modified);
              }
            }
          }
        }
      }
      // New paths go to the tail, so index 0 is still the directory just listed.
      this.pendingDirs.remove(0);
    }
    if (owner.videoListener != null)
      owner.videoListener.onItemAdded(null);
    ThumbnailManager.clearVideoScanner(owner);
  }
}
