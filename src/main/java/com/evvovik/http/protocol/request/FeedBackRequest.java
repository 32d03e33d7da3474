/*
 * Builds the user feedback request. The id and session go in as attributes, and the free text goes
 * in a CDATA content element inside the req body. getUrl appends feed_back to the base server
 * address.
 */
package com.evvovik.http.protocol.request;

import com.evvovik.utils.LogUtil;

import org.apache.http.Header;

/**
 * 2.11 用户反馈协议
 * 
 * [请求示例]
 * <req user_id="12345" sid="1234567890" > <content><![CDATA[]]></content> </req>
 * */
public class FeedBackRequest extends XmlReq {
	
	public LogUtil logUtil =LogUtil.HLog();

	private String user_id=null;
	private String sid=null;
	private String content=null;
	private Header[] head=null;
	
	
	/**
	 * con may contain any characters; only "]]>" is rewritten, when toXml runs.
	 */
	public FeedBackRequest(String id,String sids,String con){
		this.user_id=id;
		this.sid=sids;
		this.content=con;
	}

	@Override
	public String toXml() {
		StringBuffer st = new StringBuffer();
		st.append(" user_id=" + "\"" + user_id + "\""); 
		st.append(" sid=" + "\"" + sid + "\"");
		st.append(" >");
		// split any "]]>" so the text cannot end the CDATA section early
		String safeContent = content == null ? null : content.replace("]]>", "]]]]><![CDATA[>");
		st.append("<content><![CDATA[" + safeContent + "]]></content>");
		st.append("</req>");
		logUtil.i("2.11 用户反馈协议");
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
		return super.getUrl()+"feed_back";
	}

	
}
