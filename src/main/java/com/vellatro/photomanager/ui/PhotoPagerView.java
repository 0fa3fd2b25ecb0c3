/*
 * Draws up to three images side by side (previous, current and next), with the current one filling
 * the view, and turns touch gestures into paging, dragging, stepwise pinch zoom and, in crop mode,
 * moving and resizing a crop frame. Each entry in slots has a page rectangle (bounds) and a
 * drawing rectangle (clipBounds) into which fitBitmap letterboxes its preview or thumbnail.
 * Callers fill slots with loadSlot and setBitmap, but fitting only happens once onLayout has
 * captured viewBounds and called resetSlots. resetSlots also runs after every page change.
 * onTouchEvent keeps gesture state in fields across events: down and last positions, accumulated
 * scroll, finger count and the last pinch distance. On release it either moves the bitmaps one
 * slot over and consults the host's listeners, pulls the image back to the view edges, or
 * schedules clickRunnable as a tap.
 */
package com.vellatro.photomanager.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Pager that shows the previous, current and next image side by side and supports
 * dragging, pinch zoom and a movable crop frame on the current image.
 */
public final class PhotoPagerView extends View {
    /**
     * Controller shared with the rest of the viewer; this view writes its displayMetrics and reads
     * its imageView, listeners, handler and threadStarter.
     */
    final ImageViewerController host;
    /**
     * Zoom settings set once in the constructor: a starting factor of 1.0, steps of 0.1 and an
     * upper limit of 10.0.
     */
    private final float initialScale;
    private final float zoomInStep, zoomOutStep, maxScale;
    /**
     * Pixel and time thresholds set in the constructor: 30 px of pinch change per zoom step, 60 px
     * of drag for paging, and 400 ms of click delay.
     */
    private final int pinchThreshold, flipThreshold, clickDelay;
    /**
     * swipeStarted is set once a pinch step has zoomed the image, so the release that follows
     * neither pages nor counts as a tap. pinchStarted freezes the pinch ratios and the pinch
     * center until the next ACTION_DOWN.
     */
    private boolean swipeStarted, pinchStarted;
    /**
     * lastPinchDistance is the finger distance at which the last zoom step was taken; another step
     * needs a change of at least 30 px from it. The two ratios hold the pinch offset that
     * zoomAround captures on its first step inside the image.
     */
    private float lastPinchDistance, pinchRatioX, pinchRatioY;
    /**
     * clickCount goes up by one on each tap and wraps to 0 once it reaches 65535. currentLoaded
     * becomes 1 when loadSlot fills the current slot.
     */
    int clickCount, currentLoaded;
    /**
     * Finger movement summed since ACTION_DOWN. On release, both values under 60 px in magnitude
     * mean the gesture was a tap.
     */
    int scrollX, scrollY;
    /**
     * Also summed from each move, but only used to decide when the image starts to follow the
     * finger: after 60 px of total travel on either axis.
     */
    private int totalDragX, totalDragY;
    /**
     * Number of fingers down: set to 1 on ACTION_DOWN, raised on each extra pointer and lowered
     * when one lifts; above 1, moves are treated as a pinch.
     */
    private int pointerCount;
    /**
     * Size of the current image's fitted clipBounds at scale 1; zoomAround multiplies it by the
     * zoom factor rather than compounding the previous size.
     */
    private int baseSlotWidth, baseSlotHeight;
    /**
     * Current zoomed size of the current image, kept in step with its clipBounds by zoomAround.
     */
    private int scaledWidth, scaledHeight;
    /**
     * Crop frame size in view pixels at scale 1, set by setViewSize; applyZoom and the release
     * clamp derive both size and aspect ratio from it.
     */
    private int baseImageWidth, baseImageHeight;
    Handler handler;
    Runnable clickRunnable;
    /**
     * textPaint draws placeholderText at textPosition whenever a visible, named slot has neither a
     * usable preview nor a usable thumbnail.
     */
    private Paint textPaint, cropPaint;
    private String placeholderText;
    private Point textPosition;
    /**
     * Visible area of the view in its own coordinates, filled by getLocalVisibleRect in onLayout;
     * it stays empty until then.
     */
    Rect viewBounds;
    /**
     * downPoint is where the first finger went down and anchors every pinch distance. pinchCenter
     * is the midpoint between it and the second finger. lastTouch is the position used for the
     * next move delta.
     */
    private Point downPoint, pinchCenter, lastTouch;
    /**
     * Crop frame in view coordinates, created by setViewSize on first use and drawn with cropPaint
     * over visible slots that show a preview.
     */
    private Rect cropRect;
    /**
     * Holds exactly the three slots the constructor adds, in the order previous, current, next.
     * Paging finds the neighbours of the current slot by index plus or minus one.
     */
    ArrayList slots;
    /**
     * Set by loadSlot to the slot typed as current. Paging copies bitmaps and names into this same
     * object instead of switching to another slot.
     */
    ImageItem currentSlot;
    /**
     * Zoom factor of the current image, or of the crop frame in crop mode. 1.0 means the fitted
     * size, and resetSlots, setBitmap and leaving crop mode set it back there.
     */
    float scale;
    /**
     * Last size accepted by setViewSize, reapplied after layout changes and after a new bitmap is
     * fitted while in crop mode.
     */
    private int lastViewWidth, lastViewHeight;
    /**
     * laidOut is set by the first layout with changes and gates all fitting. cropDirty and
     * zoomDirty mark a moved or resized crop frame, to be kept inside the image on release.
     */
    private boolean laidOut, cropMode, cropDirty, zoomDirty;

    /**
     * All three slots start with empty rectangles, because viewBounds is still zero here. They get
     * real positions only when resetSlots runs from onLayout.
     */
    public PhotoPagerView(ImageViewerController cntl, Context context) {
        super(context);
        this.host = cntl;
        this.initialScale = 1.0f;
        this.zoomInStep = 0.1f;
        this.zoomOutStep = 0.1f;
        this.maxScale = 10.0f;
        this.pinchThreshold = 30;
        this.flipThreshold = 60;
        this.clickDelay = 400;
        this.handler = new Handler();
        this.clickRunnable = new ScrollTask(this);
        // Stores the display metrics on the host, where the following text size calculation reads
        // them back.
        this.host.displayMetrics = context.getResources().getDisplayMetrics();
        setBackgroundColor(Color.BLACK);
        this.textPaint = new Paint();
        this.textPaint.setTypeface(Typeface.DEFAULT);
        // Multiplies the default text size by density plus one; on a screen with density 2.0 the
        // text is three times the default size.
        this.textPaint.setTextSize(this.textPaint.getTextSize() * (this.host.displayMetrics.density + 1.0f));
        this.textPaint.setColor(Color.LTGRAY);
        this.textPaint.setAntiAlias(true);
        this.textPosition = new Point(0, 0);
        this.viewBounds = new Rect(0, 0, 0, 0);
        if (this.slots == null) {
            this.slots = new ArrayList();
        }
        // Each slot gets its own Rect copies, so later shifts of one slot never move another.
        ImageItem slot = new ImageItem(this, (byte) 0);
        slot.bounds = new Rect(this.viewBounds);
        slot.clipBounds = new Rect(0, 0, 0, 0);
        slot.type = PageSlot.EPreImage;
        this.slots.add(slot);
        ImageItem slot2 = new ImageItem(this, (byte) 0);
        slot2.bounds = new Rect(this.viewBounds);
        slot2.clipBounds = new Rect(0, 0, 0, 0);
        slot2.type = PageSlot.ECurrentImage;
        this.slots.add(slot2);
        ImageItem slot3 = new ImageItem(this, (byte) 0);
        slot3.bounds = new Rect(this.viewBounds);
        slot3.clipBounds = new Rect(0, 0, 0, 0);
        slot3.type = PageSlot.ENextImage;
        this.slots.add(slot3);
        this.downPoint = new Point(0, 0);
        this.pinchCenter = new Point(0, 0);
        this.lastTouch = new Point(0, 0);
    }

    /**
     * Linear search that returns the first slot with the given type, or null when the list is
     * empty or no slot matches.
     */
    private ImageItem findSlot(PageSlot type) {
        if (this.slots == null || this.slots.size() <= 0) {
            return null;
        }
        for (int index = 0; index < this.slots.size(); index++) {
            ImageItem slot = (ImageItem) this.slots.get(index);
            if (slot.type == type) {
                return slot;
            }
        }
        return null;
    }

    /** Resizes the crop frame around its center to the given multiple of its base size. */
    private void applyZoom(float factor) {
        // Factors below 0.1 are ignored. The new size comes from baseImageWidth and
        // baseImageHeight times the factor, not from the current frame size. For example, a 400 by
        // 300 frame at left 300, top 250 has its center at (500, 400); factor 1.2 gives 480 by
        // 360, so left becomes 260 and top 220.
        if (!(factor < 0.1f) && this.cropRect != null) {
            int width = this.cropRect.width();
            int height = this.cropRect.height();
            int centerX = (width / 2) + this.cropRect.left;
            int centerY = (height / 2) + this.cropRect.top;
            int newWidth = (int) (this.baseImageWidth * factor);
            int newHeight = (int) (this.baseImageHeight * factor);
            this.cropRect.left = centerX - (newWidth / 2);
            this.cropRect.top = centerY - (newHeight / 2);
            this.cropRect.right = this.cropRect.left + newWidth;
            this.cropRect.bottom = this.cropRect.top + newHeight;
            postInvalidate();
        }
    }

    /** Scales the current image to the given factor, keeping the pinch center in place where possible. */
    private void zoomAround(float factor, Point center) {
        // A factor of zero or less, or no current slot, leaves everything unchanged. The old size
        // and old image center are read before scaledWidth and scaledHeight are overwritten.
        if (!(factor <= 0.0f) && this.currentSlot != null) {
            int oldWidth = this.scaledWidth;
            int oldHeight = this.scaledHeight;
            int centerX = this.currentSlot.clipBounds.left + (oldWidth / 2);
            int centerY = this.currentSlot.clipBounds.top + (oldHeight / 2);
            this.scaledWidth = (int) (this.baseSlotWidth * factor);
            this.scaledHeight = (int) (this.baseSlotHeight * factor);
            int widthDelta = this.scaledWidth - oldWidth;
            int heightDelta = this.scaledHeight - oldHeight;
            // With a null center only scaledWidth and scaledHeight change; clipBounds keeps its
            // old edges.
            if (center != null) {
                // The pinch center is outside the image. The image grows away from the side the
                // center lies on: a center to the left keeps the left edge, a center to the right
                // keeps the right edge, and the other axis is re-centered around the old center.
                if (center.x < this.currentSlot.clipBounds.left || center.x > this.currentSlot.clipBounds.right || center.y < this.currentSlot.clipBounds.top || center.y > this.currentSlot.clipBounds.bottom) {
                    if (center.x < this.currentSlot.clipBounds.left) {
                        this.currentSlot.clipBounds.top = centerY - (this.scaledHeight / 2);
                    } else if (center.x > this.currentSlot.clipBounds.right) {
                        this.currentSlot.clipBounds.left -= widthDelta;
                        this.currentSlot.clipBounds.top = centerY - (this.scaledHeight / 2);
                    }
                    if (center.y < this.currentSlot.clipBounds.top) {
                        this.currentSlot.clipBounds.left = centerX - (this.scaledWidth / 2);
                    } else if (center.y > this.currentSlot.clipBounds.bottom) {
                        this.currentSlot.clipBounds.top -= heightDelta;
                        this.currentSlot.clipBounds.left = centerX - (this.scaledWidth / 2);
                    }
                } else {
                    // First step inside the image: pinchRatioX is the center's horizontal offset
                    // from the image center as a fraction of the new width. pinchRatioY is the
                    // slope of that offset, vertical over horizontal. Both stay fixed until
                    // pinchStarted is cleared on the next ACTION_DOWN.
                    if (!this.pinchStarted) {
                        this.pinchStarted = true;
                        this.pinchRatioX = (float) (center.x - centerX) / this.scaledWidth;
                        this.pinchRatioY = (float) (center.y - centerY) / (center.x - centerX);
                    }
                    // The image is re-centered at its new size, then moved away from the pinch
                    // center in proportion to the growth. For example, width 1000 growing to 1100
                    // with the center 200 px right of the image center gives a ratio of 200/1100
                    // and a shift of 18 px. A slope of 0.5 then moves the top by 9 px.
                    int shiftX = (int) (widthDelta * this.pinchRatioX);
                    int shiftY = (int) (shiftX * this.pinchRatioY);
                    this.currentSlot.clipBounds.left = centerX - (this.scaledWidth / 2);
                    this.currentSlot.clipBounds.top = centerY - (this.scaledHeight / 2);
                    ImageItem imageItem = this.currentSlot;
                    imageItem.clipBounds.left -= shiftX;
                    ImageItem imageItem2 = this.currentSlot;
                    imageItem2.clipBounds.top -= shiftY;
                }
                // Right and bottom are rebuilt from the new left and top, so clipBounds always
                // ends with exactly the scaled size.
                this.currentSlot.clipBounds.right = this.currentSlot.clipBounds.left + this.scaledWidth;
                this.currentSlot.clipBounds.bottom = this.currentSlot.clipBounds.top + this.scaledHeight;
            }
        }
    }

    /** Fits the bitmap into bounds keeping its aspect ratio and centers the result in outRect. */
    private static void fitBitmap(Bitmap bitmap, Rect bounds, Rect outRect) {
        // A null argument leaves outRect unchanged. When the bitmap already matches the bounds in
        // both width and height, it is centered at its own size.
        if (bitmap != null && bounds != null && outRect != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float ratioY = (float) bitmapHeight / bitmapWidth;
            float ratioX = (float) bitmapWidth / bitmapHeight;
            int width = bounds.width();
            int height = bounds.height();
            // The width mismatch is tried first: fit to the bounds width, and fall back to the
            // bounds height if the result is too tall. For example, a 2000 by 1000 bitmap in 1080
            // by 1920 bounds becomes 1080 by 540.
            if (bitmapWidth != width) {
                bitmapHeight = (int) (width * ratioY);
                if (bitmapHeight > height) {
                    bitmapWidth = (int) (height * ratioX);
                    bitmapHeight = height;
                } else {
                    bitmapWidth = width;
                }
            } else if (bitmapHeight != height) {
                bitmapWidth = (int) (height * ratioX);
                if (bitmapWidth > width) {
                    bitmapHeight = (int) (width * ratioY);
                    bitmapWidth = width;
                } else {
                    bitmapHeight = height;
                }
            }
            // Margins are split evenly with integer halving and taken from both edges. In the 1080
            // by 540 example, top is 690 and bottom 1230. An odd leftover leaves outRect one pixel
            // larger than the fitted size.
            outRect.left = bounds.left + ((width - bitmapWidth) / 2);
            outRect.right = bounds.right - ((width - bitmapWidth) / 2);
            outRect.top = bounds.top + ((height - bitmapHeight) / 2);
            outRect.bottom = bounds.bottom - ((height - bitmapHeight) / 2);
        }
    }

    /**
     * Moves both the page rectangle and the drawing rectangle of one slot by the same offset, so
     * the two stay aligned. It looks the slot up through the host's imageView, and a missing slot
     * or rectangle is skipped.
     */
    private void shiftSlot(PageSlot slotType, int dx, int dy) {
        ImageItem imageSlot = this.host.imageView.findSlot(slotType);
        if (imageSlot != null && imageSlot.bounds != null && imageSlot.clipBounds != null) {
            Rect rect = imageSlot.bounds;
            rect.left += dx;
            rect = imageSlot.bounds;
            rect.right += dx;
            rect = imageSlot.bounds;
            rect.top += dy;
            rect = imageSlot.bounds;
            rect.bottom += dy;
            rect = imageSlot.clipBounds;
            rect.left += dx;
            rect = imageSlot.clipBounds;
            rect.right += dx;
            rect = imageSlot.clipBounds;
            rect.top += dy;
            rect = imageSlot.clipBounds;
            rect.bottom += dy;
        }
    }

    /** Pulls the current image back against the view edges after a drag; returns true if anything moved. */
    private boolean clampAndScroll(int deltaX, int deltaY) {
        // deltaX and deltaY are the whole gesture's displacement from downPoint, and currentSlot
        // must not be null. Horizontal corrections move all three slots so the neighbours stay
        // adjacent. Vertical corrections move only the current slot, and at most one of them
        // applies per call.
        boolean flag = false;
        int diff;
        // Zoomed in, the image is larger than the view, so a drag must not open a gap. For
        // example, a rightward drag that leaves the left edge at 40 with the view starting at 0
        // moves every slot 40 px back to the left.
        if (this.scale > 1.0f) {
            if (deltaX > 0 && this.currentSlot.clipBounds.left > this.viewBounds.left) {
                diff = this.viewBounds.left - this.currentSlot.clipBounds.left;
                flag = true;
                shiftSlot(PageSlot.EPreImage, diff, 0);
                shiftSlot(PageSlot.ECurrentImage, diff, 0);
                shiftSlot(PageSlot.ENextImage, diff, 0);
            }
            if (deltaX < 0 && this.currentSlot.clipBounds.right < this.viewBounds.right) {
                flag = true;
                diff = this.viewBounds.right - this.currentSlot.clipBounds.right;
                shiftSlot(PageSlot.EPreImage, diff, 0);
                shiftSlot(PageSlot.ECurrentImage, diff, 0);
                shiftSlot(PageSlot.ENextImage, diff, 0);
            }
            if (deltaY > 0 && this.currentSlot.clipBounds.top > this.viewBounds.top) {
                flag = true;
                diff = this.viewBounds.top - this.currentSlot.clipBounds.top;
                shiftSlot(PageSlot.ECurrentImage, 0, diff);
            } else if (deltaY < 0 && this.currentSlot.clipBounds.bottom < this.viewBounds.bottom) {
                flag = true;
                diff = this.viewBounds.bottom - this.currentSlot.clipBounds.bottom;
                shiftSlot(PageSlot.ECurrentImage, 0, diff);
            }
            if (flag) {
                postInvalidate();
                return true;
            }
        } else {
            // At scale 1 or below, the image fits inside the view, so the opposite edges are
            // checked: a rightward drag that pushes the right edge past the view's right edge is
            // pulled back by the overshoot.
            if (deltaX > 0 && this.currentSlot.clipBounds.right > this.viewBounds.right) {
                diff = this.viewBounds.right - this.currentSlot.clipBounds.right;
                flag = true;
                shiftSlot(PageSlot.EPreImage, diff, 0);
                shiftSlot(PageSlot.ECurrentImage, diff, 0);
                shiftSlot(PageSlot.ENextImage, diff, 0);
            }
            if (deltaX < 0 && this.currentSlot.clipBounds.left < this.viewBounds.left) {
                flag = true;
                diff = this.viewBounds.left - this.currentSlot.clipBounds.left;
                shiftSlot(PageSlot.EPreImage, diff, 0);
                shiftSlot(PageSlot.ECurrentImage, diff, 0);
                shiftSlot(PageSlot.ENextImage, diff, 0);
            }
            if (deltaY < 0 && this.currentSlot.clipBounds.top < this.viewBounds.top) {
                flag = true;
                diff = this.viewBounds.top - this.currentSlot.clipBounds.top;
                shiftSlot(PageSlot.ECurrentImage, 0, diff);
            } else if (deltaY > 0 && this.currentSlot.clipBounds.bottom > this.viewBounds.bottom) {
                flag = true;
                diff = this.viewBounds.bottom - this.currentSlot.clipBounds.bottom;
                shiftSlot(PageSlot.ECurrentImage, 0, diff);
            }
            if (flag) {
                postInvalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing before layout, because viewBounds is still empty. The text is centered
     * horizontally, and the view's vertical center is used as its baseline.
     */
    private void layoutText() {
        if (this.laidOut && this.placeholderText != null && this.placeholderText.length() > 0) {
            int textWidth = (int) this.textPaint.measureText(this.placeholderText);
            this.textPosition.x = (this.viewBounds.width() - textWidth) / 2;
            this.textPosition.y = this.viewBounds.centerY();
        }
    }

    /**
     * Returns the list position of the slot typed as current, or -1 if the list is missing or has
     * no such slot; with the constructor's order it is 1.
     */
    private int indexOfCurrent() {
        if (this.slots != null) {
            for (int index = 0; index < this.slots.size(); index++) {
                if (((ImageItem) this.slots.get(index)).type == PageSlot.ECurrentImage) {
                    return index;
                }
            }
        }
        return -1;
    }

    /** Places the three slots next to each other at the current view bounds and resets zoom. */
    final void resetSlots() {
        // The previous slot's page is placed one view width to the left of the view. For every
        // slot, the preview is fitted if it is usable, otherwise the thumbnail. With neither,
        // clipBounds keeps its old values.
        ImageItem slot = this.host.imageView.findSlot(PageSlot.EPreImage);
        if (slot != null && slot.bounds != null && slot.clipBounds != null) {
            slot.bounds.left = this.viewBounds.left - this.viewBounds.width();
            slot.bounds.right = this.viewBounds.right - this.viewBounds.width();
            slot.bounds.top = this.viewBounds.top;
            slot.bounds.bottom = this.viewBounds.bottom;
            if (slot.preview == null || slot.preview.isRecycled()) {
                if (slot.thumbnail != null && !slot.thumbnail.isRecycled()) {
                    fitBitmap(slot.thumbnail, slot.bounds, slot.clipBounds);
                }
            } else {
                fitBitmap(slot.preview, slot.bounds, slot.clipBounds);
            }
        }
        ImageItem current = this.host.imageView.findSlot(PageSlot.ECurrentImage);
        // Scroll and scale are cleared before the current slot is laid out, so a page change or
        // relayout always ends at the fitted, unzoomed size.
        this.scrollX = 0;
        this.scale = 1.0f;
        this.scrollY = 0;
        if (current != null && current.bounds != null && current.clipBounds != null) {
            current.bounds.left = this.viewBounds.left;
            current.bounds.right = this.viewBounds.right;
            current.bounds.top = this.viewBounds.top;
            current.bounds.bottom = this.viewBounds.bottom;
            if (current.preview == null || current.preview.isRecycled()) {
                if (current.thumbnail != null && !current.thumbnail.isRecycled()) {
                    fitBitmap(current.thumbnail, current.bounds, current.clipBounds);
                }
            } else {
                fitBitmap(current.preview, current.bounds, current.clipBounds);
            }
            // The zoom base is taken from the freshly fitted rectangle, so later pinch steps scale
            // from the fitted size.
            this.baseSlotWidth = current.clipBounds.width();
            this.baseSlotHeight = current.clipBounds.height();
            this.scaledWidth = this.baseSlotWidth;
            this.scaledHeight = this.baseSlotHeight;
        }
        ImageItem next = this.host.imageView.findSlot(PageSlot.ENextImage);
        if (next != null && next.bounds != null && next.clipBounds != null) {
            // The next slot's page is placed one view width to the right; it only becomes visible
            // when a drag pulls it into the view.
            next.bounds.left = this.viewBounds.left + this.viewBounds.width();
            next.bounds.right = this.viewBounds.right + this.viewBounds.width();
            next.bounds.top = this.viewBounds.top;
            next.bounds.bottom = this.viewBounds.bottom;
            if (next.preview == null || next.preview.isRecycled()) {
                if (next.thumbnail != null && !next.thumbnail.isRecycled()) {
                    fitBitmap(next.thumbnail, next.bounds, next.clipBounds);
                }
            } else {
                fitBitmap(next.preview, next.bounds, next.clipBounds);
            }
        }
        postInvalidate();
    }

    /**
     * Returns null for a missing list or an index outside 0 to size-1, so callers can pass the
     * -1-based neighbours of a missing current slot.
     */
    public final ImageItem getSlot(int index) {
        if (this.slots == null || index < 0 || index >= this.slots.size()) {
            return null;
        }
        return (ImageItem) this.slots.get(index);
    }

    /**
     * Only previews are recycled and cleared. Thumbnails stay, so onDraw falls back to them.
     * System.gc is only a request to the runtime.
     */
    public final void recycleBitmaps() {
        if (this.slots == null || this.slots.size() <= 0) {
            return;
        }
        for (int index = 0; index < this.slots.size(); index++) {
            ImageItem slot = (ImageItem) this.slots.get(index);
            if (slot.preview != null) {
                slot.preview.recycle();
                slot.preview = null;
            }
        }
        System.gc();
    }

    /** Sizes the crop frame to the requested aspect, limited to the image, and centers it on the image. */
    public final void setViewSize(int width, int height) {
        // Requests with a zero or negative size, with no current slot, or outside crop mode are
        // dropped without storing the size. Crop mode must therefore be on before the size is set.
        if (width > 0 && height > 0 && this.currentSlot != null) {
            if (!this.cropMode) {
                return;
            }
            if (this.cropRect == null) {
                this.cropRect = new Rect(0, 0, 0, 0);
            }
            this.lastViewWidth = width;
            this.lastViewHeight = height;
            int newX = width;
            int newY = height;
            float heightRatio;
            float widthRatio;
            float scaleFactor;
            // The requested size is in bitmap pixels. It is first shrunk at its own aspect ratio
            // until it fits the preview, then converted to view pixels by the ratio of displayed
            // width to bitmap width.
            if (this.currentSlot.preview != null && !this.currentSlot.preview.isRecycled()) {
                if (this.currentSlot.clipBounds != null) {
                    heightRatio = (float) newY / newX;
                    widthRatio = (float) newX / newY;
                    // For example, a request of 4000 by 4000 on a 4000 by 3000 preview is cut to
                    // 3000 by 3000. Shown 1080 px wide, the scale factor is 0.27, which gives an
                    // 810 by 810 frame.
                    if (newY > this.currentSlot.preview.getHeight()) {
                        newY = this.currentSlot.preview.getHeight();
                        newX = (int) (widthRatio * newY);
                        if (newX > this.currentSlot.preview.getWidth()) {
                            newX = this.currentSlot.preview.getWidth();
                            newY = (int) (heightRatio * newX);
                        }
                    } else if (newX > this.currentSlot.preview.getWidth()) {
                        newX = this.currentSlot.preview.getWidth();
                        newY = (int) (heightRatio * newX);
                        if (newY > this.currentSlot.preview.getHeight()) {
                            newY = this.currentSlot.preview.getHeight();
                            newX = (int) (newY * widthRatio);
                        }
                    }
                    scaleFactor = (float) this.currentSlot.clipBounds.width() / this.currentSlot.preview.getWidth();
                    newX = (int) (newX * scaleFactor);
                    newY = (int) (newY * scaleFactor);
                    this.baseImageWidth = newX;
                    this.baseImageHeight = newY;
                }
            }
            // The frame is centered on the image's drawing rectangle. Without a usable preview,
            // the requested size is used directly as view pixels and the base size keeps its old
            // value.
            if (this.currentSlot.clipBounds != null) {
                this.cropRect.left = this.currentSlot.clipBounds.left + ((this.currentSlot.clipBounds.width() - newX) / 2);
                this.cropRect.top = this.currentSlot.clipBounds.top + ((this.currentSlot.clipBounds.height() - newY) / 2);
                this.cropRect.right = this.cropRect.left + newX;
                this.cropRect.bottom = this.cropRect.top + newY;
                return;
            }
            // Without a drawing rectangle, only right and bottom are set; left and top keep
            // whatever the frame held before.
            Rect rect = this.cropRect;
            this.cropRect.bottom = newY;
            rect.right = newX;
        }
    }

    public final void setBitmap(Bitmap bitmap, PageSlot slotType) {
        // An unknown slot type is ignored. Scale is reset for any slot, and the bitmap is stored
        // even before layout, although only after layout is it fitted and redrawn.
        ImageItem slot = findSlot(slotType);
        if (slot != null) {
            slot.preview = bitmap;
            this.scale = 1.0f;
            if (this.laidOut && bitmap != null && !bitmap.isRecycled()) {
                // Refitting happens only when the new bitmap's size differs from the rectangle it
                // is shown in. A bitmap of identical size keeps the current position and zoom.
                if (!(bitmap.getWidth() == slot.clipBounds.width() && bitmap.getHeight() == slot.clipBounds.height())) {
                    fitBitmap(slot.preview, slot.bounds, slot.clipBounds);
                    if (this.cropMode) {
                        setViewSize(this.lastViewWidth, this.lastViewHeight);
                    }
                }
                // For the current slot, the zoom base is reset to whatever clipBounds now holds,
                // even when no refit took place.
                if (slotType == PageSlot.ECurrentImage) {
                    this.baseSlotWidth = slot.clipBounds.width();
                    this.baseSlotHeight = slot.clipBounds.height();
                    this.scaledWidth = this.baseSlotWidth;
                    this.scaledHeight = this.baseSlotHeight;
                }
                postInvalidate();
            }
        }
    }

    public final void setText(String text) {
        this.placeholderText = text;
        // An empty string is stored as null, which stops onDraw from drawing any placeholder.
        if (this.placeholderText == null || this.placeholderText.length() <= 0) {
            this.placeholderText = null;
        } else {
            layoutText();
        }
    }

    public final void loadSlot(String path, Bitmap bitmap, PageSlot slotType) {
        // A null or empty path is ignored. The slot type must match one of the three slots,
        // because the result of findSlot is used without a check.
        if (path != null && path.length() > 0) {
            ImageItem slot = findSlot(slotType);
            // Moves the previous page one view width further left, or the next page one view width
            // further right, from wherever it currently is.
            if (slotType == PageSlot.EPreImage) {
                slot.bounds.left -= this.viewBounds.width();
                slot.bounds.right -= this.viewBounds.width();
            } else if (slotType == PageSlot.ENextImage) {
                slot.bounds.left += this.viewBounds.width();
                slot.bounds.right += this.viewBounds.width();
            }
            slot.name = path;
            // The new thumbnail replaces the old one, and the preview is cleared, so the thumbnail
            // is drawn until setBitmap supplies a preview. Fitting and redrawing wait until after
            // layout.
            slot.thumbnail = bitmap;
            slot.preview = null;
            if (this.laidOut && bitmap != null && !bitmap.isRecycled()) {
                fitBitmap(bitmap, slot.bounds, slot.clipBounds);
                postInvalidate();
            }
            // currentSlot is assigned even when the bitmap is missing, so later calls see the slot
            // as current regardless.
            if (slotType == PageSlot.ECurrentImage) {
                this.currentSlot = slot;
                this.currentLoaded = 1;
            }
        }
    }

    public final void setCropMode(boolean enable) {
        // The frame paint is made once and reused on later toggles. Leaving crop mode resets scale
        // to 1 but keeps cropRect and does not re-fit the image.
        this.cropMode = enable;
        if (this.cropMode) {
            if (this.cropPaint == null) {
                this.cropPaint = new Paint();
                this.cropPaint.setStyle(Paint.Style.STROKE);
                this.cropPaint.setStrokeWidth(2.0f);
                this.cropPaint.setColor(Color.rgb(0, 147, 168));
                return;
            }
            return;
        }
        this.scale = 1.0f;
    }

    public final ImageItem findSlotByPath(String path) {
        // Returns the first slot whose name equals the path exactly (compareTo of zero), or null
        // for an empty path or no match.
        if (path == null || path.length() <= 0 || this.slots == null || this.slots.size() <= 0) {
            return null;
        }
        for (int index = 0; index < this.slots.size(); index++) {
            ImageItem slot = (ImageItem) this.slots.get(index);
            if (!(slot.name == null || slot.name.compareTo(path) != 0)) {
                return slot;
            }
        }
        return null;
    }

    public final String getCurrentPath() {
        if (this.currentSlot != null) {
            return this.currentSlot.name;
        }
        return null;
    }

    public final Bitmap getCurrentBitmap() {
        // Returns null when the preview has been recycled, which recycleBitmaps does to every
        // preview.
        if (this.currentSlot == null || this.currentSlot.preview == null || this.currentSlot.preview.isRecycled()) {
            return null;
        }
        return this.currentSlot.preview;
    }

    /** Returns the part of the current bitmap under the crop frame, mapped to bitmap pixels. */
    public final Bitmap cropBitmap() {
        // The frame's offset is measured from the image's top-left corner in view pixels, then
        // scaled to bitmap pixels.
        if (this.currentSlot == null || this.currentSlot.preview == null || this.currentSlot.preview.isRecycled() || this.cropRect == null) {
            return null;
        }
        int cropLeft = this.cropRect.left - this.currentSlot.clipBounds.left;
        int cropTop = this.cropRect.top - this.currentSlot.clipBounds.top;
        int cropWidth = this.cropRect.width();
        int cropHeight = this.cropRect.height();
        float scaleRatio = 1.0f;
        // Bitmap pixels per view pixel, taken from the width unless the widths match. For example,
        // a 4000 px preview shown 1080 px wide gives about 3.7, so a 135 px offset becomes 500.
        if (this.currentSlot.clipBounds.width() != this.currentSlot.preview.getWidth()) {
            scaleRatio = (float) this.currentSlot.preview.getWidth() / this.currentSlot.clipBounds.width();
        } else if (this.currentSlot.clipBounds.height() != this.currentSlot.preview.getHeight()) {
            scaleRatio = (float) this.currentSlot.preview.getHeight() / this.currentSlot.clipBounds.height();
        }
        int adjustedLeft = (int) (cropLeft * scaleRatio);
        cropTop = (int) (cropTop * scaleRatio);
        int adjustedWidth = (int) (cropWidth * scaleRatio);
        int adjustedHeight = (int) (cropHeight * scaleRatio);
        // Only overruns past the right and bottom edges of the bitmap are trimmed before the
        // region is copied into a new Bitmap.
        if (adjustedLeft + adjustedWidth > this.currentSlot.preview.getWidth()) {
            adjustedWidth = this.currentSlot.preview.getWidth() - adjustedLeft;
        }
        if (cropTop + adjustedHeight > this.currentSlot.preview.getHeight()) {
            adjustedHeight = this.currentSlot.preview.getHeight() - cropTop;
        }
        return Bitmap.createBitmap(this.currentSlot.preview, adjustedLeft, cropTop, adjustedWidth, adjustedHeight);
    }

    /**
     * Slots without a name are skipped, as are slots whose drawing rectangle lies wholly left or
     * right of the view. A preview is drawn if usable, otherwise the thumbnail, otherwise the
     * placeholder text. Bitmaps are stretched into clipBounds as a whole, because the source
     * rectangle is null.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        if (this.viewBounds != null) {
            if (this.slots != null && this.slots.size() > 0) {
                for (int index = 0; index < this.slots.size(); index++) {
                    ImageItem slot = (ImageItem) this.slots.get(index);
                    if (slot.name == null || (slot.name != null && slot.name.length() <= 0)) {
                        continue;
                    }
                    if (!(slot.bounds == null || slot.clipBounds == null)) {
                        if (slot.clipBounds.right > this.viewBounds.left && slot.clipBounds.left < this.viewBounds.right) {
                            if (slot.preview != null && !slot.preview.isRecycled()) {
                                canvas.drawBitmap(slot.preview, null, slot.clipBounds, null);
                                // The crop frame is drawn right after any visible slot that shows
                                // a preview, so a partly visible neighbour with a preview also
                                // gets the frame drawn over it.
                                if (!(!this.cropMode || this.cropRect == null || this.cropPaint == null)) {
                                    canvas.drawRect(this.cropRect, this.cropPaint);
                                }
                            } else if (slot.thumbnail == null || slot.thumbnail.isRecycled()) {
                                if (!(this.placeholderText == null || this.textPosition == null || this.textPaint == null)) {
                                    canvas.drawText(this.placeholderText, (float) this.textPosition.x, (float) this.textPosition.y, this.textPaint);
                                }
                            } else {
                                canvas.drawBitmap(slot.thumbnail, null, slot.clipBounds, null);
                            }
                        }
                    }
                }
            }
            super.onDraw(canvas);
        }
    }

    /**
     * Layouts without changes are ignored. The first change sets laidOut, which unlocks fitting in
     * setBitmap and loadSlot, and then rebuilds slot positions, text position and the crop frame
     * from the new visible rectangle.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            this.laidOut = true;
            if (this.viewBounds != null) {
                getLocalVisibleRect(this.viewBounds);
                resetSlots();
                layoutText();
            }
            if (this.cropMode) {
                setViewSize(this.lastViewWidth, this.lastViewHeight);
            }
        }
    }

    /**
     * The action is masked with 255 to drop the pointer index. The cases are the standard
     * constants: 0 DOWN, 1 UP, 2 MOVE, 3 CANCEL, 5 POINTER_DOWN and 6 POINTER_UP. Any handled
     * action returns true, so the whole gesture stays with this view.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (this.viewBounds == null) {
            return false;
        }
        int action = event.getAction() & 255;
        switch (action) {
            case 0:
                if (this.lastTouch == null) {
                    return false;
                }
                // Clears all gesture state. Clearing pinchStarted lets the next pinch capture a
                // new center and new ratios.
                this.scrollX = 0;
                this.pointerCount = 1;
                this.scrollY = 0;
                this.totalDragX = 0;
                this.totalDragY = 0;
                this.lastPinchDistance = 0.0f;
                this.swipeStarted = false;
                this.pinchStarted = false;
                this.downPoint.x = (int) event.getX();
                this.downPoint.y = (int) event.getY();
                this.lastTouch.x = (int) event.getX();
                this.lastTouch.y = (int) event.getY();
                break;
            case 1:
                // In crop mode a release only tidies the frame; it never pages and never counts as
                // a tap.
                if (this.cropMode) {
                    int fullWidth;
                    int fullHeight;
                    // keep a moved crop frame inside the image
                    if (this.cropDirty) {
                        this.cropDirty = false;
                        if (!(this.cropRect == null || this.currentSlot == null)) {
                            // The frame keeps its size and is slid back edge by edge. For example,
                            // a 300 px wide frame at left -50 on an image starting at 0 ends at 0
                            // to 300. Right and bottom are checked last, so they win if the frame
                            // is larger than the image.
                            fullWidth = this.cropRect.width();
                            fullHeight = this.cropRect.height();
                            if (this.cropRect.left < this.currentSlot.clipBounds.left) {
                                this.cropRect.left = this.currentSlot.clipBounds.left;
                                this.cropRect.right = this.cropRect.left + fullWidth;
                            }
                            if (this.cropRect.top < this.currentSlot.clipBounds.top) {
                                this.cropRect.top = this.currentSlot.clipBounds.top;
                                this.cropRect.bottom = this.cropRect.top + fullHeight;
                            }
                            if (this.cropRect.right > this.currentSlot.clipBounds.right) {
                                this.cropRect.right = this.currentSlot.clipBounds.right;
                                this.cropRect.left = this.cropRect.right - fullWidth;
                            }
                            if (this.cropRect.bottom > this.currentSlot.clipBounds.bottom) {
                                this.cropRect.bottom = this.currentSlot.clipBounds.bottom;
                                this.cropRect.top = this.cropRect.bottom - fullHeight;
                            }
                            postInvalidate();
                        }
                    }
                    // keep a resized crop frame inside the image, shrinking it at the aspect ratio if needed
                    if (this.zoomDirty) {
                        this.zoomDirty = false;
                        if (!(this.cropRect == null || this.currentSlot == null)) {
                            fullWidth = this.cropRect.width();
                            fullHeight = this.cropRect.height();
                            // The aspect ratio comes from the base frame size, so any shrink keeps
                            // the frame's original proportions. For example, with a base of 400 by
                            // 300 and a 1200 px frame on an image 1080 px wide, the width is cut
                            // to 1080 and the height becomes 810, centered vertically. Scale is
                            // reset to 1 even though the frame keeps its grown size.
                            float heightRatio = (float) this.baseImageHeight / this.baseImageWidth;
                            float widthRatio = (float) this.baseImageWidth / this.baseImageHeight;
                            if (this.cropRect.left < this.currentSlot.clipBounds.left) {
                                this.cropRect.left = this.currentSlot.clipBounds.left;
                                this.cropRect.right = this.cropRect.left + fullWidth;
                                if (this.cropRect.right > this.currentSlot.clipBounds.right) {
                                    this.cropRect.right = this.currentSlot.clipBounds.right;
                                    fullHeight = (int) (this.cropRect.width() * heightRatio);
                                    this.cropRect.top = this.currentSlot.clipBounds.top + ((this.currentSlot.clipBounds.height() - fullHeight) / 2);
                                    this.cropRect.bottom = this.cropRect.top + fullHeight;
                                }
                                this.scale = 1.0f;
                            }
                            if (this.cropRect.top < this.currentSlot.clipBounds.top) {
                                this.cropRect.top = this.currentSlot.clipBounds.top;
                                this.cropRect.bottom = this.cropRect.top + fullHeight;
                                if (this.cropRect.bottom > this.currentSlot.clipBounds.bottom) {
                                    this.cropRect.bottom = this.currentSlot.clipBounds.bottom;
                                    fullWidth = (int) (this.cropRect.height() * widthRatio);
                                    this.cropRect.left = this.currentSlot.clipBounds.left + ((this.currentSlot.clipBounds.width() - fullWidth) / 2);
                                    this.cropRect.right = this.cropRect.left + fullWidth;
                                }
                                this.scale = 1.0f;
                            }
                            if (this.cropRect.right > this.currentSlot.clipBounds.right) {
                                this.cropRect.right = this.currentSlot.clipBounds.right;
                                this.cropRect.left = this.cropRect.right - fullWidth;
                                if (this.cropRect.left < this.currentSlot.clipBounds.left) {
                                    this.cropRect.left = this.currentSlot.clipBounds.left;
                                    fullHeight = (int) (this.cropRect.width() * heightRatio);
                                    this.cropRect.top = this.currentSlot.clipBounds.top + ((this.currentSlot.clipBounds.height() - fullHeight) / 2);
                                    this.cropRect.bottom = this.cropRect.top + fullHeight;
                                }
                                this.scale = 1.0f;
                            }
                            if (this.cropRect.bottom > this.currentSlot.clipBounds.bottom) {
                                this.cropRect.bottom = this.currentSlot.clipBounds.bottom;
                                this.cropRect.top = this.cropRect.bottom - fullHeight;
                                if (this.cropRect.top < this.currentSlot.clipBounds.top) {
                                    this.cropRect.top = this.currentSlot.clipBounds.top;
                                    fullWidth = (int) (this.cropRect.height() * widthRatio);
                                    this.cropRect.left = this.currentSlot.clipBounds.left + ((this.currentSlot.clipBounds.width() - fullWidth) / 2);
                                    this.cropRect.right = this.cropRect.left + fullWidth;
                                }
                                this.scale = 1.0f;
                            }
                            postInvalidate();
                        }
                    }
                } else if (!this.swipeStarted) {
                    // paging and edge clamping apply unless a zoomed image was only nudged inside the view
                    boolean resetNeeded = this.currentSlot != null && !(this.scale > 1.0f && this.scrollX > -60 && this.scrollX < 60 && this.viewBounds.contains(this.currentSlot.bounds));
                    if (resetNeeded) {
                        // At scale 1 or above, the next image is chosen when the left edge is more
                        // than 60 px off screen and the right edge is at least 60 px inside. For
                        // example, with a view from 0 to 1080, dragging a fitted image 100 px left
                        // gives left -100 and right 980.
                        if (this.scale >= 1.0f) {
                            if (this.currentSlot.clipBounds.left < -60 && this.currentSlot.clipBounds.right <= this.viewBounds.right - 60) {
                                // dragged far enough left: show the next image
                                if (this.host.nextListener != null) {
                                    // The bitmaps shift one slot to the left: current into
                                    // previous and next into current, and the next slot is
                                    // cleared. The slot objects and currentSlot stay the same.
                                    // Without a named next image, nothing moves.
                                    resetNeeded = false;
                                    int index = indexOfCurrent();
                                    ImageItem next = getSlot(index + 1);
                                    if (next != null && next.name != null) {
                                        ImageItem curr = getSlot(index - 1);
                                        curr.preview = this.currentSlot.preview;
                                        curr.thumbnail = this.currentSlot.thumbnail;
                                        curr.name = this.currentSlot.name;
                                        this.currentSlot.preview = next.preview;
                                        this.currentSlot.thumbnail = next.thumbnail;
                                        this.currentSlot.name = next.name;
                                        next.preview = null;
                                        next.thumbnail = null;
                                        next.name = null;
                                        resetNeeded = true;
                                    }
                                    // If the listener returns true, the slots are reset straight
                                    // away. Otherwise a moved page without a preview posts the
                                    // host's threadStarter after 50 ms before the reset. If
                                    // nothing moved, the image is clamped to the view.
                                    if (this.host.nextListener.canExit()) {
                                        resetSlots();
                                        return true;
                                    } else if (resetNeeded) {
                                        if (this.currentSlot.preview == null) {
                                            this.host.handler.postDelayed(this.host.threadStarter, 50);
                                        }
                                        resetSlots();
                                        return true;
                                    } else if (clampAndScroll((int) (event.getX() - this.downPoint.x), (int) (event.getY() - this.downPoint.y))) {
                                        return true;
                                    }
                                }
                            } else if (this.currentSlot.clipBounds.right <= this.viewBounds.width() + 60 || this.currentSlot.clipBounds.left < this.viewBounds.left + 60) {
                                if (clampAndScroll((int) (event.getX() - this.downPoint.x), (int) (event.getY() - this.downPoint.y))) {
                                    return true;
                                }
                            } else if (this.host.previousListener != null) {
                                // dragged far enough right: show the previous image
                                resetNeeded = false;
                                int index = indexOfCurrent();
                                ImageItem prev = getSlot(index - 1);
                                if (prev != null && prev.name != null) {
                                    // The mirror of moving to the next image: current goes into
                                    // the next slot, previous into current, and the previous slot
                                    // is cleared.
                                    ImageItem curr = getSlot(index + 1);
                                    curr.preview = this.currentSlot.preview;
                                    curr.thumbnail = this.currentSlot.thumbnail;
                                    curr.name = this.currentSlot.name;
                                    this.currentSlot.preview = prev.preview;
                                    this.currentSlot.thumbnail = prev.thumbnail;
                                    this.currentSlot.name = prev.name;
                                    prev.preview = null;
                                    prev.thumbnail = null;
                                    prev.name = null;
                                    resetNeeded = true;
                                }
                                if (this.host.previousListener.isReady()) {
                                    resetSlots();
                                    return true;
                                } else if (resetNeeded) {
                                    if (this.currentSlot.preview == null) {
                                        this.host.handler.postDelayed(this.host.threadStarter, 50);
                                    }
                                    resetSlots();
                                    return true;
                                } else if (clampAndScroll((int) (event.getX() - this.downPoint.x), (int) (event.getY() - this.downPoint.y))) {
                                    return true;
                                }
                            }
                        } else if (this.scale < 1.0f) {
                            // The left edge is no more than 60 px off the left side and the image
                            // is not wholly off it. Then either both edges are within 60 px of the
                            // right side and the image is clamped, or it has gone right and the
                            // previous image is shown.
                            if (this.currentSlot.clipBounds.left >= this.viewBounds.left - 60 && this.currentSlot.clipBounds.right >= this.viewBounds.left) {
                                if (this.currentSlot.clipBounds.right <= this.viewBounds.right + 60 && this.currentSlot.clipBounds.left <= this.viewBounds.right) {
                                    if (clampAndScroll((int) (event.getX() - this.downPoint.x), (int) (event.getY() - this.downPoint.y))) {
                                        return true;
                                    }
                                } else if (this.host.previousListener != null) {
                                    resetNeeded = false;
                                    int index = indexOfCurrent();
                                    ImageItem prev = getSlot(index - 1);
                                    if (prev != null && prev.name != null) {
                                        ImageItem curr = getSlot(index + 1);
                                        curr.preview = this.currentSlot.preview;
                                        curr.thumbnail = this.currentSlot.thumbnail;
                                        curr.name = this.currentSlot.name;
                                        this.currentSlot.preview = prev.preview;
                                        this.currentSlot.thumbnail = prev.thumbnail;
                                        this.currentSlot.name = prev.name;
                                        prev.preview = null;
                                        prev.thumbnail = null;
                                        prev.name = null;
                                        resetNeeded = true;
                                    }
                                    if (this.host.previousListener.isReady()) {
                                        resetSlots();
                                        return true;
                                    } else if (resetNeeded) {
                                        if (this.currentSlot.preview == null) {
                                            this.host.handler.postDelayed(this.host.threadStarter, 50);
                                        }
                                        resetSlots();
                                        return true;
                                    } else if (clampAndScroll((int) (event.getX() - this.downPoint.x), (int) (event.getY() - this.downPoint.y))) {
                                        return true;
                                    }
                                }
                            } else if (this.host.nextListener != null) {
                                resetNeeded = false;
                                int index = indexOfCurrent();
                                ImageItem next = getSlot(index + 1);
                                if (next != null && next.name != null) {
                                    ImageItem curr = getSlot(index - 1);
                                    curr.preview = this.currentSlot.preview;
                                    curr.thumbnail = this.currentSlot.thumbnail;
                                    curr.name = this.currentSlot.name;
                                    this.currentSlot.preview = next.preview;
                                    this.currentSlot.thumbnail = next.thumbnail;
                                    this.currentSlot.name = next.name;
                                    next.preview = null;
                                    next.thumbnail = null;
                                    next.name = null;
                                    resetNeeded = true;
                                }
                                if (this.host.nextListener.canExit()) {
                                    resetSlots();
                                    return true;
                                } else if (resetNeeded) {
                                    if (this.currentSlot.preview == null) {
                                        this.host.handler.postDelayed(this.host.threadStarter, 50);
                                    }
                                    resetSlots();
                                    return true;
                                } else if (clampAndScroll((int) (event.getX() - this.downPoint.x), (int) (event.getY() - this.downPoint.y))) {
                                    return true;
                                }
                            }
                        }
                        // a short tap counts as a click
                        if (Math.abs(this.scrollX) < 60 && Math.abs(this.scrollY) < 60) {
                            if (this.clickCount >= 65535) {
                                this.clickCount = 0;
                            } else {
                                this.clickCount++;
                            }
                            // Each tap posts clickRunnable again after 400 ms. Two quick taps
                            // leave two pending posts and advance the counter twice.
                            this.handler.postDelayed(this.clickRunnable, 400);
                        }
                    } else if (Math.abs(this.scrollX) < 60 && Math.abs(this.scrollY) < 60) {
                        if (this.clickCount >= 65535) {
                            this.clickCount = 0;
                        } else {
                            this.clickCount++;
                        }
                        this.handler.postDelayed(this.clickRunnable, 400);
                    }
                }
                break;
            case 2:
                if (this.lastTouch == null) {
                    return false;
                }
                int dx;
                int dy;
                // One finger: dx and dy are measured from the last processed position. Until 60 px
                // of total horizontal travel, the image or frame moves only once the vertical
                // total reaches 60 px. Deltas from before that point only update scrollX and
                // scrollY.
                if (this.pointerCount <= 1) {
                    dx = (int) (event.getX() - this.lastTouch.x);
                    dy = (int) (event.getY() - this.lastTouch.y);
                    this.totalDragX += dx;
                    this.totalDragY += dy;
                    if (Math.abs(this.totalDragX) < 60) {
                        this.scrollX += dx;
                        this.scrollY += dy;
                        this.lastTouch.x = (int) event.getX();
                        this.lastTouch.y = (int) event.getY();
                        if (Math.abs(this.totalDragY) >= 60) {
                            // In crop mode, the drag moves the frame instead of the image and
                            // marks it for clamping on release.
                            if (this.cropMode) {
                                if (this.cropRect != null) {
                                    Rect rect = this.cropRect;
                                    rect.left += dx;
                                    rect = this.cropRect;
                                    rect.right += dx;
                                    rect = this.cropRect;
                                    rect.top += dy;
                                    rect = this.cropRect;
                                    rect.bottom += dy;
                                    this.cropDirty = true;
                                    invalidate();
                                }
                            } else {
                                // The current image follows the finger on both axes, while its
                                // neighbours follow only horizontally, so they stay level with the
                                // view.
                                shiftSlot(PageSlot.EPreImage, dx, 0);
                                shiftSlot(PageSlot.ECurrentImage, dx, dy);
                                shiftSlot(PageSlot.ENextImage, dx, 0);
                                invalidate();
                            }
                        }
                    } else {
                        if (this.cropMode) {
                            if (this.cropRect != null) {
                                Rect rect2 = this.cropRect;
                                rect2.left += dx;
                                rect2 = this.cropRect;
                                rect2.right += dx;
                                rect2 = this.cropRect;
                                rect2.top += dy;
                                rect2 = this.cropRect;
                                rect2.bottom += dy;
                                this.cropDirty = true;
                                invalidate();
                            }
                        } else {
                            shiftSlot(PageSlot.EPreImage, dx, 0);
                            shiftSlot(PageSlot.ECurrentImage, dx, dy);
                            shiftSlot(PageSlot.ENextImage, dx, 0);
                            invalidate();
                        }
                        this.scrollX += dx;
                        this.scrollY += dy;
                        this.lastTouch.x = (int) event.getX();
                        this.lastTouch.y = (int) event.getY();
                    }
                } else if (this.currentSlot.preview != null) {
                    float distance;
                    if (event.getPointerCount() > 1) {
                        distance = (float) Math.sqrt((double) (((event.getX(1) - ((float) this.downPoint.x)) * (event.getX(1) - ((float) this.downPoint.x))) + ((event.getY(1) - ((float) this.downPoint.y)) * (event.getY(1) - ((float) this.downPoint.y)))));
                    } else {
                        distance = (float) Math.sqrt((double) (((event.getX() - ((float) this.downPoint.x)) * (event.getX() - ((float) this.downPoint.x))) + ((event.getY() - ((float) this.downPoint.y)) * (event.getY() - ((float) this.downPoint.y)))));
                    }
                    if (this.cropMode) {
                        // Each move event applies at most one 0.1 step, however far the fingers
                        // moved. The step resizes the crop frame, and the frame is clamped into
                        // the image on release.
                        if (distance - this.lastPinchDistance >= 30.0f) {
                            this.zoomDirty = true;
                            this.lastPinchDistance = distance;
                            applyZoom(this.scale + 0.1f);
                            this.scale += 0.1f;
                        } else if (distance - this.lastPinchDistance <= -30.0f) {
                            this.zoomDirty = true;
                            this.lastPinchDistance = distance;
                            applyZoom(this.scale - 0.1f);
                            this.scale -= 0.1f;
                        }
                    } else if (distance - this.lastPinchDistance >= 30.0f) {
                        // Zooming in stops once scale reaches 10. swipeStarted makes the release
                        // skip paging and the tap check.
                        if (this.scale < 10.0f) {
                            this.swipeStarted = true;
                            this.lastPinchDistance = distance;
                            // The edges are recorded before zooming, so the previous page can
                            // follow the change of the left edge and the next page the change of
                            // the right edge. For example, left moving from 0 to -54 shifts the
                            // previous page 54 px left.
                            dx = this.currentSlot.clipBounds.left;
                            dy = this.currentSlot.clipBounds.right;
                            zoomAround(this.scale + 0.1f, this.pinchCenter);
                            this.scale += 0.1f;
                            dx = this.currentSlot.clipBounds.left - dx;
                            shiftSlot(PageSlot.EPreImage, dx, 0);
                            dx = this.currentSlot.clipBounds.right - dy;
                            shiftSlot(PageSlot.ENextImage, dx, 0);
                            invalidate();
                        }
                    } else if (distance - this.lastPinchDistance <= -30.0f && this.scale - 0.1f > 0.1f) {
                        this.swipeStarted = true;
                        this.lastPinchDistance = distance;
                        dx = this.currentSlot.clipBounds.left;
                        dy = this.currentSlot.clipBounds.right;
                        zoomAround(this.scale - 0.1f, this.pinchCenter);
                        this.scale -= 0.1f;
                        dx = this.currentSlot.clipBounds.left - dx;
                        shiftSlot(PageSlot.EPreImage, dx, 0);
                        dx = this.currentSlot.clipBounds.right - dy;
                        shiftSlot(PageSlot.ENextImage, dx, 0);
                        invalidate();
                    }
                }
                break;
            case 3:
                // a cancelled gesture is consumed as is
                break;
            case 5:
                // Only the second finger sets a pinch baseline. Its distance from downPoint and
                // the midpoint are taken: a down at (100, 200) and a second finger at (500, 500)
                // give 500 and (300, 350). Further fingers are only counted.
                this.pointerCount++;
                if (this.pointerCount == 2) {
                    action = event.getActionIndex();
                    if (action >= 0 && action < event.getPointerCount()) {
                        int pointerX = (int) event.getX(action);
                        int pointerY = (int) event.getY(action);
                        if (this.downPoint != null) {
                            this.lastPinchDistance = (float) Math.sqrt((double) (((this.downPoint.x - pointerX) * (this.downPoint.x - pointerX)) + ((this.downPoint.y - pointerY) * (this.downPoint.y - pointerY))));
                        }
                        // The pinch center is not moved once zoomAround has started using it in
                        // this gesture.
                        if (!(this.pinchCenter == null || this.pinchStarted)) {
                            this.pinchCenter.x = (this.downPoint.x + ((pointerX - this.downPoint.x) / 2));
                            this.pinchCenter.y = (this.downPoint.y + ((pointerY - this.downPoint.y) / 2));
                        }
                    }
                }
                break;
            case 6:
                int pointerIndex;
                int distance2;
                int pointerX2;
                // Two fingers down before the lift. If the first finger lifts, downPoint and
                // lastTouch move to the remaining one, so the image continues without a jump.
                // getPointerId(1) is used as the index to read.
                if (this.pointerCount <= 2) {
                    pointerIndex = event.getActionIndex();
                    if (pointerIndex == 0) {
                        action = event.getPointerId(1);
                        if (action >= 0 && action < event.getPointerCount()) {
                            this.downPoint.x = (int) event.getX(action);
                            this.downPoint.y = (int) event.getY(action);
                            this.lastTouch.x = this.downPoint.x;
                            this.lastTouch.y = this.downPoint.y;
                        }
                    } else if (pointerIndex == 1) {
                        this.lastTouch.x = (int) event.getX();
                        this.lastTouch.y = (int) event.getY();
                    }
                } else {
                    // Three or more fingers before the lift. The pinch baseline and center are
                    // rebuilt between downPoint and a remaining finger, and lastTouch is taken
                    // from the pointer read through getPointerId(2).
                    pointerIndex = event.getActionIndex();
                    int pointerY2;
                    if (pointerIndex == 0) {
                        if (event.getPointerCount() < 2) {
                            return true;
                        }
                        action = event.getPointerId(1);
                        if (action >= 0 && action < event.getPointerCount()) {
                            this.downPoint.x = (int) event.getX(action);
                            this.downPoint.y = (int) event.getY(action);
                        }
                        if (event.getPointerCount() < 3) {
                            return true;
                        }
                        distance2 = event.getPointerId(2);
                        if (distance2 >= 0 && distance2 < event.getPointerCount()) {
                            pointerX2 = (int) event.getX(distance2);
                            pointerY2 = (int) event.getY(distance2);
                            if (this.downPoint != null) {
                                this.lastPinchDistance = (float) Math.sqrt((double) (((this.downPoint.x - pointerX2) * (this.downPoint.x - pointerX2)) + ((this.downPoint.y - pointerY2) * (this.downPoint.y - pointerY2))));
                            }
                            if (!(this.pinchCenter == null || this.pinchStarted)) {
                                this.pinchCenter.x = (this.downPoint.x + ((pointerX2 - this.downPoint.x) / 2));
                                this.pinchCenter.y = (this.downPoint.y + ((pointerY2 - this.downPoint.y) / 2));
                            }
                            this.lastTouch.x = (int) event.getX(distance2);
                            this.lastTouch.y = (int) event.getY(distance2);
                        }
                    } else if (pointerIndex == 1) {
                        if (event.getPointerCount() <= 0) {
                            return true;
                        }
                        action = event.getPointerId(0);
                        if (action >= 0 && action < event.getPointerCount()) {
                            pointerX2 = (int) event.getX(action);
                            pointerY2 = (int) event.getY(action);
                            if (this.downPoint != null) {
                                this.lastPinchDistance = (float) Math.sqrt((double) (((this.downPoint.x - pointerX2) * (this.downPoint.x - pointerX2)) + ((this.downPoint.y - pointerY2) * (this.downPoint.y - pointerY2))));
                            }
                            if (!(this.pinchCenter == null || this.pinchStarted)) {
                                this.pinchCenter.x = (this.downPoint.x + ((pointerX2 - this.downPoint.x) / 2));
                                this.pinchCenter.y = (this.downPoint.y + ((pointerY2 - this.downPoint.y) / 2));
                            }
                        }
                        if (event.getPointerCount() < 3) {
                            return true;
                        }
                        distance2 = event.getPointerId(2);
                        if (distance2 >= 0 && distance2 < event.getPointerCount()) {
                            this.lastTouch.x = (int) event.getX(distance2);
                            this.lastTouch.y = (int) event.getY(distance2);
                        }
                    }
                }
                // The finger count drops for every lift, and the event is also passed to the
                // default View handling.
                this.pointerCount--;
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }
}
