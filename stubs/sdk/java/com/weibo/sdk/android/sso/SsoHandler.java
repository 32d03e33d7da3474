/*
 * Stand-in for the Weibo SDK (a sign-in service, not rebuilt): authorize answers at once as a user
 * who confirms, giving the listener an access_token made here and expires_in (seconds).
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SsoHandler {

	private static final long EXPIRES_IN = 86400;

	/**
	 * The activity and Weibo handle are dropped here; the SDK's handler keeps the activity to
	 * start the Weibo client or a web sign-in.
	 */
	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener, String packageName) {
		Bundle values = new Bundle();
		values.putString("access_token", new BigInteger(130, new SecureRandom()).toString(32));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	/** authorize has already answered; there is no sign-in screen whose result comes back here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
