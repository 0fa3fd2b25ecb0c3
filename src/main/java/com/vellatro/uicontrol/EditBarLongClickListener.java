/*
 * On a long press in an EditBar, sets up the popup menu before showing it. Item 0 is enabled only
 * if the field has text, and item 1 only if the clipboard holds text. The menu is shown only when
 * at least one of them is enabled.
 */
package com.vellatro.uicontrol;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

final class EditBarLongClickListener implements View.OnLongClickListener {

	final EditBar bar;
	
	EditBarLongClickListener(EditBar bar) {
		this.bar = bar;
	}

	@Override
	public final boolean onLongClick(View v) {
		if (bar.popUpMenu != null) {
			String text = bar.editText.getText().toString();
			boolean hasText = false;
			if ((text != null) && (text.length() > 0)) {
				bar.popUpMenu.setItemEnabled(0, true);
				hasText = true;
			} else {
				bar.popUpMenu.setItemEnabled(0, false);
				hasText = false;
			}
			ClipboardManager clipboard = (ClipboardManager) bar.editText.getContext().getSystemService(
					Context.CLIPBOARD_SERVICE);
			boolean hasClipboard = false;
			if (clipboard != null && clipboard.getText() != null && clipboard.getText().length() > 0) {
				bar.popUpMenu.setItemEnabled(1, true);
				hasClipboard = true;
			} else {
				bar.popUpMenu.setItemEnabled(1, false);
				hasClipboard = false;
			}
			if ((hasText || hasClipboard) == true) {
				int width = bar.popUpMenu.getMenuWidth();
				// Centres the menu horizontally at the top of the visible rect, so a 480 px width
				// and a 200 px menu give a left edge of 140.
				bar.popUpMenu.showAt(((bar.visibleRect.width() - width) / 2), bar.visibleRect.top, 0);
			}
		}
		// Consumes the long press even when no menu is shown or no popup menu exists.
		return true;
	}
}
