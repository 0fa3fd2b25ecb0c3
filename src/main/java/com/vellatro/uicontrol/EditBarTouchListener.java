/*
 * On any touch of the EditBar, restores the saved input type and shows the cursor. It returns
 * false so the touch still reaches the view's own handling.
 */
package com.vellatro.uicontrol;

import android.view.MotionEvent;
import android.view.View;

final class EditBarTouchListener implements View.OnTouchListener {

	final EditBar bar;
	
	EditBarTouchListener(EditBar bar) {
		this.bar = bar;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		bar.editText.setInputType(bar.savedInputType);
		bar.editText.setCursorVisible(true);
		return false;
	}
}
