package com.vellatro.photomanager.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One pager page: its name, thumbnail, preview and layout bounds for its slot.
 */
final class ImageItem {
    String name;
    final PhotoPagerView owner;
    Bitmap preview = null;
    Bitmap thumbnail = null;
    Rect bounds = null;
    Rect clipBounds = null;
    PageSlot type;

    private ImageItem(PhotoPagerView photoPagerView) {
        this.owner = photoPagerView;
    }

    // The byte argument only distinguishes this constructor from the private one.
    ImageItem(PhotoPagerView photoPagerView, byte b) {
        this(photoPagerView);
    }
}
