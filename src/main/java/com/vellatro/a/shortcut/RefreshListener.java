/*
 * Done-control handler that only calls goBack on the zip view, with no other state change.
 */
package com.vellatro.a.shortcut;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class RefreshListener implements ScrollImgNewsDoneListener {
	final ZipManagerView owner;

	RefreshListener(ZipManagerView zipManagerView) {
		this.owner = zipManagerView;
    }

	@Override
	public final void onDone() {
        this.owner.goBack();
    }
}
