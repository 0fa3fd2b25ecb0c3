/*
 * Draws a scrollable strip of tabs, laid out horizontally or vertically, from a list of per-tab
 * draw records, and lets the user press, drag and pick a tab by touch. onTouchEvent finds the tab
 * under the finger with tabIndexAt and, once a move passes the drag threshold, shifts every tab's
 * geometry in place through scrollTabs. onDraw then paints the background, the tabs that fall
 * inside visibleRect, their dividers, the pressed highlight and edge arrows. onLayout fills
 * visibleRect and the cover-scaled background rect, which start empty, so nothing shows before it
 * runs. The press, drag and selection fields are shared between the touch handler and onDraw.
 */
package com.vellatro.uicontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class TabView extends View {
    
    /**
     * Minimum movement in pixels along the scroll axis before a press becomes a drag; with 30, a
     * finger that moves 29 pixels still counts as a tap, while 30 starts scrolling.
     */
    private int dragThreshold = 30;
    /**
     * Depth of each edge arrow and half its width, in pixels.
     */
    private int arrowSize = 10;

    DisplayMetrics displayMetrics;
    
    /**
     * Untyped list of ScrollImgNewsDrawInfo records, cast on every access; only the first tabCount
     * entries are read.
     */
    private ArrayList tabs;
    private Paint bitmapPaint;
    private Paint textPaint;
    private Paint arrowPaint;
    private Paint backgroundPaint;
    private Paint dividerPaint;
    private Paint indicatorPaint;
    private Paint iconPaint;
    
    private Bitmap backgroundBitmap;
    private Bitmap dividerBitmap;
    private Bitmap indicatorBitmap;
    
    /**
     * On-screen part of the view, refreshed in onLayout; used as the clip, as the stretched
     * background target, as the window for culling tabs and as the anchor for the arrows.
     */
    private Rect visibleRect;
    /**
     * Background target when stretchBitmap is false: the bitmap scaled with its aspect ratio kept
     * so it covers visibleRect, then centred, so it may extend past the edges and be clipped.
     */
    private Rect scaledBitmapRect;
    /**
     * Reference area: after a drag the first tab snaps back to its left or top edge, and a third
     * of its width or height sets how near an edge a tab must lie for an arrow to appear.
     */
    private Rect contentRect;
    private Rect tabRect;
    /**
     * Only its nullness is read: when non-null, the pressed tab gets a highlight over its
     * imageBounds.
     */
    private Rect showIndicator;
    private Rect iconRect;
    /**
     * Reused for every divider; onDraw rewrites only its extent along the scroll axis, so the
     * cross-axis extent must already be set when it is assigned.
     */
    private Rect dividerRect;
    
    /**
     * downPoint is where the press began, lastPoint where the previous scroll step ended and
     * currentPoint the latest move; deltas are taken from lastPoint, so each move scrolls only by
     * the new distance.
     */
    private Point downPoint;
    private Point lastPoint;
    private Point currentPoint;
    
    /**
     * Vertices of the arrow triangle, rewritten before each arrow is drawn, so both arrows share
     * the same three objects.
     */
    private Point arrowTip;
    private Point arrowTopPoint;
    private Point arrowBottomPoint;
    
    private int tabCount;
    /**
     * -1 means no tab is selected.
     */
    private int selectedTab;
    /**
     * Divider thickness in pixels; the selected tab's divider is also pushed along by this amount.
     */
    private int dividerSize;
    
    /**
     * pressed and pressedTab mark the tab under the initial touch, which onDraw highlights until
     * ACTION_UP; dragging becomes true once movement passes dragThreshold and stays true for the
     * rest of the gesture.
     */
    private boolean pressed;
    private int pressedTab;
    private boolean dragging;
    
    private ScrollImgNewsSelectionListener listener;

    /**
     * The background bitmap or fill is painted only while this is false.
     */
    private boolean drawBackground;
    /**
     * True stretches the background bitmap to visibleRect; false draws it into scaledBitmapRect.
     */
    private boolean stretchBitmap;
    private boolean horizontal;
    /**
     * Ensures textPaint is scaled by the screen density only once, even though onLayout runs for
     * every layout change.
     */
    private boolean textSizeScaled;

    private android.graphics.Paint tabTextPaint;

    /**
     * Sets defaults: white anti-aliased text, dark grey background fill, light grey press
     * highlight, no tabs, no selection, horizontal layout and a stretched background. Rectangles
     * left null here turn off the drawing step that depends on them until they are assigned.
     */
    public TabView(Context context, AttributeSet attr) {
        super (context, attr);

        displayMetrics = context.getResources().getDisplayMetrics();

        tabs = null;
        bitmapPaint = null;
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffffffff);
        textPaint.setTypeface(Typeface.DEFAULT);

        // arrowPaint and dividerPaint are the same object as textPaint, so the FILL style set in
        // drawArrow and the density scaling in onLayout apply to all three.
        arrowPaint = textPaint;

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xff444444);

        dividerPaint = textPaint;

        indicatorPaint = new Paint();
        indicatorPaint.setColor(0xff888888);

        iconPaint = null;
        
        backgroundBitmap = null;
        dividerBitmap = null;
        indicatorBitmap = null;
        
        visibleRect = new Rect(0, 0, 0, 0);
        scaledBitmapRect = new Rect(0, 0, 0, 0);
        contentRect = null;
        tabRect = null;
        showIndicator = null;
        iconRect = null;
        dividerRect = null;

        downPoint = null;
        lastPoint = null;
        currentPoint = null;

        arrowTip = new Point(0, 0);
        arrowTopPoint = new Point(0, 0);
        arrowBottomPoint = new Point(0, 0);
        
        tabCount = 0;
        selectedTab = -1;
        dividerSize = 1;
        
        listener = null;
        
        drawBackground = false;
        stretchBitmap = true;
        horizontal = true;
        textSizeScaled = false;
    }
    
    /**
     * Returns the index of the first tab in list order whose bounds strictly contain the point, or
     * -1 when none does or tabs is null. Edges miss: with left 0 and right 100, x of 0 or 100
     * returns no hit, x of 50 does.
     */
    private int tabIndexAt(float x, float y) {
        
        if (null != tabs) {

            for (int i = 0; i < tabCount; i++) {
                ScrollImgNewsDrawInfo tab = (ScrollImgNewsDrawInfo) tabs.get(i);
                Rect bounds = tab.bounds;
                if (null != bounds &&
                    x > bounds.left &&
                    x < bounds.right &&
                    y > bounds.top &&
                    y < bounds.bottom) {
                    return i;
                }
            }
        }
        
        return -1;
    }
    
    /**
     * Scrolls by moving every tab's rectangles and text origins in place by the delta, so each tab
     * keeps its inner layout and only its position changes; callers pass 0 for the axis that must
     * not move.
     */
    private void scrollTabs(int deltaX, int deltaY) {
        
        if (null != tabs && 0 < tabCount) {

            int min = 0;
            int max = tabCount - 1;
            
            // With min 0 and max tabCount - 1 this test always passes once the outer one has, so
            // the loop covers every tab.
            if (null != tabs &&
                tabCount > 0 &&
                tabCount > 0 &&
                min >= 0 &&
                max >= 0 &&
                min < tabCount &&
                max < tabCount) {
                
                for (int i = min; i <= max; i++) {
                    
                    ScrollImgNewsDrawInfo tab = (ScrollImgNewsDrawInfo) tabs.get(i);

                    Rect bounds;

                    if (null != (bounds = tab.bounds)) {
                        bounds.left   += deltaX;
                        bounds.right  += deltaX;
                        bounds.top    += deltaY;
                        bounds.bottom += deltaY;
                    }

                    if (null != (bounds = tab.imageBounds)) {
                        bounds.left   += deltaX;
                        bounds.right  += deltaX;
                        bounds.top    += deltaY;
                        bounds.bottom += deltaY;
                    }

                    if (null != (bounds = tab.textBounds)) {
                        bounds.left   += deltaX;
                        bounds.right  += deltaX;
                        bounds.top    += deltaY;
                        bounds.bottom += deltaY;
                    }

                    if (null != (bounds = tab.titleBounds)) {
                        bounds.left   += deltaX;
                        bounds.right  += deltaX;
                        bounds.top    += deltaY;
                        bounds.bottom += deltaY;
                    }

                    if (null != (bounds = tab.clipBounds)) {
                        bounds.left   += deltaX;
                        bounds.right  += deltaX;
                        bounds.top    += deltaY;
                        bounds.bottom += deltaY;
                    }

                    Point origin;

                    if (null != (origin = tab.origin)) {
                        origin.x += deltaX;
                        origin.y += deltaY;
                    }

                    // offset, the url text position, is moved only together with touchBounds,
                    // matching onDraw, which draws the url only when touchBounds exists.
                    if (null != (bounds = tab.touchBounds)) {
                        bounds.left   += deltaX;
                        bounds.right  += deltaX;
                        bounds.top    += deltaY;
                        bounds.bottom += deltaY;

                        Point offset;
                        if (null != (offset = tab.offset)) {
                            offset.x += deltaX;
                            offset.y += deltaY;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Fills the triangle tip, topPoint, bottomPoint with paint; does nothing if the paint or any
     * point is null.
     */
    private static void drawArrow(Canvas canvas, Point tip, Point topPoint, Point bottomPoint, Paint paint) {
        
        if (null != paint &&
            null != tip &&
            null != topPoint &&
            null != bottomPoint) {
            
            paint.setStyle(Paint.Style.FILL);
            
            Path path = new Path();
            path.moveTo(tip.x, tip.y);
            path.lineTo(topPoint.x, topPoint.y);
            path.lineTo(bottomPoint.x, bottomPoint.y);
            path.close();
            
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        
        super.onDraw(canvas);
        
        if (null != visibleRect) {

            // Clipping to the on-screen area cuts off tabs that lie partly outside it.
            canvas.clipRect(visibleRect);

            if (!drawBackground) {
                if (null != backgroundBitmap && !backgroundBitmap.isRecycled()) {
                    if (stretchBitmap) {
                        canvas.drawBitmap(backgroundBitmap, null, visibleRect, bitmapPaint);
                    } else {
                        canvas.drawBitmap(backgroundBitmap, null, scaledBitmapRect, bitmapPaint);
                    }
                } else if (null != backgroundPaint) {
                    canvas.drawRect(visibleRect, backgroundPaint);
                }
            }
            
            // The continue and break below rely on tabs being ordered along the scroll axis. The
            // arrow flags are set before those tests, so the tab that ends the loop has already
            // set showRightIndicator.
            if (null != contentRect && null != tabs && 0 < tabCount) {
            
                boolean showLeftIndicator = false;
                boolean showRightIndicator = false;
                
                for (int i = 0; i < tabCount; i++ ) {
                    
                    ScrollImgNewsDrawInfo tab = (ScrollImgNewsDrawInfo) tabs.get(i);

                    if (horizontal) {
                        
                        // With visibleRect.left 0 and a content width of 480 the limit is 160, so
                        // any tab ending left of x 160 turns on the left arrow, even one that is
                        // still visible.
                        if (tab.bounds.right < (visibleRect.left + contentRect.width() / 3)) {
                            showLeftIndicator = true;
                        }
                        
                        if (tab.bounds.left > (visibleRect.right - contentRect.width() / 3)) {
                            showRightIndicator = true;
                        }

                        // Tabs wholly before the visible area are skipped, tabs wholly after it
                        // end the loop.
                        if (tab.bounds.right < visibleRect.left) {
                            continue;
                        }

                        if (tab.bounds.left > visibleRect.right) {
                            break;
                        }
                    } else {
                        
                        if (tab.bounds.bottom < (visibleRect.top + contentRect.height() / 3)) {
                            showLeftIndicator = true;
                        }

                        if (tab.bounds.top > (visibleRect.bottom - contentRect.height() / 3)) {
                            showRightIndicator = true;
                        }

                        if (tab.bounds.bottom < visibleRect.top) {
                            continue;
                        }

                        if (tab.bounds.top > visibleRect.bottom) {
                            break;
                        }
                    }
                    
                    // The divider sits just after the tab's far edge along the scroll axis.
                    if (null != dividerRect) {
                    
                        if (horizontal) {
                    
                            dividerRect.left = tab.bounds.right;
                            dividerRect.right = dividerRect.left + dividerSize;
        
                            // The selected tab's divider moves one dividerSize further out: with
                            // right 120 and size 1 it covers 121 to 122 instead of 120 to 121,
                            // leaving a one-pixel gap.
                            if (i == selectedTab) {
                                dividerRect.left += dividerSize;
                                dividerRect.right += dividerSize;
                            }

                        } else {
                            dividerRect.top = tab.bounds.bottom;
                            dividerRect.bottom = dividerRect.top + dividerSize;

                            if (i == selectedTab) {
                                dividerRect.top += dividerSize;
                                dividerRect.bottom += dividerSize;
                            }
                        }
                        
                        // A usable divider bitmap wins; otherwise a plain rect is filled with the
                        // shared text paint.
                        if (null != dividerBitmap && !dividerBitmap.isRecycled()) {
                            canvas.drawBitmap(dividerBitmap, null, dividerRect, bitmapPaint);
                        } else if (null != dividerPaint) {
                            canvas.drawRect(dividerRect, dividerPaint);
                        }
                    }
                    
                    // The pressed tab gets the highlight and its thumbnail in titleBounds; every
                    // other tab shows its background bitmap there instead.
                    if (i == pressedTab && pressed) {
                        
                        if (null != showIndicator) {
                            if (null != indicatorBitmap && !indicatorBitmap.isRecycled()) {
                                canvas.drawBitmap(indicatorBitmap, null, tab.imageBounds, bitmapPaint);
                            } else if (null != indicatorPaint) {
                                canvas.drawRect(tab.imageBounds, indicatorPaint);
                            }
                        }

                        if (null != tab.thumbnail && !tab.thumbnail.isRecycled() && null != tab.titleBounds) {
                            canvas.drawBitmap(tab.thumbnail, null, tab.titleBounds, bitmapPaint);
                        }

                    } else {
                        
                        if (null != tab.background && !tab.background.isRecycled() && null != tab.titleBounds) {
                            canvas.drawBitmap(tab.background, null, tab.titleBounds, bitmapPaint);
                        }
                    }

                    if (null != tab.title && null != tab.origin) {
                        // Each tab's title uses its own paint, so per-tab text styles are kept.
                        canvas.drawText(tab.title, tab.origin.x, tab.origin.y, tab.paint);
                    }

                    // Icon and url are drawn only for tabs flagged visible; without a usable icon
                    // bitmap, touchBounds is filled with iconPaint when one is set.
                    if (tab.visible && null != tab.touchBounds) {
                        
                        if (null != tab.icon && !tab.icon.isRecycled()) {
                            canvas.drawBitmap(tab.icon, null, tab.touchBounds, bitmapPaint);
                        } else if (null != iconPaint) {
                            canvas.drawRect(tab.touchBounds, iconPaint);
                        }

                        if (null != tab.url && null != tab.offset) {
                            canvas.drawText(tab.url, tab.offset.x, tab.offset.y, textPaint);
                        }
                    }
                }

                // Horizontal example: with visibleRect 0,0 to 480,60 and arrowSize 10 the tip is
                // at (0,30) and the other corners at (10,20) and (10,40), a triangle pointing left
                // at the start edge.
                if (showLeftIndicator) {
                    if (horizontal) {
                        arrowTip.x = visibleRect.left;
                        arrowTip.y = visibleRect.centerY();

                        arrowTopPoint.x = arrowTip.x + arrowSize;
                        arrowTopPoint.y = arrowTip.y - arrowSize;

                        arrowBottomPoint.x = arrowTip.x + arrowSize;
                        arrowBottomPoint.y = arrowTip.y + arrowSize;
                    } else {
                        arrowTip.x = visibleRect.centerX();
                        arrowTip.y = visibleRect.top;

                        arrowTopPoint.x = arrowTip.x - arrowSize;
                        arrowTopPoint.y = arrowTip.y + arrowSize;

                        arrowBottomPoint.x = arrowTip.x + arrowSize;
                        arrowBottomPoint.y = arrowTip.y + arrowSize;
                    }
                    
                    drawArrow(canvas, arrowTip, arrowTopPoint, arrowBottomPoint, arrowPaint);
                }
                
                // Mirror of the start arrow: the tip sits on the far edge and the base lies
                // arrowSize back inside the view.
                if (showRightIndicator) {
                    if (horizontal) {
                        arrowTip.x = visibleRect.right;
                        arrowTip.y = visibleRect.centerY();

                        arrowTopPoint.x = arrowTip.x - arrowSize;
                        arrowTopPoint.y = arrowTip.y - arrowSize;

                        arrowBottomPoint.x = arrowTip.x - arrowSize;
                        arrowBottomPoint.y = arrowTip.y + arrowSize;
                    } else {
                        arrowTip.x = visibleRect.centerX();
                        arrowTip.y = visibleRect.bottom;

                        arrowTopPoint.x = arrowTip.x - arrowSize;
                        arrowTopPoint.y = arrowTip.y - arrowSize;

                        arrowBottomPoint.x = arrowTip.x + arrowSize;
                        arrowBottomPoint.y = arrowTip.y - arrowSize;
                    }
                    
                    drawArrow(canvas, arrowTip, arrowTopPoint, arrowBottomPoint, arrowPaint);
                }
            }
        }
    }
    
    /**
     * Reacts only when the bounds changed: stores the visible area, computes a cover-fit rect for
     * the background and applies density scaling to the shared text paint once.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (changed) {
            
            getLocalVisibleRect(visibleRect);
            getLocalVisibleRect(scaledBitmapRect);

            if (null != backgroundBitmap && visibleRect.width() > 0 && visibleRect.height() > 0) {
                
                int bitmapWidth = backgroundBitmap.getWidth();
                int bitmapHeight = backgroundBitmap.getHeight();
                
                // Width-to-height and height-to-width ratios of the bitmap, used to derive one
                // side from the other.
                float expandFactor = (float) bitmapWidth / (float) bitmapHeight;
                float shrinkFactor = (float) bitmapHeight / (float) bitmapWidth;

                // Scales so the bitmap covers the view. Example: a 200x100 bitmap in a 400x300
                // view first becomes 400x200; 200 is below 300, so it becomes 300 high and 600
                // wide.
                if (bitmapWidth != visibleRect.width()) {
                    
                    bitmapWidth = visibleRect.width();
                    bitmapHeight = (int) ((float) bitmapWidth * shrinkFactor);
                    
                    if (bitmapHeight < visibleRect.height()) {
                        bitmapHeight = visibleRect.height();
                        bitmapWidth = (int) ((float) bitmapHeight * expandFactor);
                    }
                } else if (bitmapHeight != visibleRect.height()) {
                    
                    // Same covering rule when the widths already match but the heights differ.
                    bitmapHeight = visibleRect.height();
                    bitmapWidth = (int) ((float) bitmapHeight * expandFactor);
                    
                    if (bitmapWidth < visibleRect.width()) {
                        bitmapWidth = visibleRect.width();
                        bitmapHeight = (int) ((float) bitmapWidth * shrinkFactor);
                    }
                }
                
                // Centres the scaled bitmap; for the 600x300 case in a 400x300 view the rect runs
                // from -100,0 to 500,300.
                scaledBitmapRect.left = (visibleRect.width() - bitmapWidth) / 2;
                scaledBitmapRect.top = (visibleRect.height() - bitmapHeight) / 2;
                scaledBitmapRect.right = scaledBitmapRect.left + bitmapWidth;
                scaledBitmapRect.bottom = scaledBitmapRect.top + bitmapHeight;
            
                invalidate();
            }

            if (!textSizeScaled) {
                // Multiplies the current size by the density, for example by 2.0 on a screen of
                // that density.
                textPaint.setTextSize(textPaint.getTextSize() * displayMetrics.density);
                textSizeScaled = true;
            }
        }
    }
    
    /**
     * Scrolling moves tab geometry through scrollTabs rather than the view's scroll offset, so
     * this callback has no work to do.
     */
    @Override
    protected void onScrollChanged(int left, int top, int horizontalOffset, int verticalOffset) {
    }
    
    /**
     * Press marks the tab under the finger, moves past the threshold drag all tabs, and release
     * selects the tab if the finger lifts on the pressed tab without dragging, then snaps the
     * strip back into range. Every event is consumed when there are no tabs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        boolean handled = false;
        if (null != tabs && 0 < tabCount) {
            
            int action = event.getAction();
            
            if (action == MotionEvent.ACTION_CANCEL) {
                
            	// Cancel is consumed but leaves pressed and dragging unchanged.
            	handled = true;
            } else if (action == MotionEvent.ACTION_DOWN) {
                
                // A new gesture starts with no drag and no pressed tab; the points are created
                // here and later moves rely on them.
                dragging = false;
                pressedTab = -1;
                
                if (null == downPoint) {
                    downPoint = new Point();
                }
                
                if (null == lastPoint) {
                    lastPoint = new Point();
                }
                
                downPoint.x = (int) event.getX();
                downPoint.y = (int) event.getY();
                
                lastPoint.x = downPoint.x;
                lastPoint.y = downPoint.y;
                
                int tabIndex = tabIndexAt(downPoint.x, downPoint.y);
                
                if (null == currentPoint) {
                    currentPoint = new Point();
                }
                
                currentPoint.x = lastPoint.x;
                currentPoint.y = lastPoint.y;
                
                // Only a hit on a tab sets pressed and redraws it highlighted.
                if (tabIndex >= 0 && tabIndex < tabCount) {
                    pressed = true;
                    pressedTab = tabIndex;
                    invalidate();
                }
                
                handled = true;
            } else if (action == MotionEvent.ACTION_MOVE) {
                
                currentPoint.x = (int) event.getX();
                currentPoint.y = (int) event.getY();
                
                if (horizontal) {
                    
                    int offsetX = currentPoint.x - lastPoint.x;
                    
                    // Until the gesture becomes a drag, moves smaller than the threshold are
                    // consumed without scrolling; after that every move scrolls by its full delta.
                    if (!dragging && offsetX > -dragThreshold && offsetX < dragThreshold) {
                        return true;
                    }
                    
                    scrollTabs(offsetX, 0);
                } else {
                    int offsetY = currentPoint.y - lastPoint.y;
                    
                    if (!dragging && offsetY > -dragThreshold && offsetY < dragThreshold) {
                        return true;
                    }
                    scrollTabs(0, offsetY);
                }
                
                // lastPoint advances only after scrolling, so a move inside the threshold keeps
                // counting from the press point.
                dragging = true;
                lastPoint.x = currentPoint.x;
                lastPoint.y = currentPoint.y;
                
                invalidate();
                handled = true;
            } else if (action == MotionEvent.ACTION_UP) {
                
                int tabIndex = tabIndexAt(event.getX(), event.getY());
                
                // A tap selects only when press and release hit the same tab; releasing over
                // another tab clears the selection.
                if (!dragging && tabIndex >= 0 && tabIndex < tabCount) {
                    
                    if (tabIndex == pressedTab) {
                        selectedTab = tabIndex;
                    } else {
                        selectedTab = -1;
                    }
                    
                    if (null != listener && null != tabs && selectedTab >= 0) {
                        // The selected tab is looked up, but the listener is not notified.
                        tabs.get(selectedTab);
                    }
                }
                
                // The press and drag state always ends here, whether or not a tab was selected.
                pressed = false;
                dragging = false;
                
                if (null != tabs && 0 < tabCount) {
                    
                    // Snaps the strip back into range: if the first tab starts after contentRect's
                    // start edge it is pulled back to it; if it starts before, but the last tab
                    // ends inside the view, the strip is pushed out to the view's end edge.
                    ScrollImgNewsDrawInfo zeroTab = (ScrollImgNewsDrawInfo) tabs.get(0);
                    ScrollImgNewsDrawInfo lastTab = (ScrollImgNewsDrawInfo) tabs.get(tabCount - 1);
                    
                    if (horizontal) {
                        
                        if (zeroTab.bounds.left > (contentRect.left)) {
                            scrollTabs(contentRect.left - zeroTab.bounds.left, 0);
                        } else if (zeroTab.bounds.left < (contentRect.left)) {
                            
                            if (lastTab.bounds.right < visibleRect.right) {
                                
                                scrollTabs(visibleRect.right - lastTab.bounds.right, 0);
                                
                                // Pushing to the end edge can overshoot when all tabs are shorter
                                // than the view. Example: first left -50 and last right 400 in a
                                // view ending at 480 shift by 80, leaving first left at 30, so a
                                // second shift of -30 aligns it at 0.
                                if (zeroTab.bounds.left > (contentRect.left)) {
                                    scrollTabs(contentRect.left - zeroTab.bounds.left, 0);
                                }
                            }
                        }
                    } else {

                        // Same snapping on the vertical axis using top and bottom edges.
                        if (zeroTab.bounds.top > (contentRect.top)) {

                            scrollTabs(0, contentRect.top - zeroTab.bounds.top);
                        } else if (zeroTab.bounds.top < (contentRect.top)) {
                            
                            if (lastTab.bounds.bottom < visibleRect.bottom) {
                                
                                scrollTabs(0, visibleRect.bottom - lastTab.bounds.bottom);
                                
                                if (zeroTab.bounds.top > (contentRect.top)) {
                                    scrollTabs(0, contentRect.top - zeroTab.bounds.top);
                                }
                            }
                        }
                    }
                }
                
                invalidate();
                handled = true;
            } else {
                // Other actions fall back to the default View handling.
                handled = super.onTouchEvent(event);
            }
        } else {
            // With no tabs, every event is consumed without any effect.
            handled = true;
        }
        
        return handled;
    }

}
