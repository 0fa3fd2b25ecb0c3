package com.vellatro.uicontrol;

/**
 * Index, offset and anchor of the gallery. Created only through the constructor that takes a byte,
 * whose marker value is ignored.
 */
final class ImageGalleryState {

	final ImageGalleryView view;
	
	int index;
	
	int offset;

	int anchor;
	
	private ImageGalleryState(ImageGalleryView view) {
		this.view = view;
	}

	ImageGalleryState(ImageGalleryView view, byte marker) {
		this(view);
	}
}
