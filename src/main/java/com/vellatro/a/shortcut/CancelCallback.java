/*
 * Single-method callback interface; implementers supply onCancelled, which takes no arguments.
 */
package com.vellatro.a.shortcut;

public interface CancelCallback {
	void onCancelled();
}
