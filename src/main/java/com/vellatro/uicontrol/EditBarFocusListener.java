/*
 * When the EditBar's text field gains or loses focus while the thumb is shown, hides the thumb,
 * gives the edit text the full slider width again and shows the cursor.
 */
package com.vellatro.uicontrol;

import android.view.View;

final class EditBarFocusListener implements View.OnFocusChangeListener {

	final EditBar bar;
	
	EditBarFocusListener(EditBar bar) {
		this.bar = bar;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (bar.thumbVisible == true) {
			bar.editText.layout(bar.sliderRect.left, bar.sliderRect.top, 
					bar.sliderRect.right, bar.sliderRect.bottom);
			bar.thumbVisible = false;
			bar.editText.setCursorVisible(true);
			bar.invalidate();
		}
	}
}
