package com.vellatro.androidmanager.ui;

import com.vellatro.infopage.OnCompleteCallback;

/**
 * Forwards the completion to the main listener of the controller, if one is
 * set.
 **/
final class RefreshListener implements OnCompleteCallback {

	final MainViewController host;

	RefreshListener(final MainViewController parent) {
		host = parent;
	}

	@Override
	public final void onComplete() {
		// The completion is dropped when no main listener is set.
		if (host.mainListener != null)
			host.mainListener.onDismiss();
	}
}
