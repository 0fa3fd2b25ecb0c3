/*
 * Single-method callback that delivers a chosen item index; IndexChangeHandler implements it.
 */
package com.vellatro.mediaplayer.ui;

public interface IndexCallback {
	public abstract void onIndexChosen(int i);
}
