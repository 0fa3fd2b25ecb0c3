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
		// The new text is written into the gallery only when the save call reports success, so a
		// failed save leaves the shown label unchanged.
		if(PlaylistPage.access$2200(this.host.owner.context, this.host.owner.context.currentList.name, this.urlInput.getText().toString()) == true)
		{
			// The text is read again from the input rather than reused, so it is the value at the
			// moment of the click.
			this.host.owner.context.gallery.setItemText(this.urlInput.getText().toString(), this.host.owner.context.cacheIndex);
			this.host.owner.context.gallery.invalidate();
		}
	}
}
