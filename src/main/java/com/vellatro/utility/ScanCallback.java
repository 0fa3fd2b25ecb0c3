/*
 * Single-method callback that receives one MediaItem per scan result.
 */
package com.vellatro.utility;

public abstract interface ScanCallback {
  public abstract void onScanResult(MediaItem mediaItem);
}
