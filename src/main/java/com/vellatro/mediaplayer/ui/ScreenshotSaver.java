/*
 * PathCallback that saves the current media's frame as a JPEG in the chosen directory. For a
 * non-null path it captures the frame and names the file from the media name and the played time.
 * It writes the file at quality 100 and shows a short toast if an exception is thrown. It then
 * turns touch back on for the control bar, also when the path is null.
 */
package com.vellatro.mediaplayer.ui;

import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

final class ScreenshotSaver implements PathCallback {
	final MediaPlayer player;

	ScreenshotSaver(MediaPlayer mediaPlayer) {
		player = mediaPlayer;
	}

	@Override
	public final void onPathChosen(String path) {
		if (path != null) {
			Bitmap bitmap = player.captureFrame(player.currentId);
			if (bitmap != null) {
				String timeString = MediaPlayer.formatTime(player.getPlayedTime(player.currentId));
				// Colons become underscores so the time can be part of a file name, e.g. a time of
				// 01:02:03 yields a file named after the media name with 01_02_03_.jpg appended.
				timeString = timeString.replace(':', '_');
				MediaCoderInfo info = player.findEntryById(player.currentId);
				String namePart = new StringBuilder(String.valueOf(info.name)).append(timeString).toString();
				File outputFile = new File(new StringBuilder(String.valueOf(path)).append("/").append(namePart).append("_.jpg").toString());

				try {
					// An existing file of the same name is deleted first so that createNewFile can
					// succeed; if it still returns false, nothing is written and no toast is
					// shown.
					if (outputFile.exists()) {
						outputFile.delete();
					}
					if (outputFile.createNewFile()) {
						FileOutputStream outputStream = new FileOutputStream(outputFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						outputStream.flush();
						outputStream.close();
					}
				} catch (Exception e) {
					// The failure message is chosen by whether the configured locale equals
					// simplified Chinese.
					if (player.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
						Toast.makeText(player.context, "\u4fdd\u5b58\u6587\u4ef6\u5931\u8d25!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(player.context, "file save fail!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		// Touch is re-enabled after any save attempt and after a cancel.
		if (player.controlBar != null) {
			player.controlBar.touchDisabled = false;
		}
	}
}
