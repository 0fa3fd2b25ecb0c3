/*
 * Cancels the name prompt. It clears zipFlag, zip mode, the unzip flag, unzipAllFlag and the
 * stored password, then calls goBack, so no zip or unzip run is left set up.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class NewNameCancelListener implements DialogInterface.OnClickListener {
	final ZipManagerView owner;

	NewNameCancelListener(ZipManagerView zipManagerView) {
		this.owner = zipManagerView;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        this.owner.zipFlag = false;
        ZipManagerView.clearZipMode(this.owner);
        ZipManagerView.clearUnzipFlag(this.owner);
        this.owner.unzipAllFlag = false;
        this.owner.password = null;
        this.owner.goBack();
    }
}
