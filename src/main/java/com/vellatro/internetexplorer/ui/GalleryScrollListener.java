/*
 * Reacts to gallery scrolling: it hides the tab gallery if it is visible, turns the bottom bar's
 * arrows to point up, and works out the gallery's column count from the scroll value.
 */
package com.vellatro.internetexplorer.ui;

import android.graphics.Rect;
import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ImageGalleryScrollChangeListener;

final class GalleryScrollListener implements ImageGalleryScrollChangeListener {
    final InternetExplorerActivity activity;
    
    GalleryScrollListener(InternetExplorerActivity parent) {
        activity = parent;
    }

    @Override
    public final void onScrollChanged(int l, int t) {
        if (activity.windowGallery.getVisibility() == View.VISIBLE) {
            activity.windowGallery.setVisibility(View.INVISIBLE);
            activity.bottomTitleBar.setButtonIcons(
                    activity.backgroundManager.getBitmap(R.drawable.arrow_btn_up),
                    null,
                    null,
                    activity.backgroundManager.getBitmap(R.drawable.arrow_btn_up),
                    null, null);
            activity.bottomTitleBar.postInvalidate();
        }

        Rect itemRect = activity.windowGallery.getItemRect();
        int itemWidth = 0;
        // The column count defaults to 4 while the item size is unknown. Otherwise it is l /
        // itemWidth, at least 1: l = 720 and itemWidth = 180 give 4, and l = 100 gives 0, raised
        // to 1.
        int gridWidth = 4;
        if (itemRect != null) {
            itemWidth = itemRect.width();
        }
        if (itemWidth > 0) {
            gridWidth = l / itemWidth;
            if (gridWidth <= 0)
                gridWidth = 1;
        }
        // The last argument is 2 scaled by screen density, for example 4 at density 2.0.
        activity.windowGallery.setGrid(1, gridWidth, 0,
                (int) (2 * activity.displayMetrics.density));
    }
}
