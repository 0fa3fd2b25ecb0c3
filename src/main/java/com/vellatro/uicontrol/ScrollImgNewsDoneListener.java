/*
 * Callback with no arguments that signals completion.
 */
package com.vellatro.uicontrol;

public interface ScrollImgNewsDoneListener {
	void onDone();
}
