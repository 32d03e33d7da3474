/*
 * Wraps one request built from a url, optional headers and optional body. getClient makes a fresh
 * client for each call, with the configured timeouts and a proxy route chosen by
 * CommonUtils.isWap; post or getInputStream then runs the request and stores the status code.
 * Callers read getRespStatus after the call, for example to pass it to ErrorStatus.checkStatus,
 * because the body is returned whatever the status is.
 */
package com.evvovik.utils;

import android.content.Context;
import android.net.Proxy;

import com.evvovik.config.Config;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * One exchange with a server: a POST of request bytes, or a GET whose body is read as a stream.
 * Goes through Android's default proxy when one is set.
 */
public class HttpUtils {

	private String mUrl;
	private Header[] mHead;
	private byte[] mData;
	private Context mContext;
	/**
	 * Status of the last request; it is 0 until post or getInputStream has run.
	 */
	private int respStatus;

	public HttpUtils(String url, Header[] head, byte[] data, Context context) {
		mUrl = url;
		mHead = head;
		mData = data;
		mContext = context;
	}

	/**
	 * Leaves the data null, for use with getInputStream, which sends no body.
	 */
	public HttpUtils(String url, Header[] head, Context context) {
		this(url, head, null, context);
	}

	private HttpClient getClient() {
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		if (CommonUtils.isWap(mContext)) {
			HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			// Clears any proxy route so that a direct connection is made.
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
		// Config supplies the connect and read timeouts used by both request methods.
		HttpConnectionParams.setConnectionTimeout(params, Config.HTTP_CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, Config.HTTP_READ_TIMEOUT);
		return client;
	}

	/** Posts the data with the headers and returns the answer's body; its status is kept. */
	public byte[] post() throws IOException {
		HttpPost post = new HttpPost(mUrl);
		if (mHead != null) {
			post.setHeaders(mHead);
		}
		post.setEntity(new ByteArrayEntity(mData));
		HttpResponse response = getClient().execute(post);
		respStatus = response.getStatusLine().getStatusCode();
		// Reads the whole body into memory, even when the status is an error.
		return EntityUtils.toByteArray(response.getEntity());
	}

	public int getRespStatus() {
		return respStatus;
	}

	/** GETs the url and returns its body as a stream; the caller closes it. */
	public InputStream getInputStream() throws IOException {
		HttpGet get = new HttpGet(mUrl);
		if (mHead != null) {
			get.setHeaders(mHead);
		}
		HttpResponse response = getClient().execute(get);
		respStatus = response.getStatusLine().getStatusCode();
		// The stream is read straight from the response entity, so the caller must close it to
		// release the connection.
		return response.getEntity().getContent();
	}
}
