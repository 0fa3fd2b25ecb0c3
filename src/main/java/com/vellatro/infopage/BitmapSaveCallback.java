/*
 * Takes the bitmap decoded for a custom wallpaper, hides the image viewer and, when the stored
 * wallpaper choice is missing or starts with 0 to 3, saves it. It halves the size target that
 * ImagePathCallback set and scales the bitmap down to that width when it is at least that wide. It
 * writes the result as a JPEG under currentDir, records the choice "3", gives the bitmap to the
 * loader and notifies the completion callback. Any exception along the way shows a file-open
 * failure toast.
 */
package com.vellatro.infopage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.Toast;

import com.vellatro.androidmanager.R;
import com.vellatro.photomanager.ui.BitmapCallback;
import com.vellatro.photomanager.ui.ImageViewerController;

import java.io.File;
import java.io.FileOutputStream;

final class BitmapSaveCallback implements BitmapCallback {
	final HomeMenu owner;

	BitmapSaveCallback(final HomeMenu parent) {
		owner = parent;
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		final ImageViewerController photoMenu = owner.photoMenu;
		photoMenu.setVisibility(View.INVISIBLE);
		owner.listView.postInvalidate();
		if (bitmap != null) {
			try {
				String currentWallpaper = owner.loadWallpaper();
				if (currentWallpaper == null || currentWallpaper.startsWith("0") || currentWallpaper.startsWith("1") || currentWallpaper.startsWith("2")
						|| currentWallpaper.startsWith("3")) {

					// modify the size to save memory
					Bitmap scaleBitmap = bitmap;
					// Example: a target of 1254 becomes 627. For a 1080-wide bitmap the scale is
					// 627/1080, about 0.58, so the saved image is about 627 wide.
					owner.pendingState = (int) (owner.pendingState * 0.5f);
					if (owner.pendingState <= bitmap.getWidth()) {
						float scale = (float) owner.pendingState / bitmap.getWidth();
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						// From here on only the scaled copy is used, so the source is released.
						bitmap.recycle();
						bitmap = null;
						System.gc();
					}

					owner.popupMenu.dismiss();
					// The three built-in wallpapers are dropped from the cache because the custom
					// image replaces them.
					owner.bitmapLoader.removeFromCache(R.drawable.app_bg_0);
					owner.bitmapLoader.removeFromCache(R.drawable.app_bg_1);
					owner.bitmapLoader.removeFromCache(R.drawable.app_bg_2);
					String filePath = owner.currentDir + "/" + owner.wallpaperDirName;
					File dir = new File(filePath);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					filePath = filePath + "/" + owner.wallpaperFileName;
					File file = new File(filePath);
					// A directory at the target path is deleted so the stream can create a file
					// there.
					if (file.exists() && file.isDirectory()) {
						file.delete();
					}

					FileOutputStream out = new FileOutputStream(filePath);
					scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();

					// "3" marks a custom wallpaper; WallpaperChangeListener stores "0" to "2" for
					// the built-in ones.
					owner.saveWallpaper("3");
					owner.bitmapLoader.setCurrentBitmap(scaleBitmap);
					if (owner.callback != null) {
						owner.callback.onComplete();
					}
					System.gc();
				}
			} catch (Exception ex) {
				// The popup is not dismissed on this path when the failure comes before that step.
				Toast.makeText(owner.context, owner.context.getResources().getString(R.string.file_open_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
