/*
 * Holds one image gallery entry: title, caption, bitmap, link and id. It also keeps the owning
 * view, a state object, a position and several rectangles.
 */
package com.vellatro.uicontrol;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public final class ImageGalleryItem {

	final ImageGalleryView view;

	public String title;

	String caption;

	public Bitmap image;

	public String url;

	public Rect bounds;

	public Rect imageBounds;

	public int id;

	ImageGalleryState state;

	Point position;

	Rect clipBounds;

	Rect touchBounds;

	Rect labelBounds;

	public ImageGalleryItem(ImageGalleryView view) {
		this.view = view;
	}
}
