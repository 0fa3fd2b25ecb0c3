/*
 * Draws a pop-up list of text rows on a View that covers the visible window frame, and reports the
 * index of a tapped row to an IndexCallback. Rows are added with addItem and stacked from a
 * template row rect. onLayout and showAt place the menu box (anchored or centered, then pushed
 * inside the parent) and re-stack the rows from its top. onDraw clips to that box and draws the
 * background, dividers, highlight, text and scroll arrows. onTouchEvent shares the pressed,
 * scrolling and cancelled flags with onDraw: a drag past the threshold shifts every row, a release
 * clamps them back, and a tap that starts and ends on the same row fires the callback and hides
 * the view.
 */
package com.vellatro.mediaplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * @ClassName MPPopUpMenu
 * @Description PopUp menu of MP
 */
public class MPPopUpMenu extends View {
    /**
     * Vertical move in pixels before a drag becomes a scroll. positionMenu resets it to one row's
     * height, so with the default 40-unit row at density 2.0 the finger must move 80 pixels.
     */
    private int dragThreshold = 30;
    private DisplayMetrics displayMetrics;
    private Paint basePaint;
    private Paint selectedPaint;
    private Paint dividerPaint;
    private Paint backgroundPaint;
    private Paint bitmapPaint;
    private Paint textPaint;
    private Paint darkTextPaint;
    private Paint disabledTextPaint;
    private Bitmap backgroundBitmap;
    private Bitmap selectedBitmap;
    private Bitmap dividerBitmap;
    /**
     * Area the menu must fit inside. onLayout fills it from the window's visible frame and then
     * from this view's own visible rect.
     */
    private Rect parentBounds;
    /**
     * Box of the visible menu: the rows plus padding at top and bottom plus one divider height.
     * Drawing is clipped to it.
     */
    private Rect menuBounds;
    /**
     * Template for one row. Its width and height size every row, and positionMenu moves its top to
     * the menu's top so that layoutItem stacks rows from there.
     */
    private Rect itemBounds;
    /**
     * Starting text rect for rows created by addItem. layoutItem later sets each row's text rect
     * equal to its row rect.
     */
    private Rect itemTextBounds;
    private Rect dividerBounds;
    private Point downPoint;
    private Point lastPoint;
    private Point movePoint;
    /**
     * Triangle corners reused by every arrow draw, so onDraw allocates no points.
     */
    private Point arrowTip;
    private Point arrowLeft;
    private Point arrowRight;
    private int dividerHeight;
    private int anchorX;
    private int anchorY;
    private int padding;
    private int maxVisibleItems;
    /**
     * Row hit by the last ACTION_DOWN, or -1 when it hit none.
     */
    private int selectedIndex;
    private int arrowSize = 10;
    /**
     * Holds PopUpMenuItem rows in top-to-bottom screen order. clampScroll and onDraw rely on that
     * order.
     */
    private ArrayList items;
    private IndexCallback listener;
    /**
     * Becomes true after the density scaling in onLayout, so later layout passes do not scale
     * sizes again.
     */
    private boolean laidOut;
    private boolean pressed;
    /**
     * Set when a touch goes down outside menuBounds. Moves are then ignored, and the release hides
     * the menu.
     */
    private boolean cancelled;
    /**
     * Stays true from the first drag past the threshold until ACTION_UP, so later moves scroll by
     * any amount.
     */
    private boolean scrolling;

    public MPPopUpMenu(Context context) {
        super(context);
        displayMetrics = context.getResources().getDisplayMetrics();
        initDefaults();
    }

    public MPPopUpMenu(Context context, AttributeSet attr) {
        super(context, attr);
        displayMetrics = context.getResources().getDisplayMetrics();
        initDefaults();
    }

    /**
     * Returns the first row whose bounds strictly contain the point, else -1. Edges are excluded,
     * so a point exactly on the line between two rows matches neither.
     */
    private int findItemIndex(float x, float y) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Rect bounds = ((PopUpMenuItem) items.get(i)).bounds;
                if (bounds != null && x > (float) bounds.left && x < (float) bounds.right && y > (float) bounds.top && y < (float) bounds.bottom) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * After a drag, shifts the rows back into range. Example with content top 100 and bottom 340:
     * a first row at 130 shifts by -30. A first row at 60 with the last row ending at 300 shifts
     * by +40. If that pushes the first row below 100 because the list is short, a second shift
     * pins it to the top.
     */
    private void clampScroll() {
        if (items.size() > 0) {
            int top = menuBounds.top + padding;
            int bottom = menuBounds.bottom - padding - dividerHeight;
            PopUpMenuItem firstItem = (PopUpMenuItem) items.get(0);
            PopUpMenuItem lastItem = (PopUpMenuItem) items.get(items.size() - 1);
            if (firstItem.bounds.top > top) {
                shiftItems(top - firstItem.bounds.top);
            } else if (firstItem.bounds.top < top && lastItem.bounds.bottom < bottom) {
                shiftItems(bottom - lastItem.bounds.bottom);
                if (firstItem.bounds.top > top) {
                    shiftItems(top - firstItem.bounds.top);
                }
            } else {
                // The rows are already in range, so there is nothing to redraw.
                return;
            }
            postInvalidate();
        }
    }

    /**
     * Only when the measured width reaches the bounds' width, characters are cut from the end
     * until the text fits or is empty. No ellipsis is added. Null text, null paint or empty bounds
     * return the text unchanged.
     */
    private static String truncateText(String text, Rect bounds, Paint paint) {
        String summary = text;
        if (text != null && bounds != null && bounds.width() > 0 && bounds.height() > 0 && paint != null && (int) paint.measureText(text) >= bounds.width()) {
            String summary2;
            // Drop trailing characters until the text fits into the bounds
            for (summary2 = text; paint.measureText(summary2) > (float) bounds.width() && summary2.length() > 0; summary2 = text.substring(0, summary2.length() - 1)) {
            }
            summary = summary2;
        }
        return summary;
    }

    /**
     * Moves every row's rect, its text rect and its text baseline vertically by deltaY. A positive
     * value moves rows down. Horizontal positions never change.
     */
    private void shiftItems(int deltaY) {
        if (items.size() > 0 && items.size() > 0) {
            int endIndex = items.size() - 1;
            if (endIndex >= 0 && endIndex < items.size()) {
                for (int index = 0; index <= endIndex; index++) {
                    PopUpMenuItem item = (PopUpMenuItem) items.get(index);
                    if (item != null) {
                        int deltaX = 0;
                        offsetRectTop(item.bounds, deltaY);
                        offsetRectTop(item.iconBounds, deltaY);
                        if (item.offset != null) {
                            item.offset.x += deltaX;
                            item.offset.y += deltaY;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shifts a rect vertically only; a null rect is ignored.
     */
    private static void offsetRectTop(Rect bounds, int deltaY) {
        if (bounds != null) {
            bounds.left += 0;
            bounds.right += 0;
            bounds.top += deltaY;
            bounds.bottom += deltaY;
        }
    }

    /**
     * Visible content height: row height times the row count, capped at maxVisibleItems, plus
     * padding on both sides. The divider is not counted. With 80-pixel rows and padding 10: 3 rows
     * give 260, and 12 rows give 8*80+20=660. Returns 0 when there are no rows.
     */
    public final int getContentHeight() {
        if (itemBounds == null || items.size() <= 0) {
            return 0;
        }
        int height = itemBounds.height();
        if (items.size() > maxVisibleItems) {
            height *= maxVisibleItems;
        } else if (items.size() > 1) {
            height *= items.size();
        }
        return height + (padding * 2);
    }

    private void positionMenu() {
        int width;
        int height;
        if (items.size() > 0 && itemBounds != null && (itemBounds == null || itemBounds.width() > 0 || itemBounds.height() > 0)) {
            width = itemBounds.width();
            height = itemBounds.height();
            if (items.size() > maxVisibleItems) {
                height *= maxVisibleItems;
            } else if (items.size() > 1) {
                height *= items.size();
            }
            // The box height adds padding on both sides and one divider to the visible rows.
            // Example: 3 rows of 80, padding 10 and divider 1 give 261.
            int height2 = height + (padding * 2) + dividerHeight;
            // An anchor of 0 or less centers the box on that axis within the parent.
            if (anchorX > 0) {
                menuBounds.left = anchorX;
            } else {
                menuBounds.left = (parentBounds.width() - width) / 2;
            }
            menuBounds.right = menuBounds.left + width;
            if (anchorY > 0) {
                menuBounds.top = anchorY;
            } else {
                menuBounds.top = (parentBounds.height() - height2) / 2;
            }
            menuBounds.bottom = menuBounds.top + height2;
            // On bottom overflow the box sits flush with the parent bottom. If its top then
            // reaches the parent top, the top moves to the padding and the box becomes shorter
            // than its content.
            if (menuBounds.bottom > parentBounds.bottom) {
                menuBounds.bottom = parentBounds.bottom;
                menuBounds.top = menuBounds.bottom - height2;
                if (menuBounds.top <= parentBounds.top) {
                    menuBounds.top = parentBounds.top + padding;
                }
            }
            // Right overflow pulls the box in to one padding inside the parent's right edge,
            // keeping its width where the parent allows.
            if (menuBounds.right > parentBounds.right) {
                menuBounds.right = parentBounds.right - padding;
                menuBounds.left = menuBounds.right - width;
                if (menuBounds.left <= parentBounds.left) {
                    menuBounds.left = parentBounds.left + padding;
                }
            }
            if (menuBounds.left < parentBounds.left) {
                menuBounds.left = parentBounds.left + padding;
                menuBounds.right = menuBounds.left + width;
                if (menuBounds.right >= parentBounds.right) {
                    menuBounds.right = parentBounds.right - padding;
                }
            }
            if (menuBounds.top < parentBounds.top) {
                menuBounds.top = parentBounds.top;
                menuBounds.bottom = menuBounds.top + height2;
                if (menuBounds.bottom >= parentBounds.bottom) {
                    menuBounds.bottom = parentBounds.bottom - padding;
                }
            }
            // The template row takes the menu's width and its top-left corner, so layoutItems
            // stacks from the menu top. The drag threshold becomes one row's height.
            itemBounds.left = menuBounds.left;
            itemBounds.right = menuBounds.right;
            int height3 = itemBounds.height();
            itemBounds.top = menuBounds.top;
            itemBounds.bottom = itemBounds.top + height3;
            dragThreshold = height3;
        }
    }

    /**
     * Re-stacks every row from the template: the first at itemBounds.top, and each next one from
     * the previous row's bottom. Any scroll offset is discarded.
     */
    private void layoutItems() {
        if (items.size() > 0 && itemBounds != null && (itemBounds == null || itemBounds.width() > 0 || itemBounds.height() > 0)) {
            PopUpMenuItem last = null;
            for (int i = 0; i < items.size(); i++) {
                PopUpMenuItem item = (PopUpMenuItem) items.get(i);
                if (i == 0) {
                    layoutItem(item, null);
                } else {
                    last = (PopUpMenuItem) items.get(i - 1);
                    layoutItem(item, last);
                }
            }
        }
    }

    private void layoutItem(PopUpMenuItem item, PopUpMenuItem last) {
        if (item != null) {
            // A row starts where the previous row ends, so rows touch with no gap.
            int top = last != null ? last.bounds.bottom : itemBounds.top;
            item.bounds.left = itemBounds.left;
            item.bounds.right = itemBounds.right;
            item.bounds.top = top;
            item.bounds.bottom = top + itemBounds.height();
            // The text area equals the whole row here.
            item.iconBounds.left = item.bounds.left;
            item.iconBounds.right = item.bounds.right;
            item.iconBounds.top = item.bounds.top;
            item.iconBounds.bottom = item.bounds.bottom;
            // The default baseline is the row's bottom-left. It is replaced below when the title
            // is not null.
            item.offset.x = item.iconBounds.left;
            item.offset.y = item.iconBounds.bottom;
            item.summary = truncateText(item.title, item.iconBounds, textPaint);
            String text = item.title;
            Rect bounds = item.iconBounds;
            Paint paint = textPaint;
            Point offset = item.offset;
            if (!(text == null || bounds == null || paint == null || offset == null)) {
                // Center the text horizontally and vertically inside the item
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // Text height runs from ascent to descent, rounded up.
                int height = (int) Math.ceil((double) (fontMetrics.descent - fontMetrics.ascent));
                int width = (int) paint.measureText(text);
                // Text narrower than the row is centered. Wider text keeps its left start. An odd
                // leftover adds one density step: a row of 160 with text of 101 leaves 59, so x =
                // left+29, plus 2 at density 2.0 gives left+31.
                if (width < bounds.width()) {
                    int diff = bounds.width() - width;
                    offset.x = bounds.left + (diff / 2);
                    if (diff % 2 > 0) {
                        offset.x = (int) (((float) offset.x) + displayMetrics.density);
                    }
                }
                // The baseline sits half the free height above the row bottom. A row of 80 with
                // text of 30 puts it at bottom-25.
                if (height >= 2) {
                    offset.y = bounds.bottom - ((bounds.height() - height) / 2);
                } else {
                    offset.y = bounds.bottom;
                }
            }
        }
    }

    /**
     * The anchor gives the menu's top-left in view coordinates. Re-laying out the rows discards
     * scrolling. Each onLayout pass ends with GONE, so a layout after this call hides the menu
     * again.
     */
    public final void showAt(int anchorX2, int anchorY2) {
        anchorX = anchorX2;
        anchorY = anchorY2;
        positionMenu();
        layoutItems();
        setVisibility(View.VISIBLE);
    }

    public final void setOnItemClickListener(IndexCallback l) {
        listener = l;
    }

    /**
     * A null title is ignored. The new row copies the template rects and moves them down by the
     * previous row's bottom: with a template of 0..80 and a previous row ending at 80, the new row
     * spans 80..160. layoutItems recomputes these positions on the next layout or showAt.
     */
    public final void addItem(String title) {
        if (title != null) {
            PopUpMenuItem last = null;
            if (items.size() > 0) {
                last = (PopUpMenuItem) items.get(items.size() - 1);
            }
            PopUpMenuItem item = new PopUpMenuItem(this);
            item.title = title;
            item.bounds = new Rect(itemBounds);
            // A row is enabled: onDraw draws it and a tap on it reaches the listener.
            item.changed = true;
            if (items.size() > 0) {
                item.bounds.top += last.bounds.bottom;
                item.bounds.bottom += last.bounds.bottom;
            }
            item.iconBounds = new Rect(itemTextBounds);
            if (items.size() > 0) {
                item.iconBounds.top += last.bounds.bottom;
                item.iconBounds.bottom += last.bounds.bottom;
            }
            if (item.iconBounds != null) {
                item.summary = truncateText(item.title, item.iconBounds, textPaint);
                item.offset = new Point(item.iconBounds.left, item.iconBounds.bottom);
            }
            // Appends at the end, keeping screen order.
            items.add(items.size(), item);
        }
    }

    /**
     * Returns -1 only when no list exists.
     */
    public final int getItemCount() {
        return items != null ? items.size() : -1;
    }

    /**
     * Uses INVISIBLE, whereas the touch paths hide the menu with GONE.
     */
    public final void hide() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks only this view's own visibility, not its ancestors or attachment as View.isShown
     * does.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int showTopArrow = 0;
        int showBottomArrow = 0;
        if (menuBounds != null) {
            // Clipping cuts off rows scrolled past the box edges.
            canvas.clipRect(menuBounds);
            // The bitmap background is used only while it exists and is not recycled; otherwise a
            // plain rect is filled.
            if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                if (backgroundPaint != null) {
                    canvas.drawRect(menuBounds, backgroundPaint);
                }
            } else {
                canvas.drawBitmap(backgroundBitmap, null, menuBounds, bitmapPaint);
            }
            for (int i = 0; i < items.size(); i++) {
                PopUpMenuItem item = (PopUpMenuItem) items.get(i);
                // A row counts as hidden above when its bottom is less than a third of a row below
                // the box top: with 80-pixel rows, bottom < top+26.
                if (item.bounds.bottom < menuBounds.top + (itemBounds.height() / 3)) {
                    showTopArrow = 1;
                }
                if (item.bounds.top > menuBounds.bottom - (itemBounds.height() / 3)) {
                    showBottomArrow = 1;
                }
                // Rows fully above the box are skipped. The first row starting at or below the box
                // bottom ends the loop, but only after the arrow checks above have already flagged
                // it.
                if (item.bounds.bottom > menuBounds.top) {
                    if (item.bounds.top >= menuBounds.bottom) {
                        break;
                    }
                    // Each row gets a divider strip of dividerHeight directly under it.
                    dividerBounds.left = item.bounds.left;
                    dividerBounds.right = item.bounds.right;
                    dividerBounds.top = item.bounds.bottom;
                    dividerBounds.bottom = item.bounds.bottom + dividerHeight;
                    // The divider of a pressed row is drawn one divider height lower.
                    if (pressed && i == selectedIndex) {
                        dividerBounds.top += dividerHeight;
                        dividerBounds.bottom += dividerHeight;
                    }
                    if (dividerBitmap != null) {
                        canvas.drawBitmap(dividerBitmap, null, dividerBounds, bitmapPaint);
                    } else if (dividerPaint != null) {
                        canvas.drawRect(dividerBounds, dividerPaint);
                    }
                    // The highlight and dark text are drawn only for a pressed row that is
                    // enabled.
                    if (pressed && i == selectedIndex && item.changed) {
                        if (selectedBitmap != null) {
                            canvas.drawBitmap(selectedBitmap, null, item.bounds, bitmapPaint);
                        } else if (selectedPaint != null) {
                            canvas.drawRect(item.bounds, selectedPaint);
                        }

                        if (item.offset != null && item.summary != null) {
                            if (item.changed) {
                                canvas.drawText(item.summary, (float) item.offset.x, (float) item.offset.y, darkTextPaint);
                            } else {
                                canvas.drawText(item.summary, (float) item.offset.x, (float) item.offset.y, disabledTextPaint);
                            }
                        }
                    } else if (!(item.offset == null || item.summary == null)) {
                        if (item.changed) {
                            canvas.drawText(item.summary, (float) item.offset.x, (float) item.offset.y, textPaint);
                        } else {
                            canvas.drawText(item.summary, (float) item.offset.x, (float) item.offset.y, disabledTextPaint);
                        }
                    }
                }
            }
            // The top arrow points up from the box's top center, with its base arrowSize pixels
            // lower. The bottom arrow mirrors it.
            if (showTopArrow != 0) {
                arrowTip.x = menuBounds.centerX();
                arrowTip.y = menuBounds.top;
                arrowLeft.x = arrowTip.x - this.arrowSize;
                arrowLeft.y = arrowTip.y + this.arrowSize;
                arrowRight.x = arrowTip.x + this.arrowSize;
                arrowRight.y = arrowTip.y + this.arrowSize;
                drawTriangle(canvas, arrowTip, arrowLeft, arrowRight, textPaint);
            }
            if (showBottomArrow != 0) {
                arrowTip.x = menuBounds.centerX();
                arrowTip.y = menuBounds.bottom;
                arrowLeft.x = arrowTip.x - this.arrowSize;
                arrowLeft.y = arrowTip.y - this.arrowSize;
                arrowRight.x = arrowTip.x + this.arrowSize;
                arrowRight.y = arrowTip.y - this.arrowSize;
                drawTriangle(canvas, arrowTip, arrowLeft, arrowRight, textPaint);
            }
        }
    }

    /**
     * Sets the given paint to FILL and leaves it that way, so it also changes textPaint, which
     * onDraw passes in.
     */
    private static void drawTriangle(Canvas canvas, Point a, Point b, Point c, Paint paint) {
        if (!(paint == null || a == null || b == null || c == null)) {
            paint.setStyle(Paint.Style.FILL);
            Path path = new Path();
            path.moveTo((float) a.x, (float) a.y);
            path.lineTo((float) b.x, (float) b.y);
            path.lineTo((float) c.x, (float) c.y);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Builds the paints and rects at unscaled sizes; onLayout scales them by density once. The
     * final selectedIndex is -1.
     */
    private void initDefaults() {
        if (items == null) {
            items = new ArrayList();
            selectedIndex = 0;
        }
        basePaint = new Paint();
        basePaint.setAntiAlias(true);
        bitmapPaint = null;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(-12303292);
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.argb(75, 0, 131, 151));
        dividerPaint.setAntiAlias(true);
        selectedPaint = new Paint();
        selectedPaint.setColor(Color.rgb(80, 120, 117));
        textPaint = new Paint();
        textPaint.setColor(-1);
        textPaint.setAntiAlias(true);
        darkTextPaint = new Paint();
        darkTextPaint.setColor(-16777216);
        darkTextPaint.setAntiAlias(true);
        disabledTextPaint = new Paint();
        disabledTextPaint.setColor(-7829368);
        disabledTextPaint.setAntiAlias(true);
        backgroundBitmap = null;
        selectedBitmap = null;
        dividerBitmap = null;
        parentBounds = new Rect(0, 0, 0, 0);
        menuBounds = new Rect(0, 0, 0, 0);
        // Unscaled row size of 80 by 40. onLayout multiplies right and bottom by density, giving
        // 160 by 80 at 2.0.
        itemBounds = new Rect(0, 0, 80, 40);
        itemTextBounds = new Rect(0, 0, 80, 40);
        dividerBounds = new Rect(0, 0, 0, 0);
        downPoint = null;
        lastPoint = null;
        movePoint = null;
        arrowTip = new Point(0, 0);
        arrowLeft = new Point(0, 0);
        arrowRight = new Point(0, 0);
        dividerHeight = 1;
        anchorY = 0;
        anchorX = 0;
        padding = 5;
        maxVisibleItems = 8;
        selectedIndex = -1;
        listener = null;
        laidOut = false;
        pressed = false;
        cancelled = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (parentBounds != null) {
            getWindowVisibleDisplayFrame(parentBounds);
            // Top is 0 and the height equals the visible frame's height.
            layout(parentBounds.left, 0, parentBounds.right, parentBounds.bottom - parentBounds.top);
            getLocalVisibleRect(parentBounds);
        }
        if (!laidOut) {
            // Scale default text sizes and item dimensions to the screen density once
            float commonSize = basePaint.getTextSize();
            // A text size is scaled only while it still equals a fresh Paint's default, so sizes
            // set elsewhere are kept.
            if (textPaint.getTextSize() == commonSize) {
                textPaint.setTextSize(textPaint.getTextSize() * displayMetrics.density);
            }
            if (darkTextPaint.getTextSize() == commonSize) {
                darkTextPaint.setTextSize(darkTextPaint.getTextSize() * displayMetrics.density);
            }
            if (disabledTextPaint.getTextSize() == commonSize) {
                disabledTextPaint.setTextSize(disabledTextPaint.getTextSize() * displayMetrics.density);
            }
            itemBounds.right = (int) (((float) itemBounds.right) * displayMetrics.density);
            itemBounds.bottom = (int) (((float) itemBounds.bottom) * displayMetrics.density);
            itemTextBounds.right = (int) (((float) itemTextBounds.right) * displayMetrics.density);
            itemTextBounds.bottom = (int) (((float) itemTextBounds.bottom) * displayMetrics.density);
            padding = (int) (((float) padding) * displayMetrics.density);
            laidOut = true;
        }
        // Runs on every pass, after the sizes are final.
        positionMenu();
        layoutItems();
        // The menu starts hidden; showAt makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * The view's own scroll is not used; scrolling moves the row rects instead.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean r = true;
        if (menuBounds == null || items.size() <= 0) {
            r = super.onTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Consumed without further handling
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scrolling = false;
                // A touch starting outside the box marks the gesture as cancelled.
                if (!menuBounds.contains((int) event.getX(), (int) event.getY())) {
                    cancelled = true;
                }
                if (downPoint == null) {
                    downPoint = new Point((int) event.getX(), (int) event.getY());
                } else {
                    downPoint.x = (int) event.getX();
                    downPoint.y = (int) event.getY();
                }
                // The highlight turns on only when the touch lands on a row.
                selectedIndex = findItemIndex((float) downPoint.x, (float) downPoint.y);
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    pressed = true;
                    postInvalidate();
                }
                if (lastPoint == null) {
                    lastPoint = new Point();
                }
                // Move deltas are measured from here until the first scroll.
                lastPoint.x = downPoint.x;
                lastPoint.y = downPoint.y;
                if (movePoint == null) {
                    movePoint = new Point();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!cancelled) {
                    movePoint.x = (int) event.getX();
                    movePoint.y = (int) event.getY();
                    int delta = movePoint.y - lastPoint.y;
                    // Until the first scroll, the delta is measured from the down point. Example
                    // with a threshold of 80: down at y=200 and a move to 230 does nothing, a move
                    // to 285 shifts by 85, and a later move to 290 shifts by 5.
                    if (scrolling || delta <= (-dragThreshold) || delta >= dragThreshold) {
                        scrolling = true;
                        shiftItems(delta);
                        lastPoint.x = movePoint.x;
                        lastPoint.y = movePoint.y;
                        postInvalidate();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release after an outside touch hides the menu without choosing a row.
                if (cancelled) {
                    cancelled = false;
                    setVisibility(View.GONE);
                } else {
                    if (pressed) {
                        pressed = false;
                        postInvalidate();
                    }
                    // The end of a drag only clamps the rows; no row is chosen.
                    if (scrolling) {
                        scrolling = false;
                        clampScroll();
                    } else {
                        // A tap counts only when the down and up points hit the same row. The
                        // callback fires only for an enabled row, but the menu hides either way.
                        int currentIndex = findItemIndex(event.getX(), event.getY());
                        int chooseIndex = findItemIndex((float) downPoint.x, (float) downPoint.y);
                        if (currentIndex >= 0 && currentIndex < items.size() && chooseIndex == currentIndex) {
                            PopUpMenuItem item = (PopUpMenuItem) items.get(currentIndex);
                            if (listener != null && item.changed) {
                                listener.onIndexChosen(currentIndex);
                            }
                            setVisibility(View.GONE);
                        }
                        // Runs after a tap too, keeping the rows in range.
                        clampScroll();
                    }
                }
            } else {
                // Other actions, such as extra pointers, go to View's default handling.
                r = super.onTouchEvent(event);
            }
        }
        return r;
    }
}
