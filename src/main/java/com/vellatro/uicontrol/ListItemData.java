/*
 * Package-private holder for one list entry: title, normal and pressed icons, bounds for each
 * state plus a separate hit rect, an offset, and a raw ArrayList of sub-items. It carries no
 * logic.
 */
package com.vellatro.uicontrol;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

final class ListItemData {
    ArrayList               items;
    Rect                    normalBounds;
    Rect                    pressedBounds;
    Rect                    focusBounds;
    Rect                    hitBounds;
    Point                   offset;
    String                  title;
    Bitmap                  icon;
    Bitmap                  pressedIcon;
}
