/*
 * Background thread that walks storage directories breadth-first and passes every regular file it
 * finds to the owner's addAudioItem. pendingDirs is a FIFO queue: the head directory is listed,
 * its subdirectories go to the tail, then the head is removed. Without a preset queue the walk
 * starts at "/storage/" when sdcard0Exists is set, or at "/mnt/" otherwise. A completed walk sends
 * onScanResult(null) to audioListener; completion and cancellation both end with
 * clearAudioScanner.
 */
package com.vellatro.utility;

import java.io.File;
import java.util.ArrayList;

final class FileTreeScanner extends Thread {
  /**
   * Directory paths still to be listed; a queue set before start disables the "/storage/sdcard"
   * filter below.
   */
  ArrayList pendingDirs;
  final ThumbnailManager owner;
  public volatile boolean cancelled = false;
  volatile boolean paused = false;

  FileTreeScanner(ThumbnailManager manager) {
    this.owner = manager;
  }

  FileTreeScanner(ThumbnailManager manager, byte unused) {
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
      // rootFlag stays null with a preset queue, so any subdirectory not containing the skipped
      // name is queued; an empty preset queue gets only the default root.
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
    // Cancellation is checked at the top of each pass and exits through clearAudioScanner without
    // notifying the listener.
    while (this.pendingDirs.size() > 0) {
      if (this.cancelled) {
        ThumbnailManager.clearAudioScanner(owner);
        return;
      }
      // Sleeps without removing the head, so the paused directory is listed later.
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
        // A matching head directory is dropped from the queue without being listed.
        if (owner.sdcard0Exists && (dirPath.startsWith("/mnt/") || dirPath.startsWith("/sdcard") || dirPath.startsWith("/sdcard1") || dirPath.startsWith("/ext_card") || dirPath.startsWith("/extSdCard"))) {
          this.pendingDirs.remove(0);
          continue;
        }
        File[] entries = dir.listFiles();
        // listFiles returns null on an I/O error or denied access; that directory is dropped.
        if (entries == null) {
          this.pendingDirs.remove(0);
          continue;
        }
        for (int j = 0; j < entries.length; j++) {
          if (this.cancelled) {
            ThumbnailManager.clearAudioScanner(owner);
            return;
          }
          if (this.paused) {
            try {
              sleep(1000L);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            // Undoes j++ so the same entry is handled after the pause.
            j--;
          } else {
            File entry = entries[j];
            if (entry != null) {
              String entryPath = entry.getAbsolutePath();
              if (entry.isDirectory()) {
                // Any directory whose path contains this literal is neither listed nor descended
                // into, at any depth.
                boolean isAppDir = entryPath.contains("ShuShanIT");
                if (!isAppDir) {
                  // rootFlag is only ever assigned from this literal, so a reference check suffices
                  boolean isStorageRoot = rootFlag == "/storage/";
                  if (isStorageRoot) {
                    // For example "/storage/sdcard1/Music" is queued, while "/storage/emulated/0"
                    // is not.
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
                // Every regular file is passed on regardless of extension, with its parent path,
                // size and modification time.
                ThumbnailManager.addAudioItem(owner, parent, entry.getName(), size, modified);
              }
            }
          }
        }
      }
      // Index 0 is still this directory because new paths were appended at the tail.
      this.pendingDirs.remove(0);
    }
    if (owner.audioListener != null)
      owner.audioListener.onScanResult(null);
    ThumbnailManager.clearAudioScanner(owner);
  }
}
