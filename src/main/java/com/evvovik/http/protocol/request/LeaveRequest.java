/*
 * Builds the request that queries a student's leave records. It carries only user_id and sid, and
 * getUrl appends get_student_leave to the base server address.
 */
package com.evvovik.http.protocol.request;

import com.evvovik.utils.LogUtil;

import org.apache.http.Header;

/**
 * 2.8学生请假查询协议
 * 
 * 
 * */
public class LeaveRequest extends XmlReq {
	
	public LogUtil logUtil =LogUtil.HLog();

	private String user_id=null;
	private String sid=null;
	private Header[] head=null;
	
	public LeaveRequest(String id,String sids){
		this.user_id=id;
		this.sid=sids;
	}

	/**
	 * A null argument is rendered as the text null, for example sid="null".
	 */
	@Override
	public String toXml() {
		StringBuffer st = new StringBuffer();
		st.append(" user_id=" + "\"" + user_id + "\""); 
		st.append(" sid=" + "\"" + sid + "\"");
		st.append(" >");
		st.append("</req>");
		logUtil.i("2.8 学生请假查询协议");
		return st.toString();
	}

	/**
	 * head is never set, so getHead yields null.
	 */
	@Override
	protected Header[] toHead() {
		return head;
	}
	
	@Override
	public String getUrl() {
		return super.getUrl()+"get_student_leave";
	}

	
}
