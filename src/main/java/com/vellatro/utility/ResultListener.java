/*
 * Callback receiving a request's url and its outcome code.
 */
package com.vellatro.utility;

public interface ResultListener
{
	public abstract void onResult(String url, ResultCode resultCode);
}
