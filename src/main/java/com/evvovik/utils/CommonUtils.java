/*
 * Static helpers for storage and network state, for "HHmm" lesson times, and for handing a
 * downloaded apk to the installer.
 */
package com.evvovik.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class CommonUtils {

	/**
	 * A card mounted read-only does not count.
	 */
	public static boolean checkSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True when Android's default proxy is set; requests then go through it. */
	public static boolean isWap(Context context) {
		return Proxy.getDefaultHost() != null;
	}

	public static boolean isWifiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}

	/** Minutes of the day of an "HHmm" time: "0830" gives 510. */
	public static int stringDeteTomm(String time) {
		// Needs at least four digits: a shorter string throws StringIndexOutOfBoundsException and
		// non-digits throw NumberFormatException. "2400" gives 1440.
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(2, 4));
	}

	/** "HHmm" to "HH:mm": "0830" gives "08:30". */
	public static String stringToTime(String time) {
		return time.substring(0, 2) + ":" + time.substring(2, 4);
	}

	/** Opens the apk with the package installer. */
	public static void Install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
