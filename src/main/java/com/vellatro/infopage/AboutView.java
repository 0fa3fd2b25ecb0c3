/*
 * Builds a full-screen about page: a title bar with a back button across the top and a scrolling
 * text block below, drawn over a stretched background bitmap or a dark-gray fill. Callers set
 * images with setImages and then call init, which hands those bitmaps to the title bar and adds
 * both children. onLayout then fits the children to the visible rect. A back press travels from
 * the title bar through AboutBackListener to the AboutCallback given to setListener, and every
 * touch is consumed.
 */
package com.vellatro.infopage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.TitleBar;

public final class AboutView extends ViewGroup
{
	/**
	 * Package-visible so AboutBackListener can read it; while null, back presses are ignored.
	 */
	AboutCallback listener;
	private String infoText;
	private Context context;
	private Rect titleRect;
	private Rect padding;
	private Rect textRect;
	private Rect bounds;
	private Bitmap background;
	private Bitmap titleImage;
	private Bitmap backImage;
	private Bitmap rightImage;
	private TextView infoView;
	private TitleBar titleBar;
	/**
	 * Set only by hide; once true, onDraw stops painting the background.
	 */
	private boolean hidden;
	private Paint fillPaint;
	private DisplayMetrics metrics;

	public AboutView(Context con)
	{
		super(con);
		this.context = con;
		this.metrics = con.getResources().getDisplayMetrics();
	}

	/**
	 * setBackgroundColor(0) installs a transparent color drawable, so getBackground returns that
	 * drawable here and its alpha can be zeroed.
	 */
	public final void hide()
	{
		this.hidden = true;
		this.setBackgroundColor(0);
		this.getBackground().setAlpha(0);
		this.invalidate();
	}

	public final void setImages(Bitmap bgImage, Bitmap titleImg, Bitmap backImg, Bitmap rightImg)
	{
		this.background = bgImage;
		this.titleImage = titleImg;
		this.backImage = backImg;
		this.rightImage = rightImg;
	}

	public final void setListener(AboutCallback aboutCb)
	{
		this.listener = aboutCb;
	}

	/**
	 * Must follow setImages, because the title bar receives the bitmaps only here.
	 * setWillNotDraw(false) is needed so that onDraw runs for this ViewGroup.
	 */
	public final void init()
	{
		this.setWillNotDraw(false);

		this.bounds = new Rect(0,0,0,0);
		this.titleBar = new TitleBar(this.context);
		
		// Rects are scaled by density except rect1's fixed right edge of 480; at density 2, rect2
		// is (10,4,120,64).
		Rect rect1 = new Rect((int)(this.metrics.density * 45), 0,480,(int) (30 * this.metrics.density));
		Rect rect2 = new Rect((int)(5 * this.metrics.density),(int)(2 * this.metrics.density),(int) (60 * this.metrics.density),(int)(32 * this.metrics.density));
		this.titleBar.setButtonRects(rect1,null,null,rect2);
		this.titleBar.setRightMargin((int)(5 * this.metrics.density));
		this.titleBar.setBackgroundBitmap(this.titleImage);
		this.titleBar.setButtonIcons(null,null,this.backImage,null,null,this.rightImage);
		this.titleBar.setTitle(this.context.getResources().getString(R.string.title_about));
		Paint titlePaint = new Paint();
		titlePaint.setColor(-1);
		titlePaint.setAlpha(128);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Scales the default text size by density plus one, giving three times the default at
		// density 2.
		titlePaint.setTextSize(titlePaint.getTextSize() * (this.metrics.density + 1));
		this.titleBar.setTitlePaint(titlePaint);
		this.titleBar.setRightText(this.context.getResources().getString(R.string.title_back));
		this.addView(this.titleBar);
		this.titleBar.setOnRightClickListener(new AboutBackListener(this));
		this.titleRect = new Rect(0,0,480,(int)(35 * this.metrics.density));
		// Insets are left 20dp, top 55dp, right 20dp and bottom 20dp. textRect starts as a copy,
		// so its left and top keep the insets while onLayout recomputes its right and bottom.
		this.padding = new Rect((int)(20 * this.metrics.density),(int)(55 * this.metrics.density),(int)(20 * this.metrics.density),(int)(20 * this.metrics.density));
		this.textRect = new Rect(this.padding);
		this.infoText = this.context.getResources().getString(R.string.app_info);
		this.infoView = new TextView(this.context);
		this.addView(this.infoView);
		
		this.infoView.setTextColor(-1);
		// Above density 2 a smaller factor is used: density 3 gives 36px and density 2 gives 32px.
		if(this.metrics.density > 2)
		{
			this.infoView.setTextSize(0, 12 * this.metrics.density);
		}
		else
		{
			this.infoView.setTextSize(0, 16 * this.metrics.density);
		}
		this.infoView.setText(this.infoText);
		this.infoView.setSingleLine(false);
	
		this.infoView.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Style 0 draws the scrollbar inside the text view, overlaying its content.
		this.infoView.setScrollBarStyle(0);
	}

	@Override
	protected final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// When hidden, nothing is painted. Otherwise the bitmap is stretched over bounds, and the
		// fill paint is used when the bitmap is missing or recycled.
		if(this.bounds != null && this.hidden == false)
		{
			if(this.background == null || this.background.isRecycled())
			{
				canvas.drawRect(this.bounds, this.fillPaint);
			}
			else
			{
				canvas.drawBitmap(this.background,null, this.bounds, null);
			}
		}
	}

	@Override
	protected final void onLayout(boolean isChanged, int left, int top, int right, int bottom)
	{
		if(isChanged == true)
		{
			// bounds is refilled from the visible rect on each changed layout, and onDraw paints
			// into it.
			this.getLocalVisibleRect(this.bounds);
			if(this.titleRect != null)
			{
				this.titleRect.right = this.bounds.width();
				// The right edge is bounds.right minus titleRect.left, which equals bounds.right
				// while left is 0.
				this.titleBar.layout(this.titleRect.left, this.titleRect.top, this.bounds.right - this.titleRect.left, this.titleRect.bottom);
			}
			
			if(this.padding != null && this.textRect != null)
			{
				this.textRect.right = this.bounds.width() - this.padding.right;
				this.textRect.bottom = this.bounds.height() - this.padding.bottom;
				this.infoView.layout(this.textRect.left, this.textRect.top, this.textRect.right, this.textRect.bottom);
				float textSize = this.infoView.getTextSize();
				// Counts how many text rows fit: a 400px-tall rect with 32px text gives 12 lines,
				// since 12.5 is truncated.
				int maxLine = (int)((float)this.textRect.height() / textSize);
				this.infoView.setMaxLines(maxLine);
			}
			
			// The gray fill paint is created only if no background bitmap has been set by the time
			// of layout.
			if(this.background == null && this.fillPaint == null)
			{
				this.fillPaint = new Paint();
				this.fillPaint.setColor(Color.DKGRAY);
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Returning true marks each touch as handled, so touches reaching this page are not passed
		// on.
		return true;
	}
}
