/*
 * Builds and owns a panel: a view manager holding a top title bar, a list view and a bottom bar
 * with one back button. buildUi reads the values from setIcons, setTitle and setBackText, so those
 * calls belong before it. After buildUi, setTitle also updates the top bar, and addItem and
 * refreshList reach the list. The panel starts invisible; setVisible shows or hides it, and the
 * bottom bar's right button hides it again through HideBarListener. LayoutChangeListener shares
 * maxLayoutSize and displayFrame with this class on each layout report from the view manager.
 */
package com.vellatro.uicontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;

import com.vellatro.utility.Alignment;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.ScrollType;
import com.vellatro.utility.SMITViewManager;

public final class TopBarController {
    /**
     * Package-visible so that LayoutChangeListener can match scroll reports against it and lay it
     * out.
     */
    SMITViewManager viewManager;
    private TitleBar        topBar;
    private TitleBar        bottomBar;
    private SAListView      listView;
    private Context         context;
    private String          title;
    private String          backTitle;
    private boolean         showOnStart;
    private Bitmap          backgroundBitmap;
    private Bitmap          topBarBitmap;
    private Bitmap          bottomLeftIcon;
    private Bitmap          bottomCenterIcon;
    private Bitmap          bottomRightIcon;
    private Bitmap listBackground;
    private Bitmap listIcon;
    private Bitmap listIconPressed;
    private Bitmap listSelectIcon;
    private Bitmap listSelectPressed;
    /**
     * Starts at 480 and is overwritten with four fifths of the shorter display side on each layout
     * report from the view manager.
     */
    int maxLayoutSize = 480;
    private DisplayMetrics  displayMetrics;
    /**
     * Scratch rect that LayoutChangeListener fills with the window's visible display frame.
     */
    Rect displayFrame;
    /**
     * this.context is always null at this point, so the given context is always stored. Only the
     * horizontally scrolling view manager is created here; the bars and list wait for buildUi.
     */
    public TopBarController(Context context) {
        if(this.context == null){
            this.context = context;
        }
        this.displayMetrics = this.context.getResources().getDisplayMetrics();
        viewManager = new SMITViewManager(this.context);
        viewManager.setScrollType(ScrollType.HORIZONTALSCROLL);
        displayFrame = new Rect(0,0,0,0);
        backTitle = "back";
    }
    public final SMITViewManager getView() {
        return viewManager;
    }    
    
    /**
     * The background bitmap reaches the view manager at once; the other bitmaps are only stored
     * and are read by the next buildUi. The list background is reset to null on every call.
     */
    public final void setIcons(Bitmap backgroundBitmap, Bitmap topBarBitmap, Bitmap bottomLeftictonOne, Bitmap bottomCenterIcon, Bitmap bottomRightIcon, Bitmap listIcon,
            Bitmap listIconPressed, Bitmap listSelectIcon, Bitmap listSelectPressed) {
        this.backgroundBitmap = backgroundBitmap;
        if(viewManager != null) {
            viewManager.setBackgroundBitmap(this.backgroundBitmap, false);
        }
        this.topBarBitmap = topBarBitmap;
        this.bottomLeftIcon = bottomLeftictonOne;
        this.bottomCenterIcon = bottomCenterIcon;
        this.bottomRightIcon = bottomRightIcon;
        this.listBackground = null;
        this.listIcon = listIcon;
        this.listIconPressed = listIconPressed;
        this.listSelectIcon = listSelectIcon;
        this.listSelectPressed = listSelectPressed;
    }
    /**
     * Before buildUi only the text is stored, and buildUi passes it on. A null title is stored,
     * but TitleBar.setTitle ignores it.
     */
    public final void setTitle(String text) {
        title = text;
        if(topBar != null) {
            topBar.setTitle(title);
            topBar.postInvalidate();
        }
    }
    
    /**
     * Does nothing before buildUi creates the list; the row gets only the title and subtitle, with
     * every other slot null.
     */
    public final void addItem(String title, String subTitle) {
        if(listView != null){
            listView.addItem(null, title, null, subTitle, null);
        }
    }
    
    public final void setVisible(boolean bShow){
        if(bShow) {
            viewManager.setVisibility(View.VISIBLE);
        }
        else{
            viewManager.setVisibility(View.INVISIBLE);
        }
    }
       
    /**
     * Every size is scaled by displayMetrics.density except the fixed 480-pixel widths, the
     * 380-pixel row width and the 800 list height.
     */
    @SuppressLint("NewApi")
    public final void buildUi(){
        viewManager.setTransparentBackground(showOnStart);
        Rect buttonRect;
        // create the top bar
        topBar = new TitleBar(this.context);
        // The title rect is 480px wide and 25dp high; with centering on, onLayout recenters it in
        // the bar's real width.
        buttonRect = new Rect(0,0,480, (int)(25 * displayMetrics.density));
        topBar.setButtonRects(buttonRect, null, null, null);
        topBar.setBackgroundBitmap(topBarBitmap);
        topBar.setTitleAlignment(true, 0, 0);
        topBar.setTitle(title);
        Paint fillingPaint = new Paint();
        fillingPaint.setColor(Color.rgb(83, 118, 122));
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.WHITE);
        titlePaint.setAlpha(128);
        // setPaints copies this paint and onLayout never rescales it, so density + 1 is the final
        // size factor for the top title.
        titlePaint.setTextSize(titlePaint.getTextSize()*(this.displayMetrics.density + 1.0f));
        titlePaint.setTypeface(Typeface.DEFAULT);
        topBar.setPaints(fillingPaint, titlePaint);
        LayoutParams topBarLayoutParams = 
                new LayoutParams(0,0,0,0,480, (int)(35 * displayMetrics.density));
        viewManager.addChild(topBar, topBarLayoutParams, Alignment.ALIGNTOP, true);
        // List view initialization.
        listView = new SAListView(viewManager.getContext());
        listView.setBackgroundImage(listBackground);
        listView.setSeparatorImage(listIcon, listIconPressed);
        buttonRect = new Rect(0,0,380, (int)(60 * displayMetrics.density));
        Rect secondTextRect = new Rect((int)(10 * displayMetrics.density), (int)(2 * displayMetrics.density), (int)(360 * displayMetrics.density), (int)(17 * displayMetrics.density));
        Rect thirdTextRect = new Rect((int)(10 * displayMetrics.density), (int)(36 * displayMetrics.density), (int)(280 * displayMetrics.density), (int)(55 * displayMetrics.density));
        listView.setRowRects(buttonRect, null, secondTextRect, null, thirdTextRect, null);
        listView.setScrollArea((int)(40 * displayMetrics.density), (int)(50 * displayMetrics.density));
        listView.setThumbImages(listSelectPressed, listSelectIcon);
        listView.enableScrollbar();
        listView.setTextEditable(false, false, true);
        listView.setRightMargins();
        listView.setSeparatorHeight();
        Paint firstTextPaint = new Paint();
        firstTextPaint.setColor(Color.LTGRAY);
        firstTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        firstTextPaint.setTextSize(firstTextPaint.getTextSize() * displayMetrics.density);
        Paint textRegularPaint = new Paint();
        textRegularPaint.setColor(Color.GRAY);
        textRegularPaint.setTypeface(Typeface.SERIF);
        textRegularPaint.setTextSize(textRegularPaint.getTextSize() * displayMetrics.density);
        Paint textEditingPaint = new Paint();
        textEditingPaint.setColor(Color.BLACK);
        textEditingPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textEditingPaint.setTextSize(textEditingPaint.getTextSize() * displayMetrics.density);
        Paint textEditingFocusedPaint = new Paint();
        textEditingFocusedPaint.setColor(Color.BLACK);
        textEditingFocusedPaint.setTypeface(Typeface.SERIF);
        textEditingFocusedPaint.setTextSize(textEditingFocusedPaint.getTextSize() * displayMetrics.density);
        listView.setTextPaints(firstTextPaint, textRegularPaint, textRegularPaint, textEditingPaint, textEditingFocusedPaint, textEditingFocusedPaint);
        listView.enablePlaceholders();
        LayoutParams listViewLayoutParams = new LayoutParams(0,(int)(35 * displayMetrics.density),0,(int)(35 * displayMetrics.density),480,800);
        viewManager.addChild(listView, listViewLayoutParams, Alignment.ALIGNMATCHPARENT, true);
        // create the bottom bar
        bottomBar = new TitleBar(context);
        TitleBar titleBar = bottomBar;
        buttonRect = new Rect((int)(5 * displayMetrics.density),(int)(2 * displayMetrics.density), (int)(60 * displayMetrics.density), (int)(33 * displayMetrics.density));
        // The bottom bar has no title and only a right button, which onLayout keeps 5dp from the
        // right edge.
        titleBar.setButtonRects(null, null, null, buttonRect);
        titleBar.setRightMargin((int)(5  * displayMetrics.density));
        // bottomLeftIcon becomes the bottom bar's stretched background.
        titleBar.setBackgroundBitmap(bottomLeftIcon);
        titleBar.setTitleAlignment(false, (int)(65 * displayMetrics.density), (int)(65 * displayMetrics.density));
        // The right button shows bottomCenterIcon normally and bottomRightIcon while pressed; the
        // left and center slots have no rects, so they are never drawn.
        titleBar.setButtonIcons(null, null, bottomCenterIcon, null, null, bottomRightIcon);
        titleBar.setRightText(backTitle);
        Paint bottomBarFillPaint = new Paint();
        bottomBarFillPaint.setColor(Color.rgb(207, 115, 86));
        titleBar.setBackgroundPaint(bottomBarFillPaint);
        LayoutParams bottomBarLayoutParams = 
                new LayoutParams(0,0,0,0,480, (int)(35 * displayMetrics.density));
        viewManager.addChild(bottomBar, bottomBarLayoutParams, Alignment.ALIGNBOTTOM, true);
        // Releasing on the back button hides the whole panel.
        bottomBar.setOnRightClickListener(new HideBarListener(this));
        viewManager.setVisibility(View.INVISIBLE);
        viewManager.setLayoutListener(new LayoutChangeListener(this));
    }
    
    /**
     * Only buildUi reads this value, so a call after buildUi does not change the bottom bar.
     */
    public final void setBackText(String backTitle){
        this.backTitle = backTitle;
    }

    public final int getVisibility() {
        if(null != viewManager){
            return viewManager.getVisibility();
        }
        return View.INVISIBLE;
    }

    /**
     * Clears every list row; before buildUi it does nothing.
     */
    public final void refreshList() {
        if(listView != null){
            listView.clearItems();
        }
    }

}
