/*
 * Completion hook with no arguments and no result.
 */
package com.vellatro.infopage;

/**
 * 完成处理
 *
 */
public interface OnCompleteCallback {
	void onComplete();
}
