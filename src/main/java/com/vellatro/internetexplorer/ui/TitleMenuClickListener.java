/*
 * Handles the top title bar's right button. If the window gallery is visible, it hides the gallery
 * and restores the bottom toolbar to its collapsed state; otherwise it toggles the main menu. It
 * reads and changes the activity's package-level view fields directly.
 */
package com.vellatro.internetexplorer.ui;

import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class TitleMenuClickListener implements ScrollImgNewsDoneListener {

	final InternetExplorerActivity activity;
	
	TitleMenuClickListener(InternetExplorerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDone() {
		if ( activity.windowGallery != null && activity.windowGallery.getVisibility() == View.VISIBLE ) {
			activity.windowGallery.setVisibility(View.INVISIBLE);
			//Update toolbar button icons
			activity.bottomTitleBar.setButtonIcons(activity.backgroundManager.getBitmap(R.drawable.arrow_btn_up), null, null, activity.backgroundManager.getBitmap(R.drawable.arrow_btn_up), null, null);
			// Moves the toolbar back to the bottom edge: its top is the root view's bottom minus
			// its own height.
			activity.bottomTitleBar.layout(activity.bottomTitleBar.getLeft(), activity.mainViewManager.getBottom()-activity.bottomTitleBar.getHeight()
					, activity.bottomTitleBar.getRight(), activity.mainViewManager.getBottom() );
			activity.bottomTitleBar.postInvalidate();
		} else if ( activity.mainMenu != null ) {
    		if ( activity.mainMenu.getVisibility() == View.VISIBLE ) {
    			activity.mainMenu.setVisibility(View.INVISIBLE);
    		} else {
    			// With the top bar shown, the menu opens at the right edge, offset from the top by
    			// the bar's height. With the bar hidden, the offset is 0.
    			if ( activity.topTitleBar != null && activity.topTitleBar.getVisibility() == View.VISIBLE ) {
    				activity.mainMenu.showAt(activity.mainViewManager.getRight()-activity.mainMenu.getMenuWidth(), activity.topTitleBar.getHeight(), 0 );
    			} else
    				activity.mainMenu.showAt(activity.mainViewManager.getRight()-activity.mainMenu.getMenuWidth(), 0, 0);
    		}
		}
	}

}
