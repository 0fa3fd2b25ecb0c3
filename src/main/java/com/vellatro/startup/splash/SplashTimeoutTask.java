/*
 * Delayed task that sets timedOut and calls onTimeout once, when a callback is set, then removes
 * any queued copies of itself.
 */
package com.vellatro.startup.splash;

final class SplashTimeoutTask implements Runnable {
	final SplashScreen owner;

	SplashTimeoutTask(final SplashScreen parent) {
		owner = parent;
	}

	@Override
	public final void run() {
		if (!owner.timedOut) {
			// With no callback set, timedOut stays false and the queued posts are still removed.
			if (owner.callback != null) {
				owner.timedOut = true;
				owner.callback.onTimeout();
			}
		}
		owner.handler.removeCallbacks(owner.timeoutTask);
	}
}
