/*
 * Dispatches zip worker messages. Code 2006 in what closes the progress dialog, shows a completion
 * toast, notifies selectListener and calls goBack. Other messages carry a zipmgr_type in their
 * bundle that selects a progress text update (2001), a password prompt (2002), an overwrite prompt
 * (2003), a merge prompt (2004), a failure toast (2005) or a content-and-note toast (2007); 2005
 * and 2007 also call goBack.
 */
package com.vellatro.a.shortcut;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.vellatro.androidmanager.R;

/**
 * Turns worker messages into dialogs and toasts on the handler's thread. The result of each dialog
 * is passed back by clearing workerThread.paused.
 */
final class ZipMessageHandler extends Handler{
	final ZipManagerView owner;

	ZipMessageHandler(ZipManagerView zipManagerView) {
	    this.owner = zipManagerView;
    }

	@Override
	public final void handleMessage(Message message) {
        String title;
        if (message == null)
            return;
        
        Bundle data = message.getData();
        
        // Code 2006 is read from what, not from the bundle, so it is checked before any
        // zipmgr_type.
        if (message.what == 2006)
        {
            this.owner.progressDialog.dismiss();
            Toast.makeText(this.owner.context, this.owner.context.getResources().getString(R.string.file_handle_finished), Toast.LENGTH_SHORT).show();
            if (owner.selectListener != null)
                this.owner.selectListener.onCancelled();
            this.owner.goBack();
        } else
        if (data.containsKey("zipmgr_type"))
        {
            String content = "";
            if (data.getInt("zipmgr_type") == 2001)
            {
                // Without zipmgr_content the progress text is left unchanged.
                if (data.containsKey("zipmgr_content"))
                {
                    content =  data.getString("zipmgr_content");
                    if (this.owner.progressDialog != null)
                        this.owner.progressDialog.setMessage(content);
                }
            } else
            if (data.getInt("zipmgr_type") == 2002)
            {
                if (data.containsKey("zipmgr_content"))
                    title = data.getString("zipmgr_content");
                else
                    title = null;
                // The editor starts with grey placeholder text; PasswordFieldTouchListener clears
                // it and turns the text black on the first touch.
                EditText editor = new EditText(this.owner.context);
                AlertDialog.Builder dlg = new AlertDialog.Builder(this.owner.context, android.R.style.Theme_Holo_Panel);
                dlg.setTitle(title);
                dlg.setView(editor);
                editor.setTextColor(0xff888888);
                editor.setText(this.owner.context.getResources().getString(R.string.file_password_input));
                editor.setOnTouchListener(new PasswordFieldTouchListener(this, editor));
                // Confirm stores the typed password and cancel clears it; each one releases a
                // waiting worker.
                dlg.setPositiveButton(this.owner.context.getResources().getString(R.string.confirm), new PasswordConfirmListener(this, editor));
                dlg.setNegativeButton(this.owner.context.getResources().getString(R.string.cancel), new PasswordCancelListener(this));
                dlg.show();
            } else
            if (data.getInt("zipmgr_type") == 2003)
            {
                if (data.containsKey("zipmgr_content"))
                    title = data.getString("zipmgr_content");
                else
                    title = null;
                // Cover sets runInBackground to true. Ignore and a cancelled dialog set it to
                // false and call goBack. All three release the worker.
                AlertDialog.Builder dlg = new AlertDialog.Builder(this.owner.context, android.R.style.Theme_Holo_Panel);
                dlg.setTitle(title);
                dlg.setPositiveButton(this.owner.context.getResources().getString(R.string.cover), new CoverConfirmListener(this));
                dlg.setNegativeButton(this.owner.context.getResources().getString(R.string.ignore), new CoverIgnoreListener(this));
                dlg.setOnCancelListener(new CoverDismissListener(this));
                dlg.show();
            } else
            if (data.getInt("zipmgr_type") == 2004)
            {
                if (data.containsKey("zipmgr_content"))
                    title = data.getString("zipmgr_content");
                else
                    title = null;
                // Merge only releases the worker; cancel and a cancelled dialog also call goBack.
                AlertDialog.Builder dlg = new AlertDialog.Builder(this.owner.context, android.R.style.Theme_Holo_Panel);
                dlg.setTitle(title);
                dlg.setPositiveButton(this.owner.context.getResources().getString(R.string.merge), new MergeConfirmListener(this));
                dlg.setNegativeButton(this.owner.context.getResources().getString(R.string.cancel), new MergeCancelListener(this));
                dlg.setOnCancelListener(new MergeDismissListener(this));
                dlg.show();
            } else
            if (data.getInt("zipmgr_type") == 2005)
            {
                if (data.containsKey("zipmgr_content"))
                    title = data.getString("zipmgr_content");
                else
                    title = null;
                // If zipmgr_content is missing, title is null, so the toast shows the failure word
                // followed by "null".
                Toast.makeText(this.owner.context, this.owner.context.getResources().getString(R.string.fail) + " " + title, Toast.LENGTH_SHORT).show();
                this.owner.goBack();
            } else
            if (data.getInt("zipmgr_type") == 2007)
            {
                // Here a missing content becomes an empty string, so the toast reads ":note", or
                // just ":" when the note is missing too.
                if (data.containsKey("zipmgr_content"))
                    title = data.getString("zipmgr_content");
                else
                    title = "";
                String note = "";
                if (data.containsKey("zipmgr_note"))
                    note = data.getString("zipmgr_note");
                Toast.makeText(this.owner.context, title + ":" + note, Toast.LENGTH_SHORT).show();
                this.owner.goBack();
            }
        }
    }
}
