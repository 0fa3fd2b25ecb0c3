/*
 * Callback with a single method, called to report that an operation has completed.
 */
package com.vellatro.androidmanager.ui;

public interface OnCompleteCallback {

	public abstract void onComplete();
}
