package com.vellatro.internetexplorer.ui;

import android.view.View;

import com.vellatro.utility.ViewScrollListener;

/**
 * Recenters the collection view whenever its bounds change, capping its size at four fifths of the
 * shorter side of the visible window.
 */
final class ViewLayoutAdjuster implements ViewScrollListener {
	final BrowserPanel browser;
	
	ViewLayoutAdjuster( BrowserPanel input ) {
		browser = input;
	}

	@Override
	public final void onViewScrolled(View view, int left, int top, int right,
			int bottom) {
		if( view == browser.collectionView ) {
			// The layout of collection view has been changed
			int wide  = right - left;
			int hight = bottom - top;
			
			
			// Need to adjust the layout to center
			browser.collectionView.getWindowVisibleDisplayFrame( browser.clipRect );
			// Using the shorter side means a rotation never changes the cap, e.g. a 1280x800 frame
			// gives 640 either way.
			if( browser.clipRect.width() > browser.clipRect.height() ) {
				// The activity is landscaped
				browser.screenWidth = browser.clipRect.height() * 4 / 5;
			} else if( browser.clipRect.width() <= browser.clipRect.height() ){
				// The activity is portrait
				browser.screenWidth = browser.clipRect.width() * 4 / 5;
			}
			
			// A square view is only shrunk when it exceeds the cap; equal to the cap in any branch
			// leaves the layout untouched.
			if( wide > hight ) {	
				// Decide whether it is still high or low
				if(  hight > browser.screenWidth ) {
					// Need to limit its width to screen width - right and left
					browser.collectionView.layout( (wide - hight) / 2, (hight - browser.screenWidth) / 2, (wide + hight) / 2, (hight + browser.screenWidth) / 2 );
				} else if( hight < browser.screenWidth ) {
					// Stretch it to full screen
					browser.collectionView.layout( (wide - hight) / 2, 0, (wide + hight) / 2, hight);
				}
			} else if( wide < hight ) {
				if( wide > browser.screenWidth ) {
					//Need to limit its hight to screen width - top and bottom
					browser.collectionView.layout( (wide - browser.screenWidth) / 2, (hight - wide) / 2, (browser.screenWidth + wide) / 2, (wide + hight) / 2);
				} else if( wide < browser.screenWidth ) {
					//Stretch it to full screen
					browser.collectionView.layout( 0, (hight - wide) / 2, wide, (hight + wide) / 2);
				}
			} else if( wide > browser.screenWidth ) {
				browser.collectionView.layout( (wide - browser.screenWidth) / 2, (wide - browser.screenWidth) / 2, (browser.screenWidth + wide ) / 2, (wide + browser.screenWidth) /2 );
			}
		}
	}
	
}
