package com.vellatro.photomanager.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.vellatro.uicontrol.ScrollImgNewsTickListener;

final class HideAnimationListener implements ScrollImgNewsTickListener {
          final ImageViewerController photoView;
  
  HideAnimationListener(ImageViewerController photoviewer) {
			photoView = photoviewer;
		}
  	@Override
  	public final void onTick() {
			// The snapshot is handed to the callback even if it is null.
			Bitmap snapshot = null;

			if (photoView.imageView == null) {
				return;
			}

			// --take a snapshot of the currently displayed image
			snapshot = photoView.imageView.cropBitmap();
			if (photoView.bitmapCallback != null) {
				// pass the snapshot on to the callback
				photoView.bitmapCallback.onBitmapLoaded(snapshot);
			}

			// titleBar and viewManager are not null-checked here and must already exist when the
			// animation runs.
			photoView.titleBar.setVisibility(View.INVISIBLE);
			photoView.imageView.setCropMode(false);
			// let the imageView use the full height of the viewer,
			// since the title bar is now invisible
			photoView.imageView.layout(photoView.imageView.getLeft(),
					photoView.imageView.getTop(),
					photoView.imageView.getRight(),
					photoView.viewManager.getBottom());
		}
}
