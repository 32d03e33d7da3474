/*
 * Builds the location upload request. It sends the user, session, coordinates and a readable
 * address as attributes. Unlike most requests, getUrl returns a fixed full address and does not
 * build on Config.SERVER_URL.
 */
package com.evvovik.http.protocol.request;

import android.text.TextUtils;

import com.evvovik.utils.LogUtil;

import org.apache.http.Header;

/**
 * 2.16 我的位置上传协议
 * 
 * [请求示例]
 * <req user_id="12366" sid="23434343" longitude="114.203125"  latitude="22.651042" addr="深圳市南山区" ></req>
 * 
 * */
public class LocationUploadRequest extends XmlReq {
	
	public LogUtil logUtil =LogUtil.HLog();

	private String user_id=null;
	private String sid=null;
	private Header[] head=null;
	private String latitude;
	private String longitude;
	private String addr;
	
	/**
	 * Parameters come latitude then longitude, but toXml writes longitude first. A call site that
	 * swaps the two arguments would silently exchange the coordinates.
	 */
	public LocationUploadRequest(String userId,String sid,String latitude,String longitude,String addr){
		this.user_id= userId;
		this.sid = sid;
		this.latitude=latitude;
		this.longitude=longitude;
		this.addr=addr;
	}

	@Override
	protected String toXml() {
		StringBuffer st = new StringBuffer();
		st.append(" user_id=" + "\"" + user_id + "\""); 
		st.append(" sid=" + "\"" + sid + "\"");
		st.append(" longitude=" + "\"" + longitude + "\"");
		st.append(" latitude=" + "\"" + latitude + "\"");
		// String.valueOf turns a null addr into the text null before encoding. htmlEncode escapes
		// characters such as quotes, ampersands and angle brackets, so the address cannot end the
		// attribute early. addr is the only value escaped.
		st.append(" addr=" + "\"" + TextUtils.htmlEncode(String.valueOf(addr)) + "\"");
		st.append(">");
		st.append("</req>");
		logUtil.i("2.16 我的位置上传协议");
		return st.toString();
	}

	/**
	 * head is never assigned, so getHead returns null.
	 */
	@Override
	protected Header[] toHead() {
		return head;
	}
	
	@Override
	public String getUrl() {
		return "http://demo.campus-app.example/api.php?ac=refresh";
	}
	
}
