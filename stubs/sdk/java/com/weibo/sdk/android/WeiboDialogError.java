/*
 * Stand-in for the Weibo SDK (a sign-in service, not rebuilt): an error of the sign-in dialog.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
