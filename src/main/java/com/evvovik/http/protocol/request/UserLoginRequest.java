/*
 * Builds the student login request. The password is hashed with Md5.getMD5Str in the constructor,
 * and the hash is sent as user_pwd next to user_id. getUrl appends student_login to the base
 * server address.
 */
package com.evvovik.http.protocol.request;

import com.evvovik.utils.LogUtil;
import com.evvovik.utils.Md5;

import org.apache.http.Header;

/**
 * 2.1学生登录协议
 * */
public class UserLoginRequest extends XmlReq {
	public LogUtil logUtil =LogUtil.HLog();
	
	private String user_id=null;
	private String user_pwd=null;
	private Header[] head=null;
	
	/**
	 * The plain password is never stored; only its MD5 string is kept in user_pwd.
	 */
	public UserLoginRequest(String schoolId, String id, String pwd) {
		this.user_id=id;
		this.user_pwd=Md5.getMD5Str(pwd);
	}

	@Override
	public String toXml() {
		StringBuffer st = new StringBuffer();
		st.append(" user_id=" + "\"" + user_id + "\"");
		st.append(" user_pwd=" + "\"" + user_pwd + "\"");
		st.append(">");
		st.append("</req>");
		logUtil.i("2.1 学生登录协议");
		return st.toString();
	}

	/**
	 * head is never set, so getHead returns null.
	 */
	@Override
	protected Header[] toHead() {
		return head;
	}
	
	@Override
	public String getUrl() {
		return super.getUrl()+"student_login";
	}

	
}
