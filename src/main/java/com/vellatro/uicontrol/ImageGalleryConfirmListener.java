/*
 * Callback with no arguments that the image gallery calls to signal confirmation.
 */
package com.vellatro.uicontrol;

public interface ImageGalleryConfirmListener {
	void onConfirm();
}
