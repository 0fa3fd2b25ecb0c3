/*
 * Holds process-wide app state: a session token and a first-run flag, which the main activity
 * reads then sets so its splash shows only once per process.
 */
package com.vellatro.androidmanager;

import android.app.Application;

public class AndroidManagerApplication extends Application {
	private String sessionToken;
	private boolean firstRun;
	
	public final String getSessionToken() {
		return sessionToken;
	}

	public final void setSessionToken(String token) {
		sessionToken = token;
	}
	
	public final void setFirstRun(boolean value){
		firstRun = value;
	}
	
	public final boolean getFirstRun(){
		return firstRun;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
