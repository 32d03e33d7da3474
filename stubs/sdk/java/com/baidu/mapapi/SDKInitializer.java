/*
 * Stand-in for the Baidu map SDK (a map renderer, not rebuilt): the app only initialises it at
 * start and draws no map, so initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
