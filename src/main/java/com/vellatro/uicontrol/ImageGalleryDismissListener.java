/*
 * Callback with no arguments that the image gallery calls when it is dismissed.
 */
package com.vellatro.uicontrol;

public interface ImageGalleryDismissListener {
	void onDismiss();
}
