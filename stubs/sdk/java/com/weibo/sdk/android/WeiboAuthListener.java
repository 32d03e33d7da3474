/*
 * Stand-in for the Weibo SDK (a sign-in service, not rebuilt): receives the result of
 * SsoHandler.authorize.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onWeiboException(WeiboException e);

	void onCancel();
}
