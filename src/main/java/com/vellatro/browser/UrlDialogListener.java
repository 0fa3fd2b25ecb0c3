/*
 * Applies a rename dialog's input by renaming the playlist page's current item from itemInfo.title
 * to the typed text, reaching the page through the host's owner chain. Only when renamePlaylist
 * returns true is the caption at cacheIndex updated and the gallery redrawn.
 */
package com.vellatro.browser;

import android.content.DialogInterface;
import android.widget.EditText;

final class UrlDialogListener implements DialogInterface.OnClickListener
{
	final ListMenuActionListener host;
	private final EditText urlInput;
	
	UrlDialogListener(ListMenuActionListener listener, EditText input)
	{
		super();
		this.host = listener;
		this.urlInput = input;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if(this.host.owner.owner.renamePlaylist(this.host.owner.owner.itemInfo.title, this.urlInput.getText().toString()) == true)
		{
			this.host.owner.owner.gallery.setCaption(this.urlInput.getText().toString(), this.host.owner.owner.cacheIndex);
			this.host.owner.owner.gallery.invalidate();
		}
	}
}
