/*
 * Holds process-wide static values. init must run before anything reads the screen size, API
 * level, model or reminder time. initUrl must run before any request is built from SERVER_URL.
 * SESSION_ID and loginstatus are set and cleared by the screens that log in and out.
 */
package com.evvovik.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Process-wide settings: the school server's address, the session, the reminder choices and the
 * values MessageHeader sends with every request.
 */
public class Config {

	public static String SERVER_URL = null;
	public static String SESSION_ID = null;
	/** 1 while logged in, 0 otherwise. */
	public static int loginstatus = 0;

	public static boolean ALART_SOUND = true;
	public static boolean ALART_VIBRATE = true;
	/** Minutes before class that a reminder fires. */
	public static int ALART_TIME = 10;

	/**
	 * In milliseconds: 20 s to connect and 30 s to read.
	 */
	public static final int HTTP_CONNECT_TIMEOUT = 20 * 1000;
	public static final int HTTP_READ_TIMEOUT = 30 * 1000;

	/** Client system: the Android API level. */
	public static int c_s = 0;
	public static String ua = null;
	public static int screen_width = 0;
	public static int screen_height = 0;

	/**
	 * Only ALART_TIME is restored from preferences, falling back to 10 minutes when "alertTime"
	 * was never saved; the sound and vibrate choices keep their defaults here.
	 */
	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		c_s = Build.VERSION.SDK_INT;
		ua = Build.MODEL;
		SharedPreferences spf = context.getSharedPreferences("alertSet", Context.MODE_PRIVATE);
		ALART_TIME = spf.getInt("alertTime", 10);
	}

	/** Points SERVER_URL at the given school; requests append their action to it. */
	public static void initUrl(String schoolId) {
		// The school id becomes the first label of the host name.
		SERVER_URL = "http://" + schoolId + ".campus-app.example/index.php?s=/Api/";
	}
}
