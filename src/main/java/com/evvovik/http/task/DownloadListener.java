/*
 * Callback that receives the RespObject a download produces.
 */
package com.evvovik.http.task;

import com.evvovik.been.RespObject;

public interface DownloadListener {
	public void onResponse(RespObject resp);
}
