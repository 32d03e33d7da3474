/*
 * Provides a lazily created single logger whose methods forward to android.util.Log under the tag
 * "EvvoVik".
 */
package com.evvovik.utils;

import android.util.Log;

/**
 * The app's one logger, writing to logcat under a single tag.
 */
public class LogUtil {

	private static final String TAG = "EvvoVik";
	private static LogUtil sLogger;

	private LogUtil() {
	}

	public static synchronized void initAppLogger() {
		if (sLogger == null) {
			sLogger = new LogUtil();
		}
	}

	/**
	 * Calls initAppLogger itself, so callers need not init first; for example
	 * LogUtil.HLog().d("x").
	 */
	public static synchronized LogUtil HLog() {
		initAppLogger();
		return sLogger;
	}

	public void i(String msg) {
		Log.i(TAG, msg);
	}

	public void d(String msg) {
		Log.d(TAG, msg);
	}

	public void e(String msg) {
		Log.e(TAG, msg);
	}

	public void w(String msg) {
		Log.w(TAG, msg);
	}
}
