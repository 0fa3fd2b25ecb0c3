/*
 * Holder for one PopUpMenu entry, with a final reference to its menu set at construction. Label,
 * icon, bounds and the selected flag are public; name, hit rect and offset are package-visible.
 */
package com.vellatro.uicontrol;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public final class PopUpMenuItem {
    String name;
    public String label;
    public Bitmap icon;
	Rect hitBounds;
    Point offset;
    public Rect  bounds;
    public Rect pressedBounds;
    public Rect focusBounds;
    public boolean selected;
    final PopUpMenu menu;

    public PopUpMenuItem(PopUpMenu menu) {
        this.menu = menu;
    }
}
