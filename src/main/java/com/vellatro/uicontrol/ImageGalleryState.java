package com.vellatro.uicontrol;

/**
 * Index, offset and anchor of the gallery. The constructor that takes a byte ignores its marker
 * value.
 */
final class ImageGalleryState {

	final ImageGalleryView view;
	
	int index;
	
	int offset;

	int anchor;
	
	ImageGalleryState(ImageGalleryView view) {
		this.view = view;
	}

	ImageGalleryState(ImageGalleryView view, byte marker) {
		this(view);
	}
}
