/*
 * Draws a popup menu of icon-and-label buttons in a grid of rows by columns, either as one flat
 * list or as several groups whose pages sit side by side under a strip of group headers. onLayout
 * sizes the view to the window's visible frame, scales dimensions by display density on its first
 * changed pass, computes the menu rectangle and a template item cell, then hands them to
 * layoutGroups and layoutItems to place every header and item. onDraw paints the background,
 * flat-mode separator strips, group headers and the items that fall inside the menu, highlighting
 * the selected one. onTouchEvent hit-tests headers and items, pages between groups by shifting
 * item rectangles with scrollBy, hides the view on a tap outside the menu, and calls the listener
 * when an item is pressed and released on the same item.
 */
package com.vellatro.uicontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class Menu extends View {
    /**
     * Read from the context's resources; its density scales sizes once in onLayout and nudges
     * odd-width text centring in centerText.
     */
    private DisplayMetrics metrics;

    /**
     * When grouped is true, this holds ListItemData entries, each carrying its own items list of
     * ButtonItem.
     */
    private ArrayList groups;
    /**
     * ButtonItem entries for the flat layout; only the first itemCount of them are hit-tested and
     * drawn.
     */
    private ArrayList items;

    /**
     * Upper limit on the computed item cell width, in unscaled units until the first changed
     * layout multiplies it by density.
     */
    private int maxItemWidth;
    /**
     * Refreshed from itemRect's width at the end of each sized layout; ACTION_MOVE uses it as the
     * distance a finger must travel before a page drag starts.
     */
    private int itemWidth;

    /**
     * Only grayTextPaint and whiteTextPaint are separate Paint objects; the text role paints below
     * are aliases of them set in the constructor.
     */
    private Paint grayTextPaint;
    private Paint whiteTextPaint;
    private Paint gridPaint;
    private Paint backgroundPaint;
    private Paint groupTextPaint;
    private Paint selectedGroupTextPaint;
    private Paint selectedItemPaint;
    private Paint itemTextPaint;
    private Paint selectedItemTextPaint;
    /**
     * Passed to every drawBitmap call; it stays null here, so bitmaps draw with default paint
     * settings.
     */
    private Paint bitmapPaint;

    /**
     * Each of these bitmaps is drawn only when set and not recycled; otherwise onDraw falls back
     * to the matching Paint.
     */
    private Bitmap backgroundBitmap;
    private Bitmap selectedItemBitmap;
    private Bitmap gridTile;
    private Bitmap overlayBitmap;

    /**
     * First receives the window's visible display frame, then is replaced by this view's local
     * visible rectangle; menu placement is computed from it.
     */
    private Rect windowRect;
    /**
     * Destination of the background bitmap when fitBackground is false, computed in onLayout so
     * the bitmap covers the menu while keeping its aspect ratio.
     */
    private Rect backgroundRect;
    /**
     * The menu's own rectangle: drawing is clipped to it, a touch starting outside it dismisses
     * the menu, and its width is the step used when paging between groups.
     */
    private Rect bounds;
    /**
     * Header strip for group tabs; null until the first grouped layout creates it.
     */
    private Rect groupRect;
    /**
     * Template cell for the first item; layoutItems derives every other item's position from it.
     */
    private Rect itemRect;
    /**
     * Icon part of the template cell, that is itemRect minus the label strip at its bottom.
     */
    private Rect thumbRect;
    /**
     * Label strip of the template cell; layoutItems reads its height, so onLayout sets it before
     * laying out items.
     */
    private Rect labelRect;
    /**
     * Temporary rectangle shared by layoutItems and onDraw so neither allocates while laying out
     * or drawing.
     */
    private Rect scratchRect;
    /**
     * Position where the current gesture went down; hitItem is checked again at this point on
     * ACTION_UP.
     */
    private Point touchPoint;
    /**
     * Reference point for measuring drag distance; it moves forward only while a drag is in
     * progress.
     */
    private Point downPoint;
    private Point movePoint;

    /**
     * Shifts the menu away from a window edge for centered, right and bottom alignment; like
     * margin it is not density-scaled.
     */
    private int sideInset;
    /**
     * Header height used in grouped mode while groupRect is still null; multiplied by density
     * once.
     */
    private int headerHeight;
    /**
     * Not density-scaled; sets the thickness of grid separator strips, the spacing between
     * flat-grid cells and the inset of each icon area inside its cell.
     */
    private int itemGap;
    private int verticalPadding;
    private int horizontalPadding;
    private int margin;
    /**
     * Height of the label strip at the bottom of every item cell and of the gap above each group
     * title area.
     */
    private int labelHeight;
    /**
     * With columns, gives the grid shape; selectedItemIndex is computed as row times columns plus
     * column, so columns must match the items' style values.
     */
    private int rows;
    private int columns;
    private int pageSize;
    private int itemCount;
    /**
     * Group header index hit by the last ACTION_DOWN, or -1 when the touch missed every header.
     */
    private int pressedIndex;
    /**
     * Position of the highlighted item in the current group's list or in the flat list; -1 until
     * an item is hit.
     */
    private int selectedItemIndex;
    private int groupCount;
    /**
     * Index of the group page now lined up with bounds; its header draws highlighted.
     */
    private int currentGroup;
    /**
     * Net horizontal distance the pages have moved during the current drag; ACTION_UP uses it to
     * snap to a neighbouring page or move back.
     */
    private int dragOffset;

    /**
     * Notified through onTrigger when an item is tapped; with no listener the tap still hides the
     * menu.
     */
    private ActionCallback listener;

    private boolean backgroundHidden;
    private boolean fitBackground;
    private boolean grouped;
    private boolean centered;
    private boolean topAligned;
    private boolean rightAligned;
    private boolean bottomAligned;
    private boolean gridVisible;
    /**
     * Once set, later layouts keep the item cell size from itemRect instead of recomputing it from
     * the window width.
     */
    private boolean laidOut;
    /**
     * Guards the density multiplication so sizes are scaled only once, even across many changed
     * layouts.
     */
    private boolean densityScaled;
    /**
     * Set when ACTION_DOWN lands on a group header rather than an item; it blocks page dragging
     * and makes ACTION_UP switch to that group.
     */
    private boolean itemPressed;
    /**
     * Set once a horizontal move reaches itemWidth; cleared only by the next ACTION_DOWN.
     */
    private boolean dragging;
    /**
     * True from an ACTION_DOWN that hits an item until the following ACTION_UP; while set, onDraw
     * highlights selectedItemIndex.
     */
    private boolean itemSelected;
    /**
     * Set when ACTION_DOWN falls outside bounds; moves are then ignored and ACTION_UP hides the
     * menu.
     */
    private boolean touchOutside;

    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        metrics = context.getResources().getDisplayMetrics();
        groups = null;
        items = null;
        // Sizes here are in unscaled units; onLayout multiplies most of them by display density on
        // its first changed pass.
        maxItemWidth = 80;
        itemWidth = 30;
        bitmapPaint = null;
        backgroundPaint = new Paint();
        // Alpha 200 of 255 leaves the colour fill slightly see-through when no background bitmap
        // is set.
        backgroundPaint.setColor(Color.rgb(36, 90, 106));
        backgroundPaint.setAlpha(200);
        grayTextPaint = new Paint();
        grayTextPaint.setAntiAlias(true);
        grayTextPaint.setColor(Color.LTGRAY);
        whiteTextPaint = new Paint();
        whiteTextPaint.setAntiAlias(true);
        whiteTextPaint.setColor(Color.WHITE);
        gridPaint = new Paint();
        gridPaint.setColor(Color.BLACK);
        gridPaint.setAlpha(128);
        // These share the two Paint objects above, so a text size change on grayTextPaint or
        // whiteTextPaint also affects every role aliased to it.
        groupTextPaint = grayTextPaint;
        selectedGroupTextPaint = whiteTextPaint;
        selectedItemPaint = whiteTextPaint;
        itemTextPaint = whiteTextPaint;
        selectedItemTextPaint = grayTextPaint;
        backgroundBitmap = null;
        selectedItemBitmap = null;
        overlayBitmap = null;
        windowRect = new Rect(0, 0, 0, 0);
        backgroundRect = new Rect(0, 0, 0, 0);
        bounds = new Rect(0, 0, 0, 0);
        groupRect = null;
        itemRect = new Rect(0, 0, 0, 0);
        thumbRect = null;
        labelRect = null;
        scratchRect = new Rect(0, 0, 0, 0);
        touchPoint = null;
        downPoint = null;
        movePoint = null;
        sideInset = 0;
        headerHeight = 30;
        itemGap = 4;
        verticalPadding = 2;
        horizontalPadding = 2;
        margin = 0;
        labelHeight = 20;
        rows = 2;
        columns = 4;
        pageSize = rows * columns;
        itemCount = 0;
        pressedIndex = -1;
        selectedItemIndex = -1;
        groupCount = 0;
        currentGroup = 0;
        dragOffset = 0;
        listener = null;
        backgroundHidden = false;
        fitBackground = true;
        grouped = false;
        centered = false;
        topAligned = false;
        rightAligned = false;
        // The menu defaults to the bottom of the window, with grid separators shown.
        bottomAligned = true;
        gridVisible = true;
        laidOut = false;
        densityScaled = false;
        itemPressed = false;
        dragging = false;
        itemSelected = false;
        touchOutside = false;
    }

    /**
     * Returns the index of the first group whose normalBounds (set by layoutGroups) contain the
     * point, or -1 when not grouped, when there are no groups or when nothing is hit.
     */
    private int hitGroup(int x, int y) {
        if (grouped) {
            if ((groups != null) && (groupCount > 0)) {
                int foundIndex = -1;
                ListItemData g = null;
                for (int i = 0; i < groupCount; ++i) {
                    g = (ListItemData)groups.get(i);
                    if ((g.normalBounds != null) && g.normalBounds.contains(x, y)) {
                        foundIndex = i;
                        break;
                    }
                }
                return foundIndex;
            }
            return -1;
        }
        return -1;
    }

    /**
     * INVISIBLE keeps the view's layout space; this runs on an outside tap, an item tap and at the
     * end of every onLayout.
     */
    private void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Moves every item of every group horizontally by x pixels: its cell, icon rectangle, label
     * rectangle and label baseline point. Group header rectangles are not moved, so headers stay
     * put while pages slide. For example with a 400 px menu, scrollBy(-400) moves an item at left
     * 10 to -390, outside bounds, so onDraw skips it. Does nothing in flat mode.
     */
    private void scrollBy(int x) {
        if (grouped) {
            if ((groups != null) && (groupCount > 0)) {
                int lastGroupIndex = groupCount - 1;
                if ((groups != null) &&
                        (groupCount > 0) &&
                        (groupCount > 0) &&
                        (lastGroupIndex >= 0) &&
                        (lastGroupIndex >= 0) &&
                        (lastGroupIndex < groupCount)) {
                    for (int g = 0; g <= lastGroupIndex; ++g) {
                        ListItemData d = (ListItemData)groups.get(g);
                        if ((d != null) &&
                                (d.items != null)) {
                            for (int i = 0; i < d.items.size(); ++i) {
                                ButtonItem item = (ButtonItem)d.items.get(i);
                                offsetX(item.normalBounds, x);
                                offsetX(item.focusBounds, x);
                                offsetX(item.disabledBounds, x);
                                // The label baseline moves with the label rectangle so text stays
                                // attached to its item.
                                if (item.offset != null) {
                                    item.offset.x += x;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scales a bitmap's size down to fit inside constraint while keeping its aspect ratio, then
     * centres the result; bitmaps already smaller than the constraint keep their own size. For a
     * 200x100 bitmap in a 100x100 box, newHeight is 100*0.5 = 50, newWidth 100, so output is inset
     * 25 px at top and bottom.
     */
    private static void fitInside(Bitmap input, Rect constraint, Rect output) {
        if ((input != null) &&
                (constraint != null) &&
                (output != null)) {
            int width = input.getWidth();
            int height = input.getHeight();
            float ydx = (float)height / (float)width;
            float xdy = (float)width / (float)height;
            int newWidth = width;
            int newHeight = height;
            int boundsWidth = constraint.width();
            int boundsHeight = constraint.height();

            // Too wide: scale to the box width first and fall back to the box height if the scaled
            // height still overflows; the next branch does the same for a too-tall bitmap.
            if (width > boundsWidth) {
                newHeight = (int)(boundsWidth * ydx);
                if (newHeight > boundsHeight) {
                    newHeight = boundsHeight;
                    newWidth = (int)(boundsHeight * xdy);
                } else {
                    newWidth = boundsWidth;
                }
            } else if (height > boundsHeight) {
                newWidth = (int)(boundsHeight * xdy);
                if (newWidth > boundsWidth) {
                    newWidth = boundsWidth;
                    newHeight = (int)(boundsWidth * ydx);
                } else {
                    newHeight = boundsHeight;
                }
            }
            // Each side is inset by half the spare space with integer division, so an odd
            // remainder leaves output one pixel larger than newWidth or newHeight.
            output.left = constraint.left + (boundsWidth - newWidth) / 2;
            output.right = constraint.right - (boundsWidth - newWidth) / 2;
            output.top = constraint.top + (boundsHeight - newHeight) / 2;
            output.bottom = constraint.bottom - (boundsHeight - newHeight) / 2;
        }
    }

    /**
     * Draws the item's icon into focusBounds and its possibly shortened tag text at offset; a
     * highlighted item uses selectedItemTextPaint, which is the gray paint, instead of the white
     * itemTextPaint.
     */
    private void drawItem(Canvas c, ButtonItem item, boolean highlighted) {
        if (item != null) {
            if ((item.focusBounds != null) &&
                    (item.icon != null) &&
                    !item.icon.isRecycled()) {
                c.drawBitmap(item.icon, null, item.focusBounds, bitmapPaint);
            }
            if ((item.offset != null) && (item.tag != null)) {
                if (!highlighted) {
                    c.drawText(item.tag, item.offset.x, item.offset.y, itemTextPaint);
                } else {
                    c.drawText(item.tag, item.offset.x, item.offset.y, selectedItemTextPaint);
                }
            }
        }
    }

    /**
     * A highlighted group first stretches pressedIcon over the whole header cell as a backdrop,
     * then draws its icon fitted into pressedBounds and its title in white; other groups get only
     * the icon and a gray title.
     */
    private void drawGroup(Canvas c, ListItemData group, boolean highlighted) {
        if (group != null) {
            if (highlighted) {
                if ((group.pressedIcon != null) && !group.pressedIcon.isRecycled() && (group.focusBounds != null)) {
                    c.drawBitmap(group.pressedIcon, null, group.focusBounds, bitmapPaint);
                }
                if ((group.icon != null) && !group.icon.isRecycled() && (group.pressedBounds != null)) {
                    c.drawBitmap(group.icon, null, group.pressedBounds, bitmapPaint);
                }
                if ((group.title != null) && (group.offset != null)) {
                    c.drawText(group.title, group.offset.x, group.offset.y, selectedGroupTextPaint);
                }
            } else {
                if ((group.icon != null) && !group.icon.isRecycled() && (group.pressedBounds != null)) {
                    c.drawBitmap(group.icon, null, group.pressedBounds, bitmapPaint);
                }
                if ((group.title != null) && (group.offset != null)) {
                    c.drawText(group.title, group.offset.x, group.offset.y, groupTextPaint);
                }
            }
        }
    }

    /**
     * Shifts a rectangle sideways, leaving top and bottom unchanged; null rectangles are ignored.
     */
    private static void offsetX(Rect rect, int x) {
        if (rect != null) {
            rect.left += x;
            rect.right += x;
        }
    }

    /**
     * Writes a text baseline position into resultPos that centres text in bounds using the paint's
     * measured width and font height.
     */
    private void centerText(String text, Rect bounds, Paint paint, Point resultPos) {
        if ((text != null) &&
                (bounds != null) &&
                (paint != null) &&
                (resultPos != null)) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            int textWidth = (int)paint.measureText(text);
            int textHeight = (int)Math.ceil(fm.descent - fm.ascent);
            // Only text narrower than bounds changes x; wider text keeps whatever x the caller put
            // in resultPos.
            if (textWidth < bounds.width()) {
                int remainder = bounds.width() - textWidth;
                resultPos.x = bounds.left + (remainder / 2);
                // An odd leftover width adds the density, truncated to int: width 101, text 60
                // gives remainder 41, x = left + 20, plus 2 at density 2.0.
                if ((remainder % 2) > 0) resultPos.x += metrics.density;
            }
            // Puts the baseline half the spare height above the bottom, less 2 px: box height 40
            // with text height 20 gives bottom - 10 - 2.
            if (textHeight >= 2) {
                resultPos.y = bounds.bottom - ((bounds.height() - textHeight) / 2) - 2;
            } else {
                resultPos.y = bounds.bottom - 2;
            }
        }
    }

    /**
     * Places each item of a list relative to the template itemRect, walking items in list order
     * and deriving each one from the previous. Item style values act as page, row and column: the
     * first item's style.first times the menu width gives a horizontal page offset for the whole
     * list. The method also sizes each icon area, moves each label rectangle and shortens labels
     * that don't fit. It expects a non-empty list and labelRect already set by onLayout.
     */
    private void layoutItems(ArrayList items) {
        if ((items != null) &&
                (itemRect != null) &&
                ((itemRect == null) ||
                        (itemRect.width() > 0) ||
                        (itemRect.height() > 0))) {
            // Style.first of 2 with a 400 px wide menu puts this whole list 800 px right of the
            // template cell.
            IntTriple hint = ((ButtonItem)items.get(0)).style;
            int dy = 0;
            int dxhint = hint.first * bounds.width();
            // Only the flat grid leaves room for the separator strips between cells.
            if (gridVisible && (grouped == false)) {
                dy = itemGap;
            }
            for (int i = 0; i < items.size(); ++i) {
                ButtonItem item = (ButtonItem)items.get(i);
                ButtonItem previous = null;
                // The old cell is saved so the label rectangle can later be moved by the same
                // amount the cell moved.
                scratchRect.left = item.normalBounds.left;
                scratchRect.right = item.normalBounds.right;
                scratchRect.top = item.normalBounds.top;
                scratchRect.bottom = item.normalBounds.bottom;
                if (i == 0) {
                    item.normalBounds.left = itemRect.left + dxhint;
                    item.normalBounds.right = itemRect.right + dxhint;
                    item.normalBounds.top = itemRect.top;
                    item.normalBounds.bottom = itemRect.bottom;
                } else {
                    previous = (ButtonItem)items.get(i - 1);
                    // A higher row number with column 0 starts a new row at the left edge, below
                    // the previous cell plus double padding; anything else goes right of the
                    // previous cell on the same row.
                    if ((item.style.second > previous.style.second) &&
                            (item.style.third == 0)) {
                        item.normalBounds.left = itemRect.left + dxhint;
                        item.normalBounds.right = itemRect.right + dxhint;
                        item.normalBounds.top = previous.normalBounds.bottom + (verticalPadding * 2) + dy;
                        item.normalBounds.bottom = item.normalBounds.top + itemRect.height();
                    } else {
                        item.normalBounds.left = previous.normalBounds.right + (horizontalPadding * 2) + dy;
                        item.normalBounds.right = item.normalBounds.left + itemRect.width();
                        item.normalBounds.top = previous.normalBounds.top;
                        item.normalBounds.bottom = previous.normalBounds.bottom;
                    }
                }
                // The icon area is the cell inset by itemGap on three sides and stopping above the
                // label strip; fitInside then centres the icon within it into focusBounds.
                item.pressedBounds.left = item.normalBounds.left + itemGap;
                item.pressedBounds.right = item.normalBounds.right - itemGap;
                item.pressedBounds.top = item.normalBounds.top + itemGap;
                item.pressedBounds.bottom = item.normalBounds.bottom - labelHeight;
                fitInside(item.icon, item.pressedBounds, item.focusBounds);
                // Subtracting old minus new moves each edge by the cell's shift: old left 0 and
                // new left 50 adds 50.
                item.disabledBounds.left -= (scratchRect.left - item.normalBounds.left);
                item.disabledBounds.right -= (scratchRect.right - item.normalBounds.right);
                item.disabledBounds.bottom -= (scratchRect.bottom - item.normalBounds.bottom);
                // The label rectangle's height is reset to the template label strip height,
                // measured up from its moved bottom.
                item.disabledBounds.top = item.disabledBounds.bottom - labelRect.height();
                item.offset.x = item.disabledBounds.left;
                item.offset.y = item.disabledBounds.bottom;
                String label = item.label;
                Rect labelBounds = item.disabledBounds;
                String text;
                // Truncation runs only when the full label is at least as wide as its rectangle.
                // Each pass takes three fewer characters of the original label, then the last two
                // kept characters are replaced by "..". If each character measures 10 px and the
                // box is 60 px, a 10-character label tries 7 then 4 characters, and the tag
                // becomes the first two plus "..".
                if ((label != null) &&
                        (labelBounds != null) &&
                        (labelBounds.width() > 0) &&
                        (labelBounds.height() > 0) &&
                        (itemTextPaint != null) &&
                        !(itemTextPaint.measureText(label) < labelBounds.width())) {
                    // shorten the label until it fits, then end it with ".."
                    for (text = label;
                            (itemTextPaint.measureText(text) > labelBounds.width()) &&
                                    (text.length() - "..".length() > 0);
                            text = label.substring(0, text.length() - 1 - "..".length())) {
                    }
                    int cut = text.length() - "..".length();
                    if (cut > 0) {
                        text = text.substring(0, cut) + "..";
                    }
                } else {
                    text = label;
                }
                // The tag is what drawItem draws; the full label is kept in item.label.
                item.tag = text;
                // Starts the baseline at the label rectangle's left and bottom, then centres it
                // using the width of the full label.
                centerText(item.label, item.disabledBounds, itemTextPaint, item.offset);
            }
        }
    }

    /**
     * Returns the style triple of an item whose cell contains the point, or null when nothing is
     * hit. Grouped mode scans every group's items; flat mode scans the first itemCount items.
     */
    private IntTriple hitItem(int x, int y) {
        IntTriple result = null;
        if (grouped) {
            if (groups != null) {
                ListItemData group;
                for (int g = 0; g < groupCount; ++g) {
                    group = (ListItemData)groups.get(g);
                    if (group.items != null) {
                        for (int i = 0; i < group.items.size(); ++i) {
                            ButtonItem item = (ButtonItem)group.items.get(i);
                            if ((item.normalBounds != null) &&
                                    item.normalBounds.contains(x, y)) {
                                result = item.style;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            if (items != null) {
                ButtonItem item;
                for (int i = 0; i < itemCount; ++i) {
                    item = (ButtonItem)items.get(i);
                    if ((item.normalBounds != null) &&
                            item.normalBounds.contains(x, y)) {
                        result = item.style;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Splits the header strip into groupCount equal cells separated by horizontalPadding and fills
     * in each group's rectangles and title position. Only rectangles that are still null are
     * computed, so once set they persist across later layouts.
     */
    private void layoutGroups() {
        if ((groupRect != null) &&
                ((groupRect == null) || (groupRect.width() > 0) || (groupRect.height() > 0)) &&
                (groups != null) &&
                (groupCount > 0)) {
            // With a 400 px strip, padding 4 and 3 groups: (400 - 4) / 3 - 4 = 128, giving cells
            // at 4, 136 and 268 from the strip's left.
            int width = (groupRect.width() - horizontalPadding) / groupCount - horizontalPadding;
            for (int g = 0; g < groupCount; ++g) {
                ListItemData data = (ListItemData)groups.get(g);
                if (data.normalBounds == null) {
                    data.normalBounds = new Rect(groupRect);
                    data.normalBounds.left += horizontalPadding + ((horizontalPadding + width) * g);
                    data.normalBounds.right = data.normalBounds.left + width;
                }
                if (data.pressedBounds == null) {
                    data.pressedBounds = new Rect(data.normalBounds);
                    // pressedBounds holds the group icon fitted and centred inside its header
                    // cell.
                    fitInside(data.icon, data.normalBounds, data.pressedBounds);
                }
                if (data.focusBounds == null) {
                    data.focusBounds = new Rect(data.normalBounds);
                }
                // The title area is the header cell with labelHeight removed from its top; the
                // title baseline is centred within it.
                if (data.hitBounds == null) {
                    data.hitBounds = new Rect(data.normalBounds);
                    data.hitBounds.top += labelHeight;
                    data.offset = new Point(data.hitBounds.left, data.hitBounds.bottom);
                    centerText(data.title, data.hitBounds, groupTextPaint, data.offset);
                }
            }
        }
    }

    /**
     * Draws inside bounds only: background, flat-grid separators, then either the group headers
     * and their visible items or the flat items, with the selected item drawn over a highlight.
     */
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bounds != null) {
            c.clipRect(bounds);
            if (!backgroundHidden) {
                if ((backgroundBitmap != null) &&
                        !backgroundBitmap.isRecycled()) {
                    // fitBackground stretches the bitmap to bounds; otherwise it goes into
                    // backgroundRect, which onLayout computed to cover the menu without
                    // distortion.
                    if (fitBackground) {
                        c.drawBitmap(backgroundBitmap, null, bounds, bitmapPaint);
                    } else {
                        c.drawBitmap(backgroundBitmap, null, backgroundRect, bitmapPaint);
                    }
                } else if (backgroundPaint != null) {
                    c.drawRect(bounds, backgroundPaint);
                }
            }
            // Separator strips are drawn only in flat mode and need a tile bitmap or a paint.
            if (gridVisible &&
                    !grouped &&
                    (rows > 0) &&
                    (columns > 0) &&
                    ((gridTile != null) ||
                            (gridPaint != null))) {
                int top = 0;
                if (grouped && (groupRect != null) && (groupRect.height() > 0)) {
                    top += groupRect.height();
                }
                int boundsWidth = bounds.width();
                int boundsHeight = bounds.height();
                // A 400 px wide menu with 4 columns puts vertical strips itemGap wide at left +
                // 100, 200 and 300; rows - 1 horizontal strips follow the same way.
                int itemWidth = boundsWidth / columns;
                int itemHeight = boundsHeight / rows;
                scratchRect.left = bounds.left;
                scratchRect.right = scratchRect.left + itemGap;
                scratchRect.top = bounds.top;
                scratchRect.bottom = bounds.bottom;
                for (int i = 0; i < (columns - 1); ++i) {
                    scratchRect.left += itemWidth;
                    scratchRect.right += itemWidth;
                    if ((gridTile != null) && !gridTile.isRecycled()) {
                        c.drawBitmap(gridTile, null, scratchRect, bitmapPaint);
                    } else if (gridPaint != null) {
                        c.drawRect(scratchRect, gridPaint);
                    }
                }
                scratchRect.left = bounds.left;
                scratchRect.right = bounds.right;
                scratchRect.top = bounds.top;
                scratchRect.bottom = scratchRect.top + itemGap;
                for (int i = 0; i < (rows - 1); ++i) {
                    scratchRect.top += itemHeight;
                    scratchRect.bottom += itemHeight;
                    if ((gridTile != null) && !gridTile.isRecycled()) {
                        c.drawBitmap(gridTile, null, scratchRect, bitmapPaint);
                    } else if (gridPaint != null) {
                        c.drawRect(scratchRect, gridPaint);
                    }
                }
            }
            if (grouped) {
                for (int i = 0; i < groupCount; ++i) {
                    ListItemData group = (ListItemData)groups.get(i);
                    // A group and its items are drawn only when the group's header cell lies fully
                    // between the menu's left and right edges.
                    if ((group.normalBounds != null) &&
                            (group.normalBounds.left >= bounds.left) &&
                            (group.normalBounds.right <= bounds.right)) {
                        if (i == currentGroup) {
                            drawGroup(c, group, true);
                        } else {
                            drawGroup(c, group, false);
                        }
                        if ((group.items != null) &&
                                (group.items.size() > 0)) {
                            for (int j = 0; j < group.items.size(); ++j) {
                                ButtonItem item = (ButtonItem)group.items.get(j);
                                // Items wholly left of the menu are skipped; the loop stops at the
                                // first item whose left edge is at or past the right edge, so
                                // later items in the list are not drawn in this pass.
                                if (item.normalBounds.right > bounds.left) {
                                    if (item.normalBounds.left < bounds.right) {
                                        // The highlight needs the touch still down on an item, the
                                        // group to be the current page and the item position to
                                        // match.
                                        if (itemSelected &&
                                                (i == currentGroup) &&
                                                (j == selectedItemIndex)) {
                                            if ((selectedItemBitmap != null) &&
                                                    !selectedItemBitmap.isRecycled()) {
                                                c.drawBitmap(selectedItemBitmap, null, item.normalBounds, bitmapPaint);
                                            } else if (selectedItemPaint != null) {
                                                c.drawRect(item.normalBounds, selectedItemPaint);
                                            }
                                            drawItem(c, item, true);
                                        } else {
                                            drawItem(c, item, false);
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Flat mode uses the same visibility test and highlight rule over the first
                // itemCount items.
                for (int i = 0; i < itemCount; ++i) {
                    ButtonItem item = (ButtonItem)items.get(i);
                    if (item.normalBounds.right > bounds.left) {
                        if (item.normalBounds.left < bounds.right) {
                            if (itemSelected &&
                                    (i == selectedItemIndex)) {
                                if ((selectedItemBitmap != null) &&
                                        !selectedItemBitmap.isRecycled()) {
                                    c.drawBitmap(selectedItemBitmap, null, item.normalBounds, bitmapPaint);
                                } else if (selectedItemPaint != null) {
                                    c.drawRect(item.normalBounds, selectedItemPaint);
                                }
                                drawItem(c, item, true);
                            } else {
                                drawItem(c, item, false);
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sizes the view to the window's visible frame, fits the background, and on a changed layout
     * computes the menu rectangle, the template cell and all header and item positions.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (windowRect != null) {
            // Both rectangles start as the window's visible frame; backgroundRect is then
            // overwritten when a background bitmap can be fitted.
            getWindowVisibleDisplayFrame(windowRect);
            getWindowVisibleDisplayFrame(backgroundRect);
            // Needs non-empty bounds, which are only computed further down, so the background is
            // fitted from the second layout onwards.
            if ((backgroundBitmap != null) &&
                    (bounds.width() > 0) &&
                    (bounds.height() > 0)) {
                int bitmapWidth = backgroundBitmap.getWidth();
                int bitmapHeight = backgroundBitmap.getHeight();
                float ydx = (float)bitmapWidth / (float)bitmapHeight;
                float xdy = (float)bitmapHeight / (float)bitmapWidth;
                // Scales the bitmap to cover bounds: for 800x600 into 400x400, width 400 gives
                // height 300, too short, so height becomes 400 and width 533.
                if (bitmapWidth != bounds.width()) {
                    bitmapWidth = bounds.width();
                    bitmapHeight = (int)(bitmapWidth * xdy);
                    if (bitmapHeight < bounds.height()) {
                        bitmapHeight = bounds.height();
                        bitmapWidth = (int)(bitmapHeight * ydx);
                    }
                } else if (bitmapHeight != bounds.height()) {
                    bitmapHeight = bounds.height();
                    bitmapWidth = (int)(bitmapHeight * ydx);
                    if (bitmapWidth < bounds.width()) {
                        bitmapWidth = bounds.width();
                        bitmapHeight = (int)(bitmapWidth * xdy);
                    }
                }
                // Centred relative to the view origin: the 533 px example gives left -66 and top
                // 0.
                backgroundRect.left = (bounds.width() - bitmapWidth) / 2;
                backgroundRect.top = (bounds.height() - bitmapHeight) / 2;
                backgroundRect.right = backgroundRect.left + bitmapWidth;
                backgroundRect.bottom = backgroundRect.top + bitmapHeight;
                invalidate();
            }
            // The view resizes itself to the visible frame's width and full height, with its top
            // at 0.
            layout(windowRect.left,
                    0,
                    windowRect.right,
                    windowRect.bottom - windowRect.top
            );
            // Converts windowRect into this view's own coordinates for the bounds calculation
            // below.
            getLocalVisibleRect(windowRect);
        }
        // The view ends up invisible after this layout pass, whether or not anything changed.
        hide();
        if (changed) {
            if (!densityScaled) {
                // int times float assignments truncate: at density 1.5, labelHeight 20 becomes 30,
                // maxItemWidth 80 becomes 120 and padding 2 becomes 3.
                headerHeight *= metrics.density;
                verticalPadding *= metrics.density;
                horizontalPadding *= metrics.density;
                labelHeight *= metrics.density;
                maxItemWidth *= metrics.density;
                grayTextPaint.setTextSize(grayTextPaint.getTextSize() * metrics.density);
                whiteTextPaint.setTextSize(whiteTextPaint.getTextSize() * metrics.density);
                densityScaled = true;
            }
            if ((rows > 0) && (columns > 0)) {
                int groupHeight = 0;
                int itemGapValue = 0;
                // The header height is reserved above the grid only in grouped mode, using
                // groupRect's height once it exists.
                if (grouped) {
                    groupHeight = headerHeight;
                    if (groupRect != null) {
                        groupHeight = groupRect.height();
                    }
                }
                if (gridVisible && (grouped == false)) {
                    itemGapValue = itemGap;
                }
                // These insets and margins only narrow the width used for the first item size;
                // bounds.left and right are recomputed below from the final menu width.
                bounds.left = windowRect.left;
                bounds.right = windowRect.right;
                if (centered) {
                    bounds.left += sideInset;
                } else if (rightAligned) {
                    bounds.right -= sideInset;
                }
                if (topAligned || bottomAligned) {
                    bounds.left += margin;
                    bounds.right -= margin;
                }
                int newItemWidth = 0;
                int newItemHeight = 0;
                // First sizing, at density 1.5 on an 800 px window with 4 columns and gap 4: (800
                // - 12) / 4 - 6 = 191, capped to 120, height 90 from the 4:3 ratio.
                if (!laidOut) {
                    newItemWidth = ((bounds.width() - ((columns - 1) * itemGapValue)) / columns) - (horizontalPadding * 2);
                    if (newItemWidth > maxItemWidth) {
                        newItemWidth = maxItemWidth;
                    }
                    newItemHeight = (newItemWidth * 3) / 4;
                } else {
                    newItemWidth = itemRect.width();
                    newItemHeight = itemRect.height();
                }
                // With the numbers above, width = (6 + 120 + 4) * 4 - 4 = 516 and height = (6 + 90
                // + 4) * 2 - 4 = 196 in flat mode; the trailing gap is not counted.
                int newWidth = ((horizontalPadding * 2 + newItemWidth + itemGapValue) * columns) - itemGapValue;
                int newHeight = ((verticalPadding * 2 + newItemHeight + itemGapValue) * rows) + groupHeight - itemGapValue;
                // Horizontally the menu is centred in the window: (800 - 516) / 2 puts it 142 px
                // from the left.
                bounds.left = windowRect.left + ((windowRect.width() - newWidth) / 2);
                bounds.right = bounds.left + newWidth;
                if (topAligned) {
                    bounds.top = windowRect.top + margin;
                    bounds.bottom = bounds.top + newHeight;
                } else if (bottomAligned) {
                    // Bottom alignment measures from the window's height, lifted by sideInset.
                    bounds.bottom = (windowRect.bottom - windowRect.top) - sideInset;
                    bounds.top = bounds.bottom - newHeight;
                }
                // Centered or right alignment recentres vertically and trims margin from top and
                // bottom, overriding any top or bottom placement chosen above.
                if (centered || rightAligned) {
                    bounds.top = windowRect.top + ((windowRect.height() - newHeight) / 2);
                    bounds.bottom = bounds.top + newHeight;
                    bounds.top += margin;
                    bounds.bottom -= margin;
                }
                // The template cell sits one padding inside the menu's top-left corner, below the
                // group header strip.
                itemRect.left = bounds.left + horizontalPadding;
                itemRect.right = itemRect.left + newItemWidth;
                itemRect.top = bounds.top + groupHeight + verticalPadding;
                itemRect.bottom = itemRect.top + newItemHeight;
                laidOut = true;
                if (grouped) {
                    if (groupRect == null) {
                        // Created on the first grouped layout spanning the menu width and header
                        // height.
                        groupRect = new Rect(bounds.left, bounds.top, bounds.right, bounds.top + groupHeight);
                    } else {
                        groupRect.left = bounds.left;
                        groupRect.top = bounds.top;
                        groupRect.right = bounds.right;
                        groupRect.left = bounds.top + groupHeight;
                    }
                }
                if (thumbRect == null) {
                    thumbRect = new Rect(itemRect);
                } else {
                    thumbRect.left = itemRect.left;
                    thumbRect.top = itemRect.top;
                    thumbRect.right = itemRect.right;
                    thumbRect.bottom = itemRect.bottom;
                }
                // The icon part of the template cell stops labelHeight above its bottom.
                thumbRect.bottom -= labelHeight;
                if (labelRect == null) {
                    labelRect = new Rect(itemRect);
                } else {
                    labelRect.left = itemRect.left;
                    labelRect.top = itemRect.top;
                    labelRect.right = itemRect.right;
                    labelRect.bottom = itemRect.bottom;
                }
                // The label strip is the bottom labelHeight pixels of the template cell.
                labelRect.top = itemRect.bottom - labelHeight;
                // Headers are placed before items; each group's items are laid out from the same
                // template cell, offset by their own page.
                if (grouped) {
                    layoutGroups();
                    for (int i = 0; i < groupCount; ++i) {
                        ListItemData group = (ListItemData)groups.get(i);
                        layoutItems(group.items);
                    }
                } else {
                    layoutItems(items);
                }
                itemWidth = itemRect.width();
            }
        }
    }

    /**
     * Empty override: paging moves item rectangles through scrollBy instead of scrolling the view.
     */
    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    }

    /**
     * Tracks one gesture from ACTION_DOWN to ACTION_UP, choosing between dismissing, switching
     * group by header, dragging pages and tapping an item.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bounds != null) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    itemPressed = false;
                    dragOffset = 0;
                    if (touchPoint == null) {
                        touchPoint = new Point((int)event.getX(), (int)event.getY());
                    } else {
                        touchPoint.x = (int)event.getX();
                        touchPoint.y = (int)event.getY();
                    }
                    // A gesture starting outside the menu is remembered so ACTION_UP can hide it
                    // and moves are ignored.
                    if (!bounds.contains(touchPoint.x, touchPoint.y)) {
                        touchOutside = true;
                    } else {
                        // Headers are tested first; only a touch missing every header is tested
                        // against items and becomes the drag reference point.
                        pressedIndex = hitGroup(touchPoint.x, touchPoint.y);
                        if ((pressedIndex < 0) ||
                                (pressedIndex >= groupCount)) {
                            IntTriple hit = hitItem(touchPoint.x, touchPoint.y);
                            if (hit != null) {
                                itemSelected = true;
                                // Row 1, column 2 with 4 columns gives index 6, which matches the
                                // list position when items are stored row by row in full rows.
                                selectedItemIndex = (hit.second * columns) + hit.third;
                                invalidate();
                            }
                            if (downPoint == null) {
                                downPoint = new Point();
                            }
                            downPoint.x = touchPoint.x;
                            downPoint.y = touchPoint.y;
                        } else {
                            itemPressed = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only a gesture that started on an item area inside the menu can drag, and
                    // only with more than one group; downPoint was set on that ACTION_DOWN.
                    if (!itemPressed &&
                            !touchOutside) {
                        if (grouped &&
                                (groupCount > 1)) {
                            if (movePoint == null) {
                                movePoint = new Point();
                            }
                            movePoint.x = (int)event.getX();
                            movePoint.y = (int)event.getY();
                            int dx = movePoint.x - downPoint.x;
                            // No dragging left past the last group or right past the first; the
                            // event is still consumed.
                            if (((currentGroup == groupCount - 1) && (dx < 0)) ||
                                    ((currentGroup == 0) && (dx > 0))) {
                                return true;
                            }
                            // With itemWidth 120, smaller moves do nothing and keep the reference
                            // point; once the finger is 120 px from it, the pages jump by the full
                            // distance and every later move follows directly.
                            if (dragging || (dx <= -itemWidth) || (dx >= itemWidth)) {
                                dragging = true;
                                dragOffset += dx;
                                scrollBy(dx);
                                invalidate();
                                downPoint.x = movePoint.x;
                                downPoint.y = movePoint.y;
                            }
                            return true;
                        }
                    }
                    break;
                // Changes no state; dragging, itemPressed and dragOffset are reset by the next
                // ACTION_DOWN.
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    // A gesture that started outside the menu just dismisses it on release.
                    if (touchOutside) {
                        touchOutside = false;
                        hide();
                    } else {
                        boolean refresh = false;
                        if (itemSelected) {
                            refresh = true;
                            itemSelected = false;
                        }
                        if (itemPressed) {
                            // Switching groups needs the release to land on the same header that
                            // was pressed.
                            int lastPressed = hitGroup((int)event.getX(), (int)event.getY());
                            if (lastPressed == pressedIndex) {
                                refresh = true;
                                // From group 0 to group 2 with a 400 px menu, delta is -2 and the
                                // pages shift 800 px left.
                                int delta = currentGroup - lastPressed;
                                int dx = bounds.width() * delta;
                                scrollBy(dx);
                                currentGroup = lastPressed;
                            }
                        } else if (grouped &&
                                (groupCount > 1) &&
                                dragging) {
                            // A drag past a quarter of the menu width snaps to the neighbouring
                            // page: width 400, dragOffset -150 exceeds 100, so the pages move
                            // another -250 to total -400 and currentGroup rises by one.
                            refresh = true;
                            int absDx = Math.abs(dragOffset);
                            if (absDx > (bounds.width() / 4)) {
                                if (dragOffset > 0) {
                                    --currentGroup;
                                    scrollBy(bounds.width() - absDx);
                                } else {
                                    ++currentGroup;
                                    scrollBy(-(bounds.width() - absDx));
                                }
                            } else {
                                // A short drag moves the pages back to where they started.
                                scrollBy(-dragOffset);
                            }
                        } else if (dragging) {
                            // A drag outside the grouped paging case returns false, reporting the
                            // event as unhandled.
                            return false;
                        } else {
                            // Style triples at the down and release points are compared by
                            // reference, so a tap counts only when both points hit items holding
                            // the same IntTriple instance.
                            IntTriple pressedStyle = hitItem(touchPoint.x, touchPoint.y);
                            IntTriple releasedStyle = hitItem((int)event.getX(), (int)event.getY());
                            if ((pressedStyle != null) &&
                                    (releasedStyle != null) &&
                                    (pressedStyle == releasedStyle)) {
                                // The menu hides before the listener is told; onTrigger gets no
                                // arguments, and the event is then reported as unhandled.
                                hide();
                                if (listener != null) {
                                    ButtonItem item = null;
                                    if (grouped) {
                                        item = (ButtonItem)((ListItemData)groups.get(currentGroup)).items.get(selectedItemIndex);
                                    } else {
                                        item = (ButtonItem)items.get(selectedItemIndex);
                                    }
                                    listener.onTrigger();
                                    return false;
                                }
                            }
                        }
                        // Redraws when the highlight was cleared or the pages moved.
                        if (refresh) {
                            invalidate();
                        }
                    }
                    break;
                // Other actions go to the View's default handling.
                default:
                    return super.onTouchEvent(event);
            }
            return true;
        }
        // With no bounds, every event is still consumed.
        return true;
    }
}
