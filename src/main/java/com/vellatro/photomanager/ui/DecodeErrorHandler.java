/*
 * Shows a decode failure in the viewer. Message 3001 is sent by the loader thread when a file
 * cannot be decoded, and it writes an error text into the image view.
 */
package com.vellatro.photomanager.ui;

import android.os.Handler;
import android.os.Message;

final class DecodeErrorHandler extends Handler {
		final ImageViewerController photoView;
  
  DecodeErrorHandler(ImageViewerController photoviewer) {
			photoView = photoviewer;
		}
	 @Override
	 public final void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case 3001: {

				if (photoView.imageView != null) {
					// if the image could not be decoded...
					photoView.imageView
							.setText("Image decode fail!");
				}
				if (photoView.menuListener != null) {

				}
			}
				break;

			}
		}
		}
