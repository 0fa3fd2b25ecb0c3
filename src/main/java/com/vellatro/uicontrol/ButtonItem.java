/*
 * Behaviourless holder for one button's icon, label and tag. It keeps separate bounds for each
 * visual state, plus an offset and a style value; only icon and label are public.
 */
package com.vellatro.uicontrol;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public final class ButtonItem {
    public Bitmap       icon;
    public String       label;
    String              tag;
    Rect                normalBounds;
    Rect                pressedBounds;
    Rect                focusBounds;
    Rect                disabledBounds;
    Point               offset;
    IntTriple           style;
}
