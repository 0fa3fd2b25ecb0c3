/*
 * Empties the text field on any touch so typing starts fresh. Returning false leaves the touch to
 * the field's own handling, such as focus and the cursor.
 */
package com.vellatro.a.shortcut;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class SearchFieldTouchListener implements View.OnTouchListener {
	final ZipManagerView owner;
    private final EditText editor;

	SearchFieldTouchListener(ZipManagerView zipManagerView, EditText editText) {
		this.owner = zipManagerView;
		editor = editText;
    }

	@Override
	public final boolean onTouch(View arg0, MotionEvent event) {
        editor.setText("");
        return false;
    }
}
