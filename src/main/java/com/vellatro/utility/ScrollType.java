package com.vellatro.utility;

/** The transition SMITViewManager plays when it switches its current item. */
public enum ScrollType {
	/**
	 * ViewRefreshTask steps whichever one is chosen once a frame.
	 */
	HORIZONTALSCROLL, VERTICALSCROLL, DIAGONALSCROLL, FADEOUTIN
}
