/*
 * Custom-drawn bar with up to three tappable buttons and a title line, all painted in onDraw
 * rather than through child views. Callers set rects, bitmaps, paints and text through the
 * setters. onLayout then reads the visible bounds, scales the default text paints once, and
 * repositions the title, center and right rects. onTouchEvent tracks one pressed button or one
 * title drag per gesture, redraws through invalidate, and calls that button's listener on a
 * release inside the pressed rect. ellipsize and layoutText serve every text draw: the first
 * shortens text to fit, the second moves the shared drawPoint to the baseline origin.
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
import android.view.ViewGroup;

import java.util.Locale;

public class TitleBar extends ViewGroup {
    private String              leftText;
    private String              centerText;
    private String              rightText;
    /**
     * These rects are copies made in setButtonRects; while one is null, that element is neither
     * drawn nor hit-tested.
     */
    private Rect                leftButtonRect;
    private Rect                centerButtonRect;
    private Rect                rightButtonRect;
    /**
     * Each button has its own listener type: a release on the left button calls onTick, on the
     * center button onReady, and on the right button onDone.
     */
    private ScrollImgNewsTickListener    leftListener;
    private ScrollImgNewsReadyListener centerListener;
    private ScrollImgNewsDoneListener  rightListener;
    private Bitmap              backgroundBitmap;
    private Bitmap              leftIcon;
    private Bitmap              leftPressedIcon;
    private Bitmap              centerIcon;
    private Bitmap              centerPressedIcon;
    private Bitmap              rightIcon;
    private Bitmap              rightPressedIcon;
    /**
     * Set only by disableBackground and never cleared here, so from then on onDraw paints neither
     * the fill nor the bitmap behind the buttons.
     */
    private boolean             backgroundDisabled;
    /**
     * True makes onDraw stretch backgroundBitmap over bounds; false makes it draw into the
     * aspect-preserving bitmapRect instead.
     */
    private boolean             bitmapStretched;
    private Rect                bounds;
    private Rect                bitmapRect;
    /**
     * Gap in pixels kept between the right button and the bar's right edge; it is applied only in
     * onLayout.
     */
    private int                 rightMargin;
    private boolean             leftIconHidden; // if the icon of left button should be hidden
    private boolean             centerIconHidden;
    private boolean             rightIconHidden;
    /**
     * Reused for every text draw in onDraw, so no Point is allocated per frame; each use first
     * sets it to the rect's bottom-left.
     */
    private Point               drawPoint;
    private boolean             titleCentered;
    private boolean             centerButtonCentered; // if the center button should be centered
    private Paint               bitmapPaint;
    private Paint               leftTextPaint;
    private Paint               centerTextPaint;
    private Paint               rightTextPaint;
    /**
     * Guards the one-time density scaling of the default paints in onLayout; without it, every
     * changed layout would multiply the text size again.
     */
    private boolean             textScaled;
    private Paint               defaultTextPaint;
    private Paint               defaultTitlePaint;
    private Paint               backgroundFill;
    /**
     * Button fills hold references to the shared darkFill and lightFill, and are drawn when a
     * button has no usable icon.
     */
    private Paint               leftFill;
    private Paint               leftPressedFill;
    private Paint               centerFill;
    private Paint               centerPressedFill;
    private Paint               rightFill;
    private Paint               rightPressedFill;
    /**
     * At most one of these flags is set per gesture, because touch-down picks the first rect hit
     * in left, center, right order.
     */
    private boolean             leftPressed;
    private boolean             centerPressed;
    private boolean             rightPressed;
    /**
     * A hidden button is neither drawn nor hit-tested on touch-down.
     */
    private boolean             leftVisible;
    private boolean             centerVisible;
    private boolean             rightVisible;
    // Title drawing information
    private DisplayMetrics      displayMetrics;
    /**
     * True from a touch-down inside titleRect until the gesture ends or is cancelled; while set,
     * horizontal moves shift displayedTitle.
     */
    private boolean             titleDragging;
    private String              titleText;          // the full title text
    /**
     * Null after a drag past the last character, which makes onDraw skip the title.
     */
    private String              displayedTitle;     // the currently-displayed title
    private Point               touchPoint;         // point of initial touch
    private Rect                titleRect;          // area in which title can be displayed
    private Paint               titlePaint;
    /**
     * Horizontal insets that titleRect takes when the title is not centered or does not fit its
     * centered width.
     */
    private int                 titleLeftPadding;
    private int                 titleRightPadding;
    private Paint 				darkFill;
    private Paint 				lightFill;
    
    /**
     * initDefaults must run in each constructor, because onDraw, onLayout and onTouchEvent use the
     * paints, rects and drawPoint it creates.
     */
    @SuppressWarnings("deprecation")
    public TitleBar(Context context) {
        super(context);
        // assign density multipliers
        displayMetrics = context.getResources().getDisplayMetrics();
        // create default values
        initDefaults();
    }

    @SuppressWarnings("deprecation")
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // assign density multipliers
        displayMetrics = context.getResources().getDisplayMetrics();
        // create default values
        initDefaults();
    }

    /**
     * Returns the text unchanged when an input is missing, the rect is empty, or the text is
     * narrower than destRect. Otherwise it cuts the text down until it fits and then swaps its
     * last two characters for two dots. Example with 10px characters, a 60px rect and ten
     * characters: 100px fails, 7 characters (70px) fail, 4 characters (40px) fit, and the result
     * is two characters plus two dots. Text exactly as wide as the rect still loses its last two
     * characters.
     */
    private static String ellipsize(String text, Rect destRect, Paint paint) {
        if((text != null) && (destRect != null) && (destRect.width() > 0) && (destRect.height() > 0) && (paint != null)) {
            int measuredWidth = (int)paint.measureText(text);
            if(measuredWidth >= destRect.width()) {
                String ellipses = "..";
                String newText = text;
                // Each pass cuts the original text to three characters fewer than the current
                // candidate. The loop stops early once the candidate has two characters or fewer.
                while(paint.measureText(newText) > destRect.width()) {
                    int newLength = newText.length() - 1;
                    if(newText.length() - ellipses.length() <= 0) {
                        break;
                    }
                    newText = text.substring(0, newLength - ellipses.length()); // leave room for ellipsis
                }
                // The dots replace the last two characters, so the result keeps the candidate's
                // length; a candidate of two characters or fewer is returned without dots.
                int resultLength = newText.length() - ellipses.length();
                if(resultLength > 0) {
                    newText = newText.substring(0, resultLength); 
                    newText = newText + ellipses;
                }
                return newText;
            }
        }
        return text;
    }
    
    /**
     * Moves drawPoint to the text's baseline origin inside fillRect. The x coordinate is changed
     * only when centering applies, so callers must first set drawPoint.x to the rect's left edge.
     */
    @SuppressWarnings("deprecation")
    private void layoutText(String text, Rect fillRect, Paint paint, Boolean centered, Point drawPoint) {
        if((text != null) && (fillRect != null) && (paint != null) && (drawPoint != null)) {
            // determine font type information
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int lineHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            // determine text placement
            int measuredWidth = (int)paint.measureText(text);
            // Example: a 100px rect and 61px of text leave 39px. x becomes left + 19, and the odd
            // remainder adds one density step, giving left + 21 at density 2.
            if(centered && (measuredWidth < fillRect.width())) {
                int leftover = fillRect.width() - measuredWidth;
                drawPoint.x = fillRect.left + leftover / 2;
                if(leftover % 2 > 0) {
                    drawPoint.x = (int)(drawPoint.x + displayMetrics.density);
                }
            }
            // Puts the baseline three quarters of the spare height above the bottom: a 40px rect
            // with a 20px line gives y = bottom - 15. Lines under 2px keep y at the bottom edge.
            if(lineHeight >= 2) {
                drawPoint.y = fillRect.bottom - (fillRect.height() - lineHeight) * 3 / 4;
            }
            else {
                drawPoint.y = fillRect.bottom;
            }
        }
    }

    // initialize default values
    @SuppressWarnings("deprecation")
    private void initDefaults() {
        bitmapPaint = null;
        // Text paints start as references to these two LTGRAY paints, which onLayout scales by
        // density once; paints passed to the setters replace the references and are not scaled.
        defaultTitlePaint = new Paint();
        defaultTitlePaint.setAntiAlias(true);
        defaultTitlePaint.setColor(Color.LTGRAY);
        titlePaint = defaultTitlePaint; 
        backgroundFill = new Paint();
        backgroundFill.setColor(Color.argb(255, 55, 99, 102));
        
        darkFill = new Paint();
        darkFill.setColor(Color.rgb(18, 78, 85));
        lightFill = new Paint();
        lightFill.setColor(Color.rgb(48, 99, 106));
        // All three buttons share the same two fill objects, so a change to darkFill or lightFill
        // affects every button.
        leftFill = darkFill;
        leftPressedFill = lightFill;
        centerFill = darkFill;
        centerPressedFill = lightFill;
        rightFill = darkFill;
        rightPressedFill = lightFill;
        defaultTextPaint = new Paint();
        defaultTextPaint.setAntiAlias(true);
        defaultTextPaint.setColor(Color.LTGRAY);        
        leftTextPaint = defaultTextPaint;
        centerTextPaint = defaultTextPaint;
        rightTextPaint = defaultTextPaint;
        backgroundBitmap = null;
        leftIcon = null;
        leftPressedIcon = null;
        centerIcon = null;
        centerPressedIcon = null;
        rightIcon = null;
        rightPressedIcon = null;
        titleText = null;
        leftText = null;
        centerText = null;
        rightText = null;
        // bounds and bitmapRect start empty and are filled by onLayout. Until then
        // updateBitmapRect does nothing, and onDraw clips to an empty rect, so nothing shows.
        bounds = new Rect(0, 0, 0, 0);
        bitmapRect = new Rect(0, 0, 0, 0);
        titleRect = null;
        leftButtonRect = null;
        centerButtonRect = null;
        rightButtonRect = null;
        drawPoint = new Point();
        leftListener = null;
        rightMargin = 0;
        centerListener = null;
        rightListener = null;
        backgroundDisabled = false;
        bitmapStretched = true;
        titleCentered = true;
        textScaled = false;
        leftVisible = true;
        centerVisible = true;
        rightVisible = true;

        leftPressed = false;
        centerPressed = false;
        rightPressed = false;
        // A ViewGroup skips onDraw by default; clearing this flag lets onDraw run so the bar
        // paints itself.
        setWillNotDraw(false);
    }

    /**
     * updateBitmapRect()
     * - recalculates the proportional rect of the background bitmap.
     */
    private void updateBitmapRect() {
        // Scales the bitmap, keeping its ratio, until it covers bounds in both directions, then
        // centers it. Example: a 200x100 bitmap in 400x50 bounds becomes 400x200, so the rect is
        // (0, -75, 400, 125) and the clip in onDraw crops it.
        if((backgroundBitmap != null) && (bounds.width() > 0) && (bounds.height() > 0)) {
            int newWidth = backgroundBitmap.getWidth();
            int newHeight = backgroundBitmap.getHeight();
            float whRatio = (float)newWidth / (float)newHeight;
            float hwRatio = (float)newHeight / (float)newWidth;
            if(newWidth != bounds.width()) {
                newWidth = bounds.width();
                newHeight = (int)(newWidth * hwRatio);
                if(newHeight < bounds.height()) {
                    // height still not enough; adjust for height
                    newHeight = bounds.height();
                    newWidth = (int)(newHeight * whRatio);
                }
            }
            else if(newHeight != bounds.height()) {
                newHeight = bounds.height();
                newWidth = (int)(newHeight * whRatio);
                if(newWidth < bounds.width()) {
                    // width still not enough; adjust for width
                    newWidth = bounds.width();
                    newHeight = (int)(newWidth * hwRatio);
                }
            }
            bitmapRect.left = (bounds.width() - newWidth) / 2;
            bitmapRect.top = (bounds.height() - newHeight) / 2;
            bitmapRect.right = bitmapRect.left + newWidth;
            bitmapRect.bottom = bitmapRect.top + newHeight;
            invalidate();
        }
    }
    /**
     * Also clears the View's own background drawable, so neither that drawable nor onDraw's fill
     * or bitmap is shown.
     */
    public final void disableBackground() {
        backgroundDisabled = true;
        this.setBackgroundDrawable(null);
        invalidate();
    }
    public final void setRightMargin(int margin) {
        rightMargin = margin;
    }
    /**
     * Recomputes bitmapRect at once when bounds exist; before the first layout, onLayout does this
     * instead.
     */
    public final void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        bitmapStretched = true;
        updateBitmapRect();
    }
    /**
     * Icons are kept by reference. onDraw falls back to the matching fill whenever an icon is null
     * or recycled.
     */
    public final void setButtonIcons(Bitmap left, Bitmap center, Bitmap right, Bitmap leftPressed, Bitmap centerPressed, Bitmap rightPressed) {
        this.leftIcon = left;
        this.leftPressedIcon = leftPressed;
        this.centerIcon = center;
        this.centerPressedIcon = centerPressed;
        this.rightIcon = right;
        this.rightPressedIcon = rightPressed;
    }
    /**
     * Stores a copy, so later changes to the caller's Paint do not reach the bar; null keeps the
     * current fill.
     */
    public final void setBackgroundPaint(Paint fillPaint) {
        if(fillPaint != null) {
            backgroundFill = new Paint(fillPaint);
        }
    }
    /**
     * Either argument may be null to keep the current paint. The title copy is forced to
     * anti-alias and is not scaled by onLayout.
     */
    public final void setPaints(Paint bitmapBackgroundPaint, Paint titleTextPaint) {
        if(bitmapBackgroundPaint != null) {
            bitmapPaint = new Paint(bitmapBackgroundPaint);
        }
        if(titleTextPaint != null) {
            titlePaint = new Paint(titleTextPaint);
            titlePaint.setAntiAlias(true);
        }
    }
    /**
     * Copies each non-null rect; null keeps the rect set earlier, so a rect cannot be cleared
     * here. Set the rects before layout, because onLayout repositions the title, center and right
     * rects only when the layout changes.
     */
    public final void setButtonRects(Rect title, Rect left, Rect center, Rect right) {
        if(title != null) {
            titleRect = new Rect(title);
        }
        if(left != null) {
            leftButtonRect = new Rect(left);
        }
        if(center != null) {
            centerButtonRect = new Rect(center);
        }
        if(right != null) {
            rightButtonRect = new Rect(right);
        }
    }
    /**
     * A null listener makes a release on that button only clear its pressed state.
     */
    public final void setOnLeftClickListener(ScrollImgNewsTickListener cl) {
        leftListener = cl;
    }
    public final void setOnCenterClickListener(ScrollImgNewsReadyListener cl) {
        centerListener = cl;
    }
    public final void setOnRightClickListener(ScrollImgNewsDoneListener cl) {
        rightListener = cl;
    }
    /**
     * Null is ignored. Otherwise this drops any drag offset and repositions titleRect horizontally
     * by the same rules as onLayout. A title that fits is centered in bounds at the rect's current
     * width. A title that does not fit widens the rect to bounds minus the paddings, and later
     * titles keep that wider width. Before the first layout bounds has zero width, so a centered
     * rect gets a negative left until onLayout runs. Without a titleRect only the text is stored
     * and no redraw is posted.
     */
    @SuppressWarnings("deprecation")
	public final void setTitle(String text) {
        if(text != null) {
            titleText = new String(text);
            displayedTitle = titleText;
            if(titleRect != null) {
                int measuredWidth = 0;
                if((titlePaint != null) && (titleText != null)) {
                    measuredWidth = (int)titlePaint.measureText(titleText);
                }
                if(titleCentered) {
                    int centeredWidth = titleRect.width();
                    if(measuredWidth <= centeredWidth) {
                        titleRect.left = (bounds.width() - centeredWidth) / 2;
                        titleRect.right = titleRect.left + centeredWidth;
                    }
                    else {
                        titleRect.left = titleLeftPadding;
                        titleRect.right = bounds.width() - titleRightPadding;
                    }
                }
                else {
                    titleRect.left = titleLeftPadding;
                    titleRect.right = bounds.width() - titleRightPadding;
                }
                postInvalidate();
            }
        }
    }
    
    public final void setLeftVisible(boolean visible) {
        leftVisible = visible;
    }
    
    /**
     * The new alignment takes effect at the next setTitle or changed layout, where titleRect is
     * repositioned; the centering in onDraw reads the flag directly.
     */
    public final void setTitleAlignment(boolean center, int leftPadding, int rightPadding) {
        titleCentered = center;
        titleLeftPadding = leftPadding;
        titleRightPadding = rightPadding;
    }
    /**
     * Returns the full title, not the drag-shifted displayedTitle.
     */
    public final String getPath() {
        return titleText;
    }
    public final void setTitlePaint(Paint titleTextPaint) {
        if(titleTextPaint != null) {
            titlePaint = new Paint(titleTextPaint);
            titlePaint.setAntiAlias(true);
        }
    }
    /**
     * Null is ignored, so button text can be replaced but not removed through these setters.
     */
    public final void setLeftText(String text) {
        if(text != null) {
            leftText = new String(text);
        }
    }
    
    public final void setCenterVisible(boolean visible) {
        centerVisible = visible;
    }
    
    /**
     * Only the icon or fill is skipped; the left text is still drawn and the button still takes
     * touches.
     */
    public final void hideLeftIcon() {
    	leftIconHidden = true;
    }
    public final void setCenterText(String text) {
        if(text != null) {
            centerText = new String(text);
        }
    }
    /**
     * Makes onLayout center the center button in bounds while keeping its width; no call here
     * undoes it.
     */
    public final void centerButtonCentered() {
        centerButtonCentered = true;
    }
    public final void setRightText(String text) {
        if(text != null) {
            rightText = new String(text);
        }
    }
    /**
     * Paints in a fixed order, so later layers cover earlier ones: background, left button, title,
     * center button, right button. A button draws its pressed icon or fill while its pressed flag
     * is set. A null or recycled bitmap falls back to the fill, because drawing a recycled bitmap
     * throws. Button text is drawn over the button's image.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if(bounds == null) {
            return;
        }
        // Everything after this point is clipped to the visible bounds, so an oversized bitmapRect
        // or overlong text is cut at the edges.
        canvas.clipRect(bounds);
        if(backgroundDisabled == false) {
            if(bounds != null) {
                if((backgroundBitmap == null) || backgroundBitmap.isRecycled()) {
                    if(backgroundFill != null) {
                        canvas.drawRect(bounds, backgroundFill);
                    }
                }
                else {
                    if(bitmapStretched) {
                        canvas.drawBitmap(backgroundBitmap, null, bounds, bitmapPaint);
                    }
                    else {
                        canvas.drawBitmap(backgroundBitmap, null, bitmapRect, bitmapPaint);
                    }
                }
            }
        }
        if(leftVisible && (leftButtonRect != null)) {
	        if (leftIconHidden == false) {
	            if(leftPressed == false) {
	                if((leftIcon == null) || leftIcon.isRecycled()) {
	                    if(leftFill != null) {
	                        canvas.drawRect(leftButtonRect, leftFill);
	                    }
	                }
	                else {
	                    canvas.drawBitmap(leftIcon, null, leftButtonRect, bitmapPaint);
	                }
	            }
	            else {
	                // left is pressed
	                if((leftPressedIcon == null) || leftPressedIcon.isRecycled()) {
	                    if(leftPressedFill != null) {
	                        canvas.drawRect(leftButtonRect, leftPressedFill);
	                    }
	                }
	                else {
	                    canvas.drawBitmap(leftPressedIcon, null, leftButtonRect, bitmapPaint);
	                }
	            }
	        }
	        // drawPoint is reset to the rect's bottom-left first, because layoutText overwrites x
	        // only when it centers.
	        if (leftText != null) {
	            drawPoint.x = leftButtonRect.left;
	            drawPoint.y = leftButtonRect.bottom;
	            String text = ellipsize(leftText, leftButtonRect, leftTextPaint);
	            layoutText(leftText, leftButtonRect, leftTextPaint, true, drawPoint);
	            canvas.drawText(text, drawPoint.x, drawPoint.y, leftTextPaint);
	        }
        }
        // displayedTitle is null after a drag past the end of the title, which leaves the title
        // blank until the gesture ends.
        if((titleRect != null) && (displayedTitle != null)) {
            drawPoint.x = titleRect.left;
            drawPoint.y = titleRect.bottom;
            String newText = ellipsize(displayedTitle, titleRect, titlePaint);
            layoutText(displayedTitle, titleRect, titlePaint, titleCentered, drawPoint);
            canvas.drawText(newText, drawPoint.x, drawPoint.y, titlePaint);
        }
        if(centerVisible && (centerButtonRect != null)) {
        	if(centerIconHidden == false) {
	            if(centerPressed == false) {
	                if((centerIcon == null) || centerIcon.isRecycled()) {
	                    if(centerFill != null) {
	                        canvas.drawRect(centerButtonRect, centerFill);
	                    }
	                }
	                else {
	                    canvas.drawBitmap(centerIcon, null, centerButtonRect, bitmapPaint);
	                }
	            }
	            else {
	                // center is pressed
	                if((centerPressedIcon == null) || centerPressedIcon.isRecycled()) {
	                    if(centerPressedFill != null) {
	                        canvas.drawRect(centerButtonRect, centerPressedFill);
	                    }
	                }
	                else {
	                    canvas.drawBitmap(centerPressedIcon, null, centerButtonRect, bitmapPaint);
	                }
	            }
        	}
            if(centerText != null) {
                drawPoint.x = centerButtonRect.left;
                drawPoint.y = centerButtonRect.bottom;
                String text = ellipsize(centerText, centerButtonRect, centerTextPaint);
                layoutText(centerText, centerButtonRect, leftTextPaint, true, drawPoint);
                canvas.drawText(text, drawPoint.x, drawPoint.y, centerTextPaint);
            }
        }
        
        if(rightVisible && (rightButtonRect != null)) {
        	if(rightIconHidden == false) {
	            if(rightPressed == false) {
	                if((rightIcon == null) || rightIcon.isRecycled()) {
	                    if(backgroundFill != null) {
	                        canvas.drawRect(rightButtonRect, rightFill);
	                    }
	                }
	                else {
	                    canvas.drawBitmap(rightIcon, null, rightButtonRect, bitmapPaint);
	                }
	            }
	            else {
	                // right is pressed
	                if((rightPressedIcon == null) || rightPressedIcon.isRecycled()) {
	                    if(rightPressedFill != null) {
	                        canvas.drawRect(rightButtonRect, rightPressedFill);
	                    }
	                }
	                else {
	                    canvas.drawBitmap(rightPressedIcon, null, rightButtonRect, bitmapPaint);
	                }
	            }
        	}
        	if(rightText != null) {
                drawPoint.x = rightButtonRect.left;
                drawPoint.y = rightButtonRect.bottom;
                String text = ellipsize(rightText, rightButtonRect, rightTextPaint);
                layoutText(rightText, rightButtonRect, rightTextPaint, true, drawPoint);
                canvas.drawText(text, drawPoint.x, drawPoint.y, rightTextPaint);
            }
        }
    }
    /**
     * Does its work only when the size or position changed. bounds comes from the visible rect in
     * local coordinates; bitmapRect is seeded from the same rect and then recomputed.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void onLayout(boolean changed, int l, int t,
            int r, int b) {
        if(changed == true) {
            // update our "bounds" and "bitmap rect" rects
            getLocalVisibleRect(bounds);
            getLocalVisibleRect(bitmapRect);
            updateBitmapRect();
            
            // Scales only the two default paints, and only once; paints given through setPaints or
            // setTitlePaint keep their own size.
            if(textScaled == false) {
                defaultTitlePaint.setTextSize(defaultTitlePaint.getTextSize() * displayMetrics.density);
                defaultTextPaint.setTextSize(defaultTextPaint.getTextSize() * displayMetrics.density);
                textScaled = true;
            }
            // Example: a 480px-wide bar with a 480px titleRect and a title that fits gives left 0
            // and right 480.
            if(titleRect != null) {
                int measuredWidth = 0;
                if((titlePaint != null) && (titleText != null)) {
                    measuredWidth = (int)titlePaint.measureText(titleText);
                }
                if(titleCentered) {
                    int centeredWidth = titleRect.width();
                    if(measuredWidth <= centeredWidth) {
                        titleRect.left = (bounds.width() - centeredWidth) / 2;
                        titleRect.right = titleRect.left + centeredWidth;
                    }
                    else {
                        titleRect.left = titleLeftPadding;
                        titleRect.right = bounds.width() - titleRightPadding;
                    }
                }
                else {
                    titleRect.left = titleLeftPadding;
                    titleRect.right = bounds.width() - titleRightPadding;
                }
            }
            // Example: a 100px-wide center rect in a 480px bar moves to left 190, right 290.
            if((centerButtonRect != null) && centerButtonCentered) {
                int centeredWidth = centerButtonRect.width();
                    centerButtonRect.left = (bounds.width() - centeredWidth) / 2;
                    centerButtonRect.right = centerButtonRect.left + centeredWidth;
            }
            // Pins the right button to the right edge minus rightMargin, keeping its width. At
            // density 2, the bottom bar's 110px button with a 10px margin in a 960px bar lands at
            // left 840, right 950.
            if(rightButtonRect != null) {
                int centeredWidth = rightButtonRect.width();
                rightButtonRect.right = bounds.right - rightMargin;
                rightButtonRect.left = rightButtonRect.right - centeredWidth;
            }
        }
    }
    
    /**
     * Handles one gesture at a time from the raw getAction value; any other action code, including
     * ones carrying pointer-index bits, goes to the ViewGroup default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for the handled actions, including a down outside every rect, keeps this
        // view receiving the rest of the gesture.
        boolean eventHandled = true;
        int action = event.getAction();
        // Cancel clears every pressed flag and, if the title was being dragged, restores the
        // shortened full title.
        if(action == MotionEvent.ACTION_CANCEL) {
            // forget this gesture
            if(titleDragging) {
                displayedTitle = ellipsize(titleText, titleRect, titlePaint);
            }
            leftPressed = false;
            centerPressed = false;
            rightPressed = false;
            titleDragging = false;
            invalidate();
        }
        else if(action == MotionEvent.ACTION_DOWN) {
            // if applicable, react to the event we care about
            if(leftVisible && (leftButtonRect != null) && leftButtonRect.contains((int)event.getX(), (int)event.getY())) {
                leftPressed = true;
                invalidate();
            }
            else if(centerVisible && (centerButtonRect != null) && centerButtonRect.contains((int)event.getX(), (int)event.getY())) {
                centerPressed = true;
                invalidate();
            }
            else if(rightVisible && (rightButtonRect != null) && rightButtonRect.contains((int)event.getX(), (int)event.getY())) {
                rightPressed = true;
                invalidate();
            }
            else if((titleRect != null) && (titleText != null) && (titleText.length() > 0) && titleRect.contains((int)event.getX(), (int)event.getY())) {
                titleDragging = true;
                if(touchPoint == null) {
                    touchPoint = new Point(0, 0);
                }
                // Only the horizontal start is used later; touchPoint is allocated on the first
                // title drag and reused afterwards.
                touchPoint.x = (int)event.getX();
                touchPoint.y = (int)event.getY();
            }
        }
        else if(action == MotionEvent.ACTION_MOVE) {
            if(titleDragging) {
                // see how many character movements this is
                int charactersMoved = ((int)event.getX() - touchPoint.x);
                if(getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                    charactersMoved = charactersMoved / (int)titlePaint.measureText("\u6d4b");
                }
                else {
                    charactersMoved = charactersMoved / (int)titlePaint.measureText("g");
                }
                if(charactersMoved >= 0) {
                    // they're trying to move us too far right.
                    // we currently don't support this, so ignore action.
                    return eventHandled;
                }
                else {
                    // move title over the number of characters specified
                    charactersMoved = -charactersMoved;
                }
                // Dragging as many characters as the title holds, or more, leaves nothing to draw.
                if(charactersMoved >= titleText.length()) {
                    // we don't have that many characters
                    displayedTitle = null;
                }
                else {
                    // determine the string starting at that character
                    displayedTitle = titleText.substring(charactersMoved);
                    displayedTitle = ellipsize(displayedTitle, titleRect, titlePaint);
                }
                invalidate();
            }
        }
        else if(action == MotionEvent.ACTION_UP) {
            // Release clears the pressed flag and redraws wherever the finger is; only a release
            // inside the same rect calls the listener.
            if(leftPressed) {
                // cancel leftPressed
                leftPressed = false;
                invalidate();
                if((leftButtonRect != null) && leftButtonRect.contains((int)event.getX(), (int)event.getY())) {
                    // leftButton is released within leftButtonRect
                    if(leftListener != null) {
                        // call leftButton's click listener
                        leftListener.onTick();
                    }
                }
            }
            else if(centerPressed) {
                // cancel centerPressed
                centerPressed = false;
                invalidate();
                if((centerButtonRect != null) && centerButtonRect.contains((int)event.getX(), (int)event.getY())) {
                    // centerButton is released within centerButtonRect
                    if(centerListener != null) {
                        // call centerButton's click listener
                        centerListener.onReady();
                    }
                }
            }
            else if(rightPressed) {
                // cancel rightPressed
                rightPressed = false;
                invalidate();
                if((rightButtonRect != null) && rightButtonRect.contains((int)event.getX(), (int)event.getY())) {
                    // rightButton is released within rightButtonRect
                    if(rightListener != null) {
                        // call rightButton's click listener
                        rightListener.onDone();
                    }
                }
            }
            else if(titleDragging) {
                // Ending a drag snaps back to the start of the title, shortened to fit.
                titleDragging = false;
                displayedTitle = ellipsize(titleText, titleRect, titlePaint);
                invalidate();
            }
        }
        else {
            eventHandled = super.onTouchEvent(event);
        }
        return eventHandled;
    }
}
