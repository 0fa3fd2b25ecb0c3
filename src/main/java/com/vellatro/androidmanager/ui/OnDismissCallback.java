/*
 * Callback with a single method, called to report that something was dismissed.
 */
package com.vellatro.androidmanager.ui;

public interface OnDismissCallback {

	public abstract void onDismiss();
}
