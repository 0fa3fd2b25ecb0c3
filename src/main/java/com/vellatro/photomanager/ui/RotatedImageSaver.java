package com.vellatro.photomanager.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileOutputStream;

final class RotatedImageSaver implements Runnable {
	final ImageViewerController photoView;

	RotatedImageSaver(ImageViewerController photoviewer) {
		photoView = photoviewer;
	}

	// Rotates the current bitmap by the viewer's pending angle, writes the
	// result back to the current file as JPEG and shows the rotated bitmap.
	@Override
	public final void run() {
		// A zero angle means there is nothing to rotate, so the file is left untouched.
		if (photoView.zoomScale == 0
		    || photoView.imageView == null) {
			return;
		}

		String local_path = photoView.imageView.getCurrentPath();
		Bitmap loader_bitmap = photoView.imageView.getCurrentBitmap();

		if (local_path == null || loader_bitmap == null) {
			return;
		}

		// prepare the matrix to rotate the image as we save it back to disk
		if (photoView.transform == null) {
			photoView.transform = new Matrix();
		}
		// The shared matrix is reset before each use so that no earlier transform is combined with
		// this rotation.
		photoView.transform.reset();
		if (loader_bitmap != null) {
			photoView.transform.setRotate(photoView.zoomScale);

			// create the rotated copy of the whole bitmap
			Bitmap target_bitmap = Bitmap.createBitmap(loader_bitmap, 0, 0,
					loader_bitmap.getWidth(), loader_bitmap.getHeight(),
					photoView.transform, true);

			// use OS file save API
			FileOutputStream output;
			// Any write failure is only logged, and the rotated bitmap is still shown below, so
			// the screen can differ from the file on disk.
			try {
				output = new FileOutputStream(local_path);
				// ---write out the new rotated image
				target_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
				output.flush();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The bitmap goes to the slot type of the item at the current index, not to the item
			// matched by path.
			ImageItem current_item = photoView.imageView
					.getSlot(photoView.imageView.currentLoaded);
			if (current_item != null) {
				photoView.imageView.setBitmap(target_bitmap,
						current_item.type);
			}
		}
		return;
	}	
}
