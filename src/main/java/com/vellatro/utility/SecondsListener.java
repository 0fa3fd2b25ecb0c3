package com.vellatro.utility;

/**
 * Hears each tick of a FlingScroller: offset is how far the list moves on this tick, 0 on the last.
 */
public interface SecondsListener {
	/**
	 * Called on the thread that built the FlingScroller, because its Handler is bound to that
	 * looper.
	 */
	public void onTick(int offset);
}
