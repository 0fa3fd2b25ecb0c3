/*
 * Accepts the text typed into the name prompt and stores it in the view's password field. Empty
 * text shows a toast and clears the zip and unzip flags, which ends the request. Otherwise zipFlag
 * is set and the save-path picker is shown and pushed on viewStack.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.vellatro.androidmanager.R;

import java.util.ArrayList;

final class NewNameConfirmListener implements DialogInterface.OnClickListener {
	final ZipManagerView owner;
    private final EditText editor;

	NewNameConfirmListener(ZipManagerView zipManagerView, EditText editText) {
		this.owner = zipManagerView;
		editor = editText;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        this.owner.password = editor.getText().toString();
        if (this.owner.password == null || this.owner.password != null && this.owner.password.length() <= 0)
        {
            Toast.makeText(this.owner.context, this.owner.context.getResources().getString(R.string.input_empty), Toast.LENGTH_SHORT).show();
            this.owner.zipFlag = false;
            ZipManagerView.clearZipMode(this.owner);
            ZipManagerView.clearUnzipFlag(this.owner);
            this.owner.unzipAllFlag = false;
        } else
        {
            this.owner.zipFlag = true;
            // The picker is built on first use; showSavePathDialog has to leave savePathDialog
            // non-null before setVisible is called.
            if (this.owner.savePathDialog == null)
            	this.owner.showSavePathDialog();
            this.owner.savePathDialog.setVisible(true);
            if (this.owner.viewStack == null)
            	this.owner.viewStack = new ArrayList<>();
            // Pushing its root view lets goBack and the done handler find it later.
            this.owner.viewStack.add(this.owner.savePathDialog.getRootView());
        }
    }
}
