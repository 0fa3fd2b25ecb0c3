/*
 * Builds and drives a full-screen image viewer: a SMITViewManager root holding a PhotoPagerView,
 * plus a pop-up menu and a title bar that are created on demand. Callers set listeners and
 * bitmaps; loadImage then queues a path, puts it into a pager slot and, 100 ms later, has
 * ViewerThreadStarter start an ImageLoaderThread if none is held. The loadingDone flag changes
 * what the back key does and blocks showPopUpMenu from building a menu. displayMetrics must be
 * non-null before showPopUpMenu or showTitleBar, because both scale their rectangles by its
 * density.
 */
package com.vellatro.photomanager.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.TitleBar;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.SMITViewManager;

import java.util.ArrayList;

public final class ImageViewerController {
	private final String loadingText = "Loading...";
	DisplayMetrics displayMetrics;
	float zoomScale;
	private Bitmap iconNormal;
	private final String decodeFailText = "Image decode fail!";
	private Bitmap iconPressed;
	private Bitmap iconDisabled;
	private Bitmap menuIcon;
	private Bitmap menuIconSelected;
	private Bitmap menuIconDisabled;
	/**
	 * Set only by markLoaded and never reset here. Once true, back hands null to bitmapCallback
	 * instead of closing overlays, and showPopUpMenu does nothing.
	 */
	boolean loadingDone;
	ReadyCheck previousListener;
	ExitCheck nextListener;
	private final int loadingDelay = 100;
	private final int zoomDelay = 50;
	private final int swipeDelay = 200;
	Handler handler = new Handler();
	/**
	 * Posted by loadImage on handler after loadingDelay milliseconds.
	 */
	Runnable threadStarter = new ViewerThreadStarter(this);
	private Handler zoomHandler = new Handler();
	/**
	 * Posted on zoomHandler 50 ms after setZoom stores a new zoomScale.
	 */
	private Runnable zoomRunnable = new RotatedImageSaver(this);
	/**
	 * Created by ViewerThreadStarter only while this is null. release sets stopRequested on the
	 * thread and drops the reference, so the next loadImage can start a fresh thread.
	 */
	ImageLoaderThread loadThread;
	private Context context;
	private final int messageId = 3001;
	Handler messageHandler = new DecodeErrorHandler(this);
	BitmapCallback bitmapCallback;
	MarkerInterface menuListener;
	IndexListener toolbarListener;
	PopUpMenu popUpMenu;
	TitleBar titleBar;
	private String titleText;
	private String subtitleText;
	private Bitmap currentBitmap;
	SMITViewManager viewManager;
	PhotoPagerView imageView;
	Matrix transform;
	/**
	 * Paths queued by loadImage. Additions lock on the list itself, so any other code touching it
	 * should take the same lock.
	 */
	ArrayList pendingPaths;

	/**
	 * With a null context, viewManager and imageView stay null. Methods that check them, such as
	 * loadImage, setVisibility and getCurrentPath, then do nothing or return null or -1.
	 */
	public ImageViewerController(Context context) {
		this.context = context;
		if(this.context != null) {
			if(this.viewManager == null) {
				this.viewManager = new SMITViewManager(this.context);
			}

			if(this.imageView == null) {
				this.imageView = new PhotoPagerView(this, this.context);
			}

			// The pager starts with the loading text, and loadImage sets the same text again for
			// each new path.
			this.imageView.setText("Loading...");
			this.viewManager.addItem(this.imageView);
			this.viewManager.setLayoutListener(new ImageLayoutListener(this));
		}

	}

	public final void markLoaded() {
		this.loadingDone = true;
	}

	public final void setZoom(float scale) {
		// Zero is ignored, as is any call made while the current slot has no preview. For example,
		// setZoom(90) stores 90 and runs RotatedImageSaver 50 ms later.
		if(scale != 0.0F && this.imageView.currentSlot.preview != null) {
			this.zoomScale = scale;
			this.zoomHandler.postDelayed(this.zoomRunnable, 50L);
		}

	}

	public final void setVisibility(int visibility) {
		if(this.viewManager != null) {
			this.viewManager.setVisibility(visibility);
		}

	}

	public final void setImageSize(int newWidth, int newHeight) {
		if(this.imageView != null) {
			this.imageView.setViewSize(newWidth, newHeight);
		}
	}

	public final void setMenuIcons(Bitmap icon, Bitmap iconSelected, Bitmap iconDisabled) {
		// currentBitmap is cleared and the three bitmaps are kept for showPopUpMenu. Until loading
		// is done, the root background is also made transparent.
		this.currentBitmap = null;
		this.menuIcon = icon;
		this.menuIconSelected = iconSelected;
		this.menuIconDisabled = iconDisabled;
		if(this.currentBitmap != null) {
			this.viewManager.setBackgroundBitmap(this.currentBitmap, true);
		} else if(!this.loadingDone) {
			this.viewManager.setTransparentBackground(true);
		}

	}

	/**
	 * The values are copied into the title bar only when showTitleBar first creates it, so this
	 * must be called before that first call.
	 */
	public final void setTitleBarContent(Bitmap background, Bitmap pressed, Bitmap disabled, String title, String subtitle) {
		this.iconNormal = background;
		this.iconPressed = pressed;
		this.iconDisabled = disabled;
		this.titleText = title;
		this.subtitleText = subtitle;
	}

	public final void showMenuPopup(Bitmap icon, String text) {
		// Adds an item only once showPopUpMenu has created the menu, and only when there is an
		// icon or non-blank text.
		if(this.popUpMenu != null && (icon != null || text != null && text.trim().length() > 0)) {
			this.popUpMenu.addItemWithIcon(icon, text);
		}

	}

	public final void setBitmapCallback(BitmapCallback callback) {
		this.bitmapCallback = callback;
	}

	public final void setMenuItemListener(MarkerInterface listener) {
		this.menuListener = listener;
	}

	public final void setNextListener(ExitCheck listener) {
		this.nextListener = listener;
	}

	public final void setPreviousListener(ReadyCheck listener) {
		this.previousListener = listener;
	}

	public final void setToolbarListener(IndexListener listener) {
		this.toolbarListener = listener;
	}

	public final void loadImage(String path, Bitmap bitmap, PageSlot slot) {
		if(this.imageView != null) {
			this.imageView.setText("Loading...");
			if(this.pendingPaths == null) {
				this.pendingPaths = new ArrayList();
			}

			// The path is queued under the list's lock before the slot is filled and before the
			// loader start is posted.
			synchronized(this.pendingPaths) {
				this.pendingPaths.add(path);
			}
			this.imageView.loadSlot(path, bitmap, slot);
			// Every call posts the starter again, but a new thread is created only while
			// loadThread is null.
			this.handler.postDelayed(this.threadStarter, 100L);
		}

	}

	public final void showPopUpMenu() {
		if(!this.loadingDone) {
			// Each call made before loading is done creates a new menu and adds it to the root.
			this.popUpMenu = new PopUpMenu(this.context);
			this.popUpMenu.setBackgroundBitmap(this.menuIcon);
			this.popUpMenu.setHighlightAndDividerBitmaps(this.menuIconSelected, this.menuIconDisabled);
			// The rectangles are given in dp and scaled by density. At density 2.0 the highlight
			// is (4, 4, 176, 116) and the divider is (0, 80, 180, 100).
			Rect highlightRect = new Rect((int)(2.0F * this.displayMetrics.density), (int)(2.0F * this.displayMetrics.density), (int)(88.0F * this.displayMetrics.density), (int)(58.0F * this.displayMetrics.density));
			Rect dividerRect = new Rect(0, (int)(40.0F * this.displayMetrics.density), (int)(90.0F * this.displayMetrics.density), (int)(50.0F * this.displayMetrics.density));
			this.popUpMenu.setLayoutRects((Rect)null, highlightRect, dividerRect);
			// The same Rect object is then overwritten to describe the icon area, a 6 to 34 dp
			// square.
			highlightRect.left = (int)(6.0F * this.displayMetrics.density);
			highlightRect.top = (int)(6.0F * this.displayMetrics.density);
			highlightRect.right = (int)(34.0F * this.displayMetrics.density);
			highlightRect.bottom = (int)(34.0F * this.displayMetrics.density);
			this.popUpMenu.setIconRect(highlightRect);
			this.popUpMenu.setDividerWidth(1);
			this.viewManager.addItem(this.popUpMenu);
			this.popUpMenu.setMaxVisibleItems(10);
			this.popUpMenu.setItemClickListener(new PopupSelectListener(this));
		}

	}

	public final boolean onKeyPressed(int keyCode) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(!this.loadingDone) {
				// Before loading is done, back first hides a visible menu, otherwise a visible
				// title bar, and returns true. If neither is visible it falls through and returns
				// false.
				if(this.popUpMenu != null && this.popUpMenu.getVisibility() == View.VISIBLE) {
					this.popUpMenu.setVisibility(View.INVISIBLE);
					return true;
				}

				if(this.titleBar != null && this.titleBar.getVisibility() == View.VISIBLE) {
					this.titleBar.setVisibility(View.INVISIBLE);
					this.imageView.setCropMode(false);
					// Turning off crop mode and stretching the pager back to the root's bottom
					// undoes what showTitleBar did.
					this.imageView.layout(this.imageView.getLeft(), this.imageView.getTop(), this.imageView.getRight(), this.viewManager.getBottom());
					return true;
				}
			} else if(this.bitmapCallback != null) {
				// After loading is done, back reports a null bitmap to the callback and still
				// returns false.
				this.bitmapCallback.onBitmapLoaded((Bitmap)null);
			}
		} else if(keyCode == KeyEvent.KEYCODE_MENU && this.popUpMenu != null && this.popUpMenu.getVisibility() == View.INVISIBLE) {
			int left = this.context.getResources().getDisplayMetrics().widthPixels;
			int top = this.context.getResources().getDisplayMetrics().heightPixels;
			// Places the menu against the right screen edge, centred vertically. On a 1080 by 1920
			// screen with a 300 by 400 menu it appears at x 780, y 760. The key acts only when the
			// menu is INVISIBLE, not GONE.
			this.popUpMenu.showAt(left - this.popUpMenu.getMenuWidth(), (top - this.popUpMenu.getMenuHeight()) / 2, 0);
			return true;
		}

		return false;
	}

	public final View getView() {
		return this.viewManager;
	}

	public final int getVisibility() {
		// -1 is returned when there is no root view; it is not one of the View visibility
		// constants.
		return this.viewManager != null?this.viewManager.getVisibility():-1;
	}

	public final void release() {
		if(this.loadThread != null) {
			this.loadThread.stopRequested = true;
			this.loadThread = null;
		}

		if(this.imageView != null) {
			this.imageView.recycleBitmaps();
		}

	}

	public final void showTitleBar() {
		if(this.titleBar == null) {
			this.titleBar = new TitleBar(this.context);
			// Both button rectangles span 5 to 60 dp across and 2 to 33 dp down.
			Rect bottomButtonsRect = new Rect((int)(5.0F * this.displayMetrics.density), (int)(2.0F * this.displayMetrics.density), (int)(60.0F * this.displayMetrics.density), (int)(33.0F * this.displayMetrics.density));
			Rect centerButtonsRect = new Rect((int)(5.0F * this.displayMetrics.density), (int)(2.0F * this.displayMetrics.density), (int)(60.0F * this.displayMetrics.density), (int)(33.0F * this.displayMetrics.density));
			this.titleBar.setButtonRects((Rect)null, bottomButtonsRect, (Rect)null, centerButtonsRect);
			this.titleBar.setRightMargin((int)(5.0F * this.displayMetrics.density));
			this.titleBar.setBackgroundBitmap(this.iconNormal);
			// The pressed bitmap is used for all three normal-state icons and the disabled bitmap
			// for all three disabled ones.
			this.titleBar.setButtonIcons(this.iconPressed, this.iconPressed, this.iconPressed, this.iconDisabled, this.iconDisabled, this.iconDisabled);
			this.titleBar.setLeftText(this.titleText);
			this.titleBar.setRightText(this.subtitleText);
			// The width is a fixed 480, not scaled by density, while the height is 35 dp.
			LayoutParams params = new LayoutParams(0, 0, 0, 0, 480, (int)(35.0F * this.displayMetrics.density));
			this.viewManager.addChild(this.titleBar, params, Alignment.ALIGNBOTTOM, true);
			this.titleBar.setOnLeftClickListener(new HideAnimationListener(this));
			this.titleBar.setOnRightClickListener(new ShowAnimationListener(this));
		} else {
			// Later calls only show the existing bar again; title and icon changes made after the
			// first call are not applied.
			this.titleBar.setVisibility(View.VISIBLE);
		}

		// Shortens the pager so it ends at the top of the title bar, then turns on crop mode.
		// onKeyPressed reverses both steps.
		this.imageView.layout(this.imageView.getLeft(), this.imageView.getTop(), this.imageView.getRight(), this.viewManager.getBottom() - this.titleBar.getHeight());
		if(this.imageView != null) {
			this.imageView.setCropMode(true);
		}

	}

	public final String getCurrentPath() {
		return this.imageView != null?this.imageView.getCurrentPath():null;
	}
}
