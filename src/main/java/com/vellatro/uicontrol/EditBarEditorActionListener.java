/*
 * Ends editing in an EditBar when the keyboard sends Done or Next. It hides the soft keyboard and
 * the cursor, then asks the right-click listener to confirm.
 */
package com.vellatro.uicontrol;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class EditBarEditorActionListener implements TextView.OnEditorActionListener {

	final EditBar bar;
	
	EditBarEditorActionListener(EditBar bar) {
		this.bar = bar;
	}

	@Override
	public final boolean onEditorAction(TextView itemView, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
			InputMethodManager imm = (InputMethodManager) bar.activity.getApplicationContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(bar.editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			bar.editText.setCursorVisible(false);
			if (bar.rightClickListener != null)
				bar.rightClickListener.onConfirm();
			// Returning true consumes Done and Next so the framework adds no default action. Any
			// other action returns false and keeps its normal handling.
			return true;
		}
		return false;
	}
}
