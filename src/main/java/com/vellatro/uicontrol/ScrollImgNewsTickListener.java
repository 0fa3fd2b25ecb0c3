/*
 * Callback with no arguments invoked on each tick.
 */
package com.vellatro.uicontrol;

public interface ScrollImgNewsTickListener {
	void onTick();
}
