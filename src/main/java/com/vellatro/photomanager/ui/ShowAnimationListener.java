package com.vellatro.photomanager.ui;

import android.view.View;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class ShowAnimationListener implements ScrollImgNewsDoneListener {
          final ImageViewerController photoView;
   
  	ShowAnimationListener(ImageViewerController photoviewer) {
			photoView = photoviewer;
		}
  	@Override
  	public final void onDone() {
			// if loading is not yet done, hide the title bar
			if (!photoView.loadingDone) {
				photoView.titleBar.setVisibility(View.INVISIBLE);
				// resize the image drawing area to use the full height of the
				// viewer
				photoView.imageView.setCropMode(false);
				photoView.imageView.layout(photoView.imageView.getLeft(),
						photoView.imageView.getTop(),
						photoView.imageView.getRight(),
						photoView.viewManager.getBottom());
			} else {
				// loading is done: clear the callback's bitmap
				if (photoView.bitmapCallback != null) {
					// Passing null tells the callback to drop the snapshot it received from the
					// hide tick.
					photoView.bitmapCallback.onBitmapLoaded(null);
				}
			}
		}
}
