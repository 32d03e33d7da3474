/*
 * Builds the push message request. It holds only user_id and sid. getUrl returns a fixed full
 * address instead of extending Config.SERVER_URL, so changing the base server leaves this endpoint
 * unchanged.
 */
package com.evvovik.http.protocol.request;

import com.evvovik.utils.LogUtil;

import org.apache.http.Header;

/**
 * 2.14推送消息
 * 
 * [请求示例]
 * <req user_id="" sid=""> </req>
 * */
public class PushNoticeRequest extends XmlReq {
	
	public LogUtil logUtil =LogUtil.HLog();

	private String user_id=null;
	private String sid=null;
	private Header[] head=null;
	
	public PushNoticeRequest(String id,String sids){
		this.user_id=id;
		this.sid=sids;
	}

	/**
	 * The fragment begins with an attribute and ends with </req>, and getData appends it after the
	 * header text.
	 */
	@Override
	public String toXml() {
		StringBuffer st = new StringBuffer();
		st.append(" user_id=" + "\"" + user_id + "\""); 
		st.append(" sid=" + "\"" + sid + "\"");
		st.append(" >");
		st.append("</req>");
		logUtil.i("2.14 推送消息");
		return st.toString();
	}

	/**
	 * head is never set, so getHead returns null.
	 */
	@Override
	protected Header[] toHead() {
		return this.head;
	}
	
	@Override
	public String getUrl() {
		return "http://app.campus-app.example/index.php?s=/xtgg/api";
	}

}
