/*
 * Single-method callback interface; onComplete takes no arguments and returns nothing.
 */
package com.vellatro.a.shortcut;

public interface CompletionCallback {
	void onComplete();
}
