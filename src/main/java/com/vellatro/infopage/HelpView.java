/*
 * Builds a full-screen help page: a title bar with a back button above a scrolling block of help
 * text, drawn over a stretched background bitmap or a dark-gray fill. Call setImages before init,
 * since init passes those bitmaps to the title bar while it creates and adds both children. Each
 * changed layout sizes the title to the visible width and fits the text into the padded area. Back
 * presses go through HelpBackListener to the HelpCallback from setListener, and all touches are
 * consumed.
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

public final class HelpView extends ViewGroup
{
	/**
	 * Package-visible so HelpBackListener can read it; while null, back presses do nothing.
	 */
	HelpCallback listener;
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
	 * Set only by hide; afterwards onDraw paints no background.
	 */
	private boolean hidden;
	private Paint fillPaint;
	private DisplayMetrics metrics;

	public HelpView(Context con)
	{
		super(con);
		this.context = con;
		this.metrics = this.context.getResources().getDisplayMetrics();
	}

	/**
	 * The transparent color drawable that setBackgroundColor(0) installs is what getBackground
	 * returns, and its alpha is then zeroed.
	 */
	public final void hide()
	{
		this.hidden = true;
		this.setBackgroundColor(0);
		this.getBackground().setAlpha(0);
		this.invalidate();
	}

	public final void setImages(Bitmap bgImage, Bitmap titleImg, Bitmap btnImg, Bitmap rightImg)
	{
		this.background = bgImage;
		this.titleImage = titleImg;
		this.backImage = btnImg;
		this.rightImage = rightImg;
	}

	public final void setListener(HelpCallback cb)
	{
		this.listener = cb;
	}

	/**
	 * Bitmaps from setImages are handed to the title bar here, so a later setImages does not
	 * change it. setWillNotDraw(false) is needed for onDraw to run on this ViewGroup.
	 */
	public final void init()
	{
		this.setWillNotDraw(false);
		this.bounds = new Rect(0,0,0,0);
		this.titleBar = new TitleBar(this.context);
		// Scaled by density except rect1's right edge of 480; at density 1.5, rect1 is
		// (67,0,480,45).
		Rect rect1 = new Rect((int)(45 * this.metrics.density), 0,480,(int) (30 * this.metrics.density));
		Rect rect2 = new Rect((int)(5 * this.metrics.density),(int)(2 * this.metrics.density),(int)(60 * this.metrics.density),(int)(32 * this.metrics.density));
		this.titleBar.setButtonRects(rect1,null,null,rect2);
		this.titleBar.setRightMargin((int)(5 * this.metrics.density));
		this.titleBar.setBackgroundBitmap(this.titleImage);
		this.titleBar.setButtonIcons(null,null,this.backImage,null,null,this.rightImage);
		this.titleBar.setTitle(this.context.getResources().getString(R.string.title_help));
		Paint titlePaint = new Paint();
		titlePaint.setColor(-1);
		titlePaint.setAlpha(128);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Scales text to the default size times density plus one, giving 2.5 times at density 1.5.
		titlePaint.setTextSize(titlePaint.getTextSize() * (this.metrics.density + 1));
		this.titleBar.setTitlePaint(titlePaint);
		this.titleBar.setRightText(this.context.getResources().getString(R.string.title_back));
		this.addView(this.titleBar);
		this.titleBar.setOnRightClickListener(new HelpBackListener(this));
		this.titleRect = new Rect(0,0,480,(int)(35 * this.metrics.density));
		// Insets are 20dp on the sides, 40dp on top and 25dp at the bottom; at density 2 they are
		// 40, 80, 40 and 50 pixels.
		this.padding = new Rect((int)(20 * this.metrics.density),(int)(40 * this.metrics.density),(int)(20 * this.metrics.density),(int)(25 * this.metrics.density));
		this.textRect = new Rect(this.padding);
		this.infoText = this.context.getResources().getString(R.string.help_info);
		this.infoView = new TextView(this.context);
		this.addView(this.infoView);
		this.infoView.setTextColor(-1);
		// Density 3 gives 36px text, while density 2 uses the larger factor and gives 32px.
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
		// Style 0 places the scrollbar inside the text view, overlaying its content.
		this.infoView.setScrollBarStyle(0);
	}

	@Override
	protected final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Skips painting once hidden, and falls back to the gray paint when the bitmap is absent
		// or recycled.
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
			// Refreshes bounds from the visible rect, and both child layouts and onDraw rely on
			// it.
			this.getLocalVisibleRect(this.bounds);
			if(this.titleRect != null)
			{
				this.titleRect.right = this.bounds.width();
				// With titleRect.left at 0, the bar spans the full visible width.
				this.titleBar.layout(this.titleRect.left, this.titleRect.top, this.bounds.right - this.titleRect.left, this.titleRect.bottom);
			}
			
			if(this.padding != null)
			{
				this.textRect.right = this.bounds.width() - this.padding.right;
				this.textRect.bottom = this.bounds.height() - this.padding.bottom;
				this.infoView.layout(this.textRect.left, this.textRect.top, this.textRect.right, this.textRect.bottom);
				float textSize = this.infoView.getTextSize();
				// Caps the lines at what fits: an 800px text rect with 24px text allows 33 lines.
				int maxLine = (int)((float)this.textRect.height() / textSize);
				this.infoView.setMaxLines(maxLine);
			}
			
			// Unlike the about page, the gray paint is created on the first changed layout whether
			// or not a bitmap is set.
			if(this.fillPaint == null)
			{
				this.fillPaint = new Paint();
				this.fillPaint.setColor(Color.DKGRAY);
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Returning true consumes every touch that reaches this page.
		return true;
	}
}
