/*
 * Notified through SplashTimeoutTask when the splash display time runs out.
 */
package com.vellatro.startup.splash;

public interface SplashCallback {
	void onTimeout();
}
