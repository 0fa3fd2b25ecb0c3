/*
 * Clears the grey placeholder text on any touch of the password field and switches the text colour
 * to opaque black. Returning false lets the field handle the touch as usual.
 */
package com.vellatro.a.shortcut;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class PasswordFieldTouchListener implements View.OnTouchListener {
	final ZipMessageHandler owner;
    private final EditText editor;

	PasswordFieldTouchListener(ZipMessageHandler zipMessageHandler,EditText edit) {
		 this.owner = zipMessageHandler;
		 editor = edit;
    }

	@Override
	public final boolean onTouch(View arg0, MotionEvent event) {
        editor.setText("");
        editor.setTextColor(0xff000000);
        return false;
    }
}
