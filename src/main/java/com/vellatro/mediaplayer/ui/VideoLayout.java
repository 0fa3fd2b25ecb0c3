package com.vellatro.mediaplayer.ui;

/**
 * Where one video sits in the player: the fitted size and offset that layoutVideo computes, and the
 * position, size and edges after zoom or drag.
 */
final class VideoLayout {
	/**
	 * Every field starts at 0, since the constructor sets nothing.
	 */
	int videoWidth, videoHeight, offsetX, offsetY;
	int x, y, width, height;
	int left, top, right, bottom;

	// The byte argument only mirrors MediaCoderInfo's constructor.
	VideoLayout(MediaPlayer mediaPlayer, byte b) {
	}
}
