package com.vellatro.utility;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Carries a list on after a fast drag. The list times its drag: recordStart() opens a sample,
 * setDistance() and recordStop() close it, and shouldStop() tells whether the drag was fast enough
 * for the release to fling. start() then ticks the listener every frame with an offset of the
 * drag's sign that shrinks until it dies out (a last tick of 0); stop() cancels.
 */
public class FlingScroller implements Runnable {
	private static final long FRAME = 20;		// ms between two ticks
	private static final long MAX_SAMPLE_AGE = 100;	// a sample this old (ms) at the release does not fling
	private static final int MIN_SPEED = 300;	// px per second

	private final Handler handler = new Handler();
	private SecondsListener listener;
	private long startTime;
	private long stopTime;
	private int distance;
	private int offset;
	private boolean running;

	public void setListener(SecondsListener listener) {
		this.listener = listener;
	}

	public void recordStart() {
		startTime = SystemClock.uptimeMillis();
		stopTime = startTime;
		distance = 0;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void recordStop() {
		stopTime = SystemClock.uptimeMillis();
	}

	/** True when the sample is fresh and fast enough to fling. */
	public boolean shouldStop() {
		// At least 1 ms, so a start and stop in the same millisecond still gives a speed.
		long elapsed = Math.max(stopTime - startTime, 1);
		// The speed test without division: 40 px in 100 ms is 40000 >= 300 * 100, so 400 px/s
		// flings.
		return distance != 0 && SystemClock.uptimeMillis() - stopTime < MAX_SAMPLE_AGE
				&& Math.abs(distance) * 1000L >= MIN_SPEED * elapsed;
	}

	public void start() {
		// Cancels a fling still running, so two are never posted at once.
		stop();
		// The average speed per frame, over at least one frame: 160 px in 240 ms gives 160 * 20 /
		// 240 = 13.
		offset = (int)(distance * FRAME / Math.max(stopTime - startTime, FRAME));
		running = true;
		handler.postDelayed(this, FRAME);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (!running)
			return;
		int tick = offset;
		// Each tick is 9/10 of the last, truncated toward zero, so it always reaches 0: 13, 11, 9,
		// 8...
		offset = offset * 9 / 10;
		if (tick == 0)
			running = false;
		else
			handler.postDelayed(this, FRAME);
		// The next tick is already posted, so calling stop() from onTick cancels it.
		listener.onTick(tick);
	}
}
