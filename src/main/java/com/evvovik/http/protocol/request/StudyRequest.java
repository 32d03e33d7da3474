/*
 * Builds the request for a student's subject courseware list. Alongside user_id and sid it sends
 * start_id and get_num, which are passed through as text. getUrl appends get_student_subject to
 * the base server address.
 */
package com.evvovik.http.protocol.request;

import com.evvovik.utils.LogUtil;

import org.apache.http.Header;

/**
 * 2.13 学生的学科课件列表获取
 * 
 * [请求示例]
 * <req user_id="" sid="" start_id="" get_num="">
 * </req>
 * 
 * */
public class StudyRequest extends XmlReq {
	
	public LogUtil logUtil =LogUtil.HLog();

	private String user_id=null;
	private String sid=null;
	private String start_id=null;
	private String get_num=null;
	private Header[] head=null;
	
	/**
	 * start_id and get_num are strings, so no range or number check happens here. Any value,
	 * including null, is inserted as is.
	 */
	public StudyRequest(String user_id,String sid,String start_id,String get_num){
		this.user_id=user_id;
		this.sid=sid;
		this.start_id=start_id;
		this.get_num=get_num;
	}

	/**
	 * Attributes are written in the order user_id, sid, start_id, get_num. A null start_id becomes
	 * start_id="null".
	 */
	@Override
	public String toXml() {
		StringBuffer st = new StringBuffer();
		st.append(" user_id=" + "\"" + user_id + "\""); 
		st.append(" sid=" + "\"" + sid + "\"");
		st.append(" start_id=" + "\"" + start_id + "\"");
		st.append(" get_num=" + "\"" + get_num + "\"");
		st.append(" >");
		st.append("</req>");
		logUtil.i("2.13 学生的学科课件列表获取");
		return st.toString();
	}

	/**
	 * head is always null for this request.
	 */
	@Override
	protected Header[] toHead() {
		return head;
	}
	
	@Override
	public String getUrl() {
		return super.getUrl()+"get_student_subject";
	}
	
}
