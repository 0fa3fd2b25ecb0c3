/*
 * Full-screen splash view that draws a logo with two centred lines of text. The constructor builds
 * density-scaled paints and setPhoto supplies the logo. onLayout computes the logo rectangle and
 * the text baselines that onDraw uses. Every touch is consumed, so nothing below the view reacts.
 */
package com.vellatro.startup.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.vellatro.androidmanager.R;

/**
 * SplashScreen对应的View
 *
 */
public final class SplashView extends View {
	private Context context;
	private DisplayMetrics metrics;

	// Image
	private Bitmap backgroundBitmap;
	private Bitmap photoBitmap;
	private Rect visibleRect;
	private Rect imageRect;

	// Text
	private String titleText;
	private Paint titlePaint;
	private Point titlePosition;
	private String subtitleText;
	private Paint subtitlePaint;
	private Point subtitlePosition;

	public SplashView(final Context current) {
		super(current);
		context = current;
		metrics = context.getResources().getDisplayMetrics();

		visibleRect = new Rect(0, 0, 0, 0);
		// A fixed 160 by 160 pixel logo size; onLayout only moves this rectangle and never resizes
		// it.
		imageRect = new Rect(0, 0, 160, 160);

		titlePosition = new Point(0, 0);
		subtitlePosition = new Point(0, 0);

		titleText = context.getResources().getString(R.string.app_name);
		subtitleText = context.getResources().getString(R.string.start_description);

		titlePaint = new Paint();
		titlePaint.setColor(0xffffffff);
		// Alpha 204 of 255 is about 80% opacity, and it replaces the full alpha set by setColor.
		titlePaint.setAlpha(204);
		titlePaint.setTypeface(Typeface.DEFAULT);
		// The title scales by density plus one: the default size of 12 at density 2 gives 36,
		// while the subtitle gets 24.
		titlePaint.setTextSize(titlePaint.getTextSize() * (metrics.density + 1));
		titlePaint.setAntiAlias(true);

		subtitlePaint = new Paint();
		subtitlePaint.setColor(0xffcccccc);
		subtitlePaint.setAlpha(204);
		subtitlePaint.setTypeface(Typeface.DEFAULT);
		subtitlePaint.setTextSize(subtitlePaint.getTextSize() * metrics.density);
		subtitlePaint.setAntiAlias(true);
	}

	public final void setPhoto(final Bitmap photo) {
		// no background bitmap is drawn
		backgroundBitmap = null;
		photoBitmap = photo;
	}

	/**
	 * 绘制背景,Logo和说明文字
	 * @param canvas 画布
	 */
	@Override
	protected final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (visibleRect != null) {
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
				canvas.drawBitmap(backgroundBitmap, null, visibleRect, null);
			}

			// Recycled bitmaps are skipped because drawing one throws.
			if (photoBitmap != null && !photoBitmap.isRecycled()) {
				canvas.drawBitmap(photoBitmap, null, imageRect, null);
			}

			canvas.drawText(titleText, titlePosition.x, titlePosition.y, titlePaint);
			canvas.drawText(subtitleText, subtitlePosition.x, subtitlePosition.y, subtitlePaint);
		}
	}

	/**
	 * 重新定位
	 * @param changed 是否改变
	 * @param left 左
	 * @param top 顶
	 * @param right 右
	 * @param bottom 底
	 */
	@Override
	protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		// Positions are recomputed only when the layout changes; before the first such layout the
		// text is drawn at 0,0.
		if (changed) {
			getLocalVisibleRect(visibleRect);

			int iWidth = imageRect.width();
			int iHeight = imageRect.height();

			// With no photo, imageRect stays at 0,0.
			if (photoBitmap != null) {
				// center horizontally, place near the top
				imageRect.left = (visibleRect.width() - iWidth) / 2;
				// Example: a 720 by 1280 view puts the logo at left 280 and top 224, one fifth of
				// the spare height.
				imageRect.top = (visibleRect.height() - iHeight) / 5;
				imageRect.right = imageRect.left + iWidth;
				imageRect.bottom = imageRect.top + iHeight;
			}

			int titleWidth = (int) titlePaint.measureText(titleText);

			titlePosition.x = (visibleRect.width() - titleWidth) / 2;
			// The title baseline sits at four fifths of the height, which is 1024 for a 1280-high
			// view.
			titlePosition.y = visibleRect.height() * 4 / 5;

			int subtitleWidth = (int) subtitlePaint.measureText(subtitleText);

			subtitlePosition.x = (visibleRect.width() - subtitleWidth) / 2;
			// The subtitle baseline sits 16 dp plus 10 px below the title, so 1024 + 32 + 10 =
			// 1066 at density 2.
			subtitlePosition.y = (int) (titlePosition.y + 16 * metrics.density + 10);
		}
	}

	/**
	 * Returning true also makes this view receive the rest of every gesture.
	 */
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		// eat the event
		return true;
	}

}
