/*
 * Toggles the controller's pop-up menu when the title bar reports done: hides it if visible,
 * otherwise shows it flush with the root view's right edge just below the title bar.
 */
package com.vellatro.androidmanager.ui;

import android.view.View;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class MenuToggleListener2 implements ScrollImgNewsDoneListener
{
	final MainViewController activity ;
	
	MenuToggleListener2( MainViewController activity2 )
	{
		activity = activity2;
	}

	@Override
	public final void onDone()
	{
		if ( activity.popupMenu != null )
		{
			if ( activity.popupMenu.getVisibility() == View.VISIBLE)
			{
				activity.popupMenu.setVisibility(View.INVISIBLE);
			}
			else
			{
				activity.popupMenu
						.showAt(activity.rootViewManager.getWidth()
								- activity.popupMenu.getMenuWidth(),
								activity.titleBar.getHeight(),
								0);
			}
		}
	}
}
