/*
 * Handles the two-entry clipboard menu for an EditBar's text field. Index 0 copies the whole field
 * text to the system clipboard, and index 1 replaces the field text with the clipboard text. Any
 * other index does nothing.
 */
package com.vellatro.uicontrol;

import android.content.ClipboardManager;
import android.content.Context;

final class EditBarClipboardListener implements PopUpMenuListener {
    final EditBar editBar;

    EditBarClipboardListener(EditBar editBar) {
        this.editBar = editBar;
    }
    
    @Override
    public final void onItemSelected(PopUpMenuItem item, int index) {
        if(index == 0) {
            // copy the edit text into the clipboard
            ClipboardManager clipboard = null;
            String selectedTags = editBar.editText.getText().toString();
            // Empty field text is not copied, so the clipboard keeps whatever it held before.
            if((selectedTags != null) && (selectedTags.length() > 0)) {
                clipboard = (ClipboardManager)editBar.editText.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboard != null) {
                    clipboard.setText(selectedTags);
                }
            }
        }
        else if(index == 1) {
            // insert the pasteboard data into the edit text
            ClipboardManager clipboard = (ClipboardManager)editBar.editText.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if(clipboard != null) {
                CharSequence clipText = clipboard.getText();
                // With no text on the clipboard the field is left as it is; otherwise its whole
                // content is replaced rather than inserted at the cursor.
                if(clipText != null) {
                    String clipboardText = clipText.toString();
                    editBar.editText.setText(clipboardText);
                }
            }
        }
    }
}
