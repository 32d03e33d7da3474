/*
 * Builds the score query request. It carries the user, the selected term and the session. getUrl
 * appends get_student_score to the base server address, and XmlReq.getData adds the message header
 * and UTF-8 encoding.
 */
package com.evvovik.http.protocol.request;

import com.evvovik.utils.LogUtil;

import org.apache.http.Header;

/**
 * 2.6学生成绩查询协议
 * 
 * [请求示例]
 * <req user_id="12345" term_id="20102011101" sid="1234567890" > </req>
 * 
 * */
public class ScoreRequest extends XmlReq {
	
	public LogUtil logUtil =LogUtil.HLog();

	private String user_id=null;
	private String term_id=null;
	private String term_type=null;
	private String sid=null;
	private Header[] head=null;
	
	/**
	 * year is stored as term_id and written as the term_id attribute; the order of the arguments
	 * is id, year, type, sids.
	 */
	public ScoreRequest(String id,String year,String type,String sids){
		this.user_id=id;
		this.term_id=year;
		this.term_type=type;
		this.sid=sids;
	}

	/**
	 * Attributes are emitted in the order user_id, term_id, sid. Only these three reach the
	 * request.
	 */
	@Override
	public String toXml() {
		StringBuffer st = new StringBuffer();
		st.append(" user_id=" + "\"" + user_id + "\""); 
		st.append(" term_id=" + "\"" + term_id + "\"");
		st.append(" sid=" + "\"" + sid + "\"");
		st.append(">");
		st.append("</req>");
		logUtil.i("2.6 学生成绩查询协议");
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
		return super.getUrl()+"get_student_score";
	}

	
}
