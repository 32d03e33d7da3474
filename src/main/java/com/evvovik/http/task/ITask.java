/*
 * Contract for a request job: its URL, request and response objects, listener and Context, with
 * setters only for URL, listener and Context.
 */
package com.evvovik.http.task;

import android.content.Context;

import com.evvovik.http.protocol.Request;
import com.evvovik.http.protocol.Response;

public interface ITask {
	String getUrl();
	void setUrl(String url);
	Request getReq();
	Response getResp();
	ITaskListener getITaskListener();
	void setITaskListener(ITaskListener listener);
	void setContext(Context context);
	Context getContext();
	
}
