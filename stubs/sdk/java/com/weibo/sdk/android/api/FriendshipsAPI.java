/*
 * Stand-in for the Weibo SDK (a sign-in service, not rebuilt): following an account succeeds;
 * the listener's onComplete gets the service's small JSON answer, on the calling thread.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class FriendshipsAPI {

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
	}

	/**
	 * Nothing is sent here; the SDK posts this follow request to the service.
	 */
	public void create(String screenName, RequestListener listener) {
		listener.onComplete("{\"screen_name\":" + JSONObject.quote(screenName) + ",\"following\":true}");
	}
}
