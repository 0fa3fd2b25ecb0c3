/*
 * Owns the splash view and its timer. initialize gets the shared BitmapCache and builds the
 * SplashView once with the logo. After the view reports that it was processed, a SplashTimeoutTask
 * is posted with a 2000 ms delay and fires the callback. releaseLogo uses imageManager, so
 * initialize must run first.
 */
package com.vellatro.startup.splash;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.utility.BitmapCache;
import com.vellatro.utility.ViewActionListener;
import com.vellatro.utility.ViewCallback;

/**
 * SplashScreen
 *
 */
public final class SplashScreen implements ViewActionListener, ViewCallback {
	private BitmapCache imageManager;
	private SplashView splashView;

	private Activity activity;
	/**
	 * Display delay
	 * SplashScreen展示的时间,单位ms
	 */
	private final int delayMillis = 2000;
	/**
	 * SplashTimeoutTask sets this flag so the callback fires at most once.
	 */
	boolean timedOut;
	/**
	 * new Handler() binds to the looper of the constructing thread, so SplashScreen must be built
	 * on a thread that has one.
	 */
	Handler handler = new Handler();
	Runnable timeoutTask = new SplashTimeoutTask(this);
	SplashCallback callback;

	public SplashScreen(final Activity current) {
		activity = current;
	}

	public final View getView() {
		return splashView;
	}

	@Override
	public final void onViewAction(final View view) {

	}

	public final void setCallback(final SplashCallback back) {
		callback = back;
	}

	@Override
	public final void onViewProcessed(final View view) {
		// Every call posts another timeout; the first run removes the queued copies.
		handler.postDelayed(timeoutTask, delayMillis);
	}

	/** 初始化 */
	public final void initialize() {
		imageManager = BitmapCache.getInstance();
		imageManager.setContext(activity);

		if (splashView == null) {
			splashView = new SplashView(activity);
			splashView.setPhoto(imageManager.getBitmap(R.drawable.logo));
		}
	}

	/** 释放图标*/
	public final void releaseLogo() {
		imageManager.removeFromCache(R.drawable.logo);
	}
}
