/*
 * Single-method callback that receives a chosen directory path, or null when nothing was chosen;
 * ScreenshotSaver implements it for the file browser.
 */
package com.vellatro.mediaplayer.ui;

public interface PathCallback {
	public abstract void onPathChosen(String string);
}
