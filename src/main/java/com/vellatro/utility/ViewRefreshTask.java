package com.vellatro.utility;

/**
 * Steps a SMITViewManager transition once a frame until it has reached its end, then finishes it.
 */
final class ViewRefreshTask implements Runnable {
	private final SMITViewManager manager;

	ViewRefreshTask(SMITViewManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// The step comes first, so the final frame is applied before finishTransition; other
		// frames follow every frameDelay ms.
		SMITViewManager.stepTransition(manager);
		if (SMITViewManager.isTransitionFinished(manager)) {
			manager.finishTransition();
		}
		else {
			manager.handler.postDelayed(this, manager.frameDelay);
		}
	}
}
