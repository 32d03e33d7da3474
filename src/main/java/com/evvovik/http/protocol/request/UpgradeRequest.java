/*
 * Builds the client upgrade request. It sends only the current version in the c_v attribute, with
 * no user or session. getUrl returns a fixed full address rather than extending Config.SERVER_URL.
 */
package com.evvovik.http.protocol.request;

import com.evvovik.utils.LogUtil;

import org.apache.http.Header;

/**
 * 升级
 * */
public class UpgradeRequest extends XmlReq {
	public LogUtil logUtil =LogUtil.HLog();
	
	private String c_v=null;
	private Header[] head=null;
	
	
	public UpgradeRequest(String version){
		this.c_v=version;
	}

	/**
	 * A null version is written as c_v="null".
	 */
	@Override
	public String toXml() {
		StringBuffer st = new StringBuffer();
		st.append(" c_v=" + "\"" + c_v + "\"");
		st.append(">");
		st.append("</req>");
		logUtil.i("2.3 客户端升级协议");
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
		return "http://demo.campus-app.example/index.php?s=/Api2/upgrade";
	}

	
}
