/*
 * Run from loadImage's delayed post. It starts an ImageLoaderThread at Thread.MIN_PRIORITY only
 * while the controller holds none, so repeated posts do not start extra threads.
 */
package com.vellatro.photomanager.ui;

final class ViewerThreadStarter implements Runnable {
	final ImageViewerController controller;

	ViewerThreadStarter(ImageViewerController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		if(this.controller.loadThread == null) {
			this.controller.loadThread = new ImageLoaderThread(this.controller);
			this.controller.loadThread.setPriority(1);
			this.controller.loadThread.start();
		}
	}
}
