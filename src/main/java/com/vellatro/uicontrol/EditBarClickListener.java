/*
 * Handles clicks on an EditBar. Each click resets its progress to zero. When a thumb bitmap is
 * set, the click also toggles the thumb's visibility and resizes the edit text to match.
 */
package com.vellatro.uicontrol;

import android.view.View;

final class EditBarClickListener implements View.OnClickListener {

	final EditBar bar;
	
	EditBarClickListener(EditBar bar) {
		this.bar = bar;
	}

	@Override
	public final void onClick(View v) {
		bar.setProgress(0);
		if (bar.thumbBitmap != null) {
			String text = bar.editText.getEditableText().toString();
			// The thumb is shown only when the field has text. The edit text then gives up a
			// square as wide as the slider is tall, so a 300 by 40 px slider leaves 260 px of text
			// width.
			if (bar.thumbVisible == false && text != null && text.length() > 0) {
				bar.editText.layout(bar.sliderRect.left, bar.sliderRect.top,
						bar.sliderRect.right - bar.sliderRect.height(), bar.sliderRect.bottom);
				bar.thumbVisible = true;
				bar.invalidate();
			} else if (bar.thumbVisible == true) {
				bar.editText.layout(bar.sliderRect.left, bar.sliderRect.top, 
						bar.sliderRect.right, bar.sliderRect.bottom);
				bar.thumbVisible = false;
				bar.invalidate();
			}
		}
	}
}
