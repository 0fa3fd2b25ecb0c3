/*
 * Callback that the help page invokes when its back button fires.
 */
package com.vellatro.infopage;

public abstract interface HelpCallback
{
	public abstract void onBack();
}
