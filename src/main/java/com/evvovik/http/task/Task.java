/*
 * Holds one request job for TaskThreadPool: the request to send, the response that decodes the
 * reply, the listener told of the outcome, and a Context passed on to HttpUtils.
 */
package com.evvovik.http.task;

import android.content.Context;

import com.evvovik.http.protocol.Request;
import com.evvovik.http.protocol.Response;

public class Task implements ITask{
	
	public Request request;
	public Response response;
	public ITaskListener listener;
	public Context context;
	/**
	 * TaskThreadPool's worker takes the address from request.getUrl(), not from this field; the
	 * first constructor leaves it null.
	 */
	public String url;
	public static final int HTTP_POST = 0x101;
	public static final int HTTP_GET = 0x102;
	/**
	 * Both constructors set it to HTTP_POST.
	 */
	public int mode;

	public Task(Request request, Response response,
			ITaskListener listener,Context context) {
		super();
		this.listener = listener;
		this.request = request;
		this.response = response;
		this.context = context;
		mode = HTTP_POST;
	}
	
	/**
	 * Same as the four-argument constructor, but also stores downloadURL in url.
	 */
	public Task(String downloadURL,Request request, Response response,
			ITaskListener listener, Context aContext) {
		super();
		this.url = downloadURL;
		this.listener = listener;
		this.request = request;
		this.response = response;
		this.context = aContext;
		mode = HTTP_POST;
	}
	
	@Override
	public String getUrl() {
		return url;
	}
	@Override
	public void setUrl(String url) {
		this.url = url;
	}
	@Override
	public Request getReq() {
		return request;
	}
	@Override
	public Response getResp() {
		return response;
	}
	@Override
	public ITaskListener getITaskListener() {
		return listener;
	}
	@Override
	public void setITaskListener(ITaskListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void setContext(Context context) {
		this.context = context;
	}
	
	@Override
	public Context getContext() {
		return context;
	}
}
