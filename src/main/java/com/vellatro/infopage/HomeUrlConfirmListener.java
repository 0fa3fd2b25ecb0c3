/*
 * Confirm handler for the home URL dialog; it reads the edit text and stores the value through
 * HomeMenu.
 */
package com.vellatro.infopage;

import android.content.DialogInterface;
import android.widget.EditText;

final class HomeUrlConfirmListener implements DialogInterface.OnClickListener {
	final SettingsItemClickListener owner;
	private final EditText editText;

	HomeUrlConfirmListener(final SettingsItemClickListener parent, final EditText homeUrl) {
		owner = parent;
		editText = homeUrl;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		String url = editText.getText().toString();
		// A blank or whitespace-only entry is stored as a single space, so "   " is saved as " "
		// and never as an empty string.
		if (url == null || (url != null && url.trim().length() == 0)) {
			url = " ";
		}
		owner.owner.saveHomeUrl(url);
	}
}
