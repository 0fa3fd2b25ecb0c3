/*
 * Callback with no arguments that signals the view is ready.
 */
package com.vellatro.uicontrol;

public interface ScrollImgNewsReadyListener {
	void onReady();
}
