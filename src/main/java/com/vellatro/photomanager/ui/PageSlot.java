package com.vellatro.photomanager.ui;

// The previous, current and next image slots of the viewer.
public enum PageSlot {
	/**
	 * The order of the constants is previous, current, next, so ordinal() follows the same
	 * sequence.
	 */
	EPreImage, ECurrentImage, ENextImage
}
