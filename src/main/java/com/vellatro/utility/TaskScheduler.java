package com.vellatro.utility;

import android.os.Handler;

/**
 * Timed tasks run on the thread that registers them.
 */
public class TaskScheduler {

	/**
	 * A task that calls its TaskCallback every delay ms while armed; pauseFor puts the next call
	 * off by its own ms, after which the delay holds again.
	 */
	public static class TaskObject implements Runnable {
		private Handler handler;
		private TaskCallback callback;
		private long delay;
		private boolean armed;
		private boolean cancelled;

		public void setDelay(long delay) {
			this.delay = delay;
		}

		/** Binds the task to the calling thread's looper. */
		public void register() {
			// Must run before start, cancel or pauseFor, which all use handler.
			handler = new Handler();
		}

		public void setCallback(TaskCallback callback) {
			this.callback = callback;
		}

		public void start() {
			armed = true;
			cancelled = false;
			// The first call comes one delay after start.
			pauseFor(delay);
		}

		public void cancel() {
			armed = false;
			cancelled = true;
			handler.removeCallbacks(this);
		}

		public boolean isArmed() {
			return armed;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public void pauseFor(long ms) {
			handler.removeCallbacks(this);
			// When not armed, this only clears a pending call.
			if (armed)
				handler.postDelayed(this, ms);
		}

		@Override
		public void run() {
			if (!armed)
				return;
			// Reposting before the callback keeps the period and lets the callback cancel or
			// pauseFor the next run.
			handler.postDelayed(this, delay);
			callback.onTaskDue();
		}
	}
}
