/*
 * Decodes the login response: the root's rc and sid attributes, plus one student element copied
 * attribute by attribute into a StudentInfo. XmlResp.parseData calls decode only after the XML
 * parses and rc is not 500.
 */
package com.evvovik.http.protocol.response;

import android.annotation.SuppressLint;

import com.evvovik.been.StudentInfo;
import com.evvovik.exception.DecodeMessageException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 登录响应类
 */
public class UserLoginResp extends XmlResp{
	public String rc = null;
	public String sid = null;
	/**
	 * Stays null when the response has no student element; with several, the last one wins because
	 * each match replaces the object.
	 */
	public StudentInfo studentInfo = null;
	@SuppressLint("NewApi")
	@Override
	public void decode(Element elementRoot)
			throws DecodeMessageException {
		// rc is kept here as a string, although parseData has already stored it as an int in
		// nResultCode.
		rc = elementRoot.getAttribute("rc");
		sid = elementRoot.getAttribute("sid");
		
		NodeList nodeList = elementRoot.getChildNodes();
		for (int i = 0; i < (nodeList.getLength()); i++) {
			Node node = nodeList.item(i);
			// Only element children are read, so whitespace text nodes between tags are skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element nodeInfo = (Element) nodeList.item(i);
				if ("student".equals(node.getNodeName())) {
					studentInfo = new StudentInfo();
					studentInfo.id = nodeInfo.getAttribute("id");
					studentInfo.name = nodeInfo.getAttribute("name");
					studentInfo.sex = nodeInfo.getAttribute("sex");
					studentInfo.university_id = nodeInfo.getAttribute("university_id");
					studentInfo.university_name = nodeInfo.getAttribute("university_name");
					studentInfo.college_id = nodeInfo.getAttribute("college_id");
					studentInfo.college_name = nodeInfo.getAttribute("college_name");
					studentInfo.major_id = nodeInfo.getAttribute("major_id");
					studentInfo.major_name = nodeInfo.getAttribute("major_name");
					studentInfo.enter_year = nodeInfo.getAttribute("enter_year");
					studentInfo.className = nodeInfo.getAttribute("class");
					studentInfo.schedule_ver = nodeInfo.getAttribute("schedule_ver");
				}
			}
		}
	}
}
