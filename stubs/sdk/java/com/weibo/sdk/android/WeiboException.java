/*
 * Stand-in for the Weibo SDK (a sign-in service, not rebuilt): an error answered by the service.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;
}
