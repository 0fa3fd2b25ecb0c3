/*
 * Confirms the create-playlist dialog: creates a playlist file named by the typed text and, only
 * if that succeeds, appends a gallery tab with that title.
 */
package com.vellatro.browser;

import android.content.DialogInterface;
import android.widget.EditText;

final class RenameConfirmListener implements DialogInterface.OnClickListener {
		final ListMenuActionListener owner;

		private final EditText nameField;

		RenameConfirmListener(
				ListMenuActionListener listMenuActionListener, EditText field) {
			owner = listMenuActionListener;
			nameField = field;
		}

		@Override
		public final void onClick(DialogInterface param,
				int which) {
			String value = nameField.getText().toString();
			if(owner.owner.owner.createPlaylistFile(value)) {
				// The new tab's id is one above the last tab's id, so a last id of 7 gives 8.
				// getItemCount() - 1 needs at least one tab in the gallery.
				owner.owner.owner.gallery.addItem(null, value, null,
						owner.owner.owner.gallery.getItem(owner.owner.owner.gallery.getItemCount() - 1)
								.id + 1);
				owner.owner.owner.gallery.invalidate();
			}
		}
	}
