/*
 * Decodes a notice list: rc comes from the root, then each direct notice child becomes a Notice
 * with id, title, issuer, time and its text body, appended to notices in document order.
 */
package com.evvovik.http.protocol.response;

import android.annotation.SuppressLint;

import com.evvovik.been.Notice;
import com.evvovik.exception.DecodeMessageException;
import com.evvovik.utils.LogUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NoticeResp extends XmlResp {
	public LogUtil logUtil = LogUtil.HLog(); 
	public String rc = null;
	public ArrayList<Notice> notices = null;
	@Override
	@SuppressLint("NewApi")
	public void decode(Element elementRoot) throws DecodeMessageException {
		// The list is replaced on each decode and non-notice children are skipped, so afterwards
		// it may be empty but is not null.
		notices = new ArrayList<Notice>();
		rc = elementRoot.getAttribute("rc");
		NodeList nodeList = elementRoot.getChildNodes();
		for(int i =0;i<nodeList.getLength();i++){
			Node nodeNode = nodeList.item(i);
			 if (nodeNode.getNodeType() == Node.ELEMENT_NODE) {
				 final Element noticeE = (Element) nodeList.item(i);
				 if("notice".equals(nodeNode.getNodeName())){
					 Notice notice = new Notice();
					 notice.id = noticeE.getAttribute("id");
					 notice.title = noticeE.getAttribute("title");
					 notice.issuer = noticeE.getAttribute("issuer");
					 notice.time = noticeE.getAttribute("time");
					 notice.content = noticeE.getTextContent();
					 notices.add(notice);
				 }
			 }
		}
	}
}
