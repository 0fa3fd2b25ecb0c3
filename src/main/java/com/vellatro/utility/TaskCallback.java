package com.vellatro.utility;

/**
 * Runs each time a TaskScheduler.TaskObject is due.
 */
public interface TaskCallback {
	/**
	 * The next run is posted before this call, so cancel() here stops it.
	 */
	public void onTaskDue();
}
