/*
 * Callback that the about page invokes when its back button fires.
 */
package com.vellatro.infopage;

public abstract interface AboutCallback
{
	public abstract void onBack();
}
