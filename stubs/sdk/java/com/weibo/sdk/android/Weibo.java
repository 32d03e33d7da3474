/*
 * Stand-in for the Weibo SDK (a sign-in service, not rebuilt): the app's handle on its Weibo
 * application, which SsoHandler takes.
 */
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo instance;

	private Weibo() {
	}

	/**
	 * Key, redirect address and scope are dropped here; the SDK's Weibo keeps them for the sign-in
	 * request.
	 */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}
}
