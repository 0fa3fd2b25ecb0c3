/*
 * Takes the password typed into the prompt, stores it on the view and releases the paused worker
 * so the worker can read it. Nothing happens if there is no worker. On non-empty input the soft
 * keyboard is hidden as well.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.vellatro.androidmanager.R;

final class PasswordConfirmListener implements DialogInterface.OnClickListener {
	final ZipMessageHandler owner;
    private final EditText editor;

	PasswordConfirmListener(ZipMessageHandler zipMessageHandler,EditText editText) {
		 this.owner = zipMessageHandler;
		 editor = editText;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        if (this.owner.owner.workerThread == null)
            return;
        this.owner.owner.password = editor.getText().toString();
        // Empty input shows a toast and releases the worker, which then skips the archive as
        // having no password.
        if (this.owner.owner.password == null || this.owner.owner.password != null && this.owner.owner.password.length() <= 0)
        {
            Toast.makeText(this.owner.owner.context, this.owner.owner.context.getResources().getString(R.string.input_empty), Toast.LENGTH_SHORT).show();
            this.owner.owner.workerThread.paused = false;
            return;
        } else
        {
            // Clearing paused hands the stored password to the waiting worker.
            this.owner.owner.workerThread.paused = false;
            // The keyboard is hidden through the application context's input method service, using
            // the editor's window token.
            InputMethodManager imm = (InputMethodManager)this.owner.owner.context.getApplicationContext().getSystemService("input_method");
            imm.hideSoftInputFromWindow(editor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
    }
}
