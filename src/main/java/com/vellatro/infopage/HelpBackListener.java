/*
 * Forwards the title bar's right-button event to the help view's callback, and does nothing when
 * none is set.
 */
package com.vellatro.infopage;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class HelpBackListener implements ScrollImgNewsDoneListener
{
	final HelpView owner;

	HelpBackListener(HelpView view)
	{
		super();
		this.owner = view;
	}

	@Override
	public final void onDone()
	{
		if(this.owner.listener != null)
		{
			this.owner.listener.onBack();
		}
	}
}
