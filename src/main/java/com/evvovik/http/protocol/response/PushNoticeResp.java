/*
 * Decodes pushed notices like a plain notice list, but reads only the id, title and time
 * attributes plus the element text, with no issuer taken. rc comes from the root, and notices
 * fills in document order.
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

/**
 * 
 * 推送消息
 *
 */
public class PushNoticeResp extends XmlResp {
public LogUtil logUtil = LogUtil.HLog(); 
	
	public String rc = null;
	public ArrayList<Notice> notices = null;
	@Override
	@SuppressLint("NewApi")
	public void decode(Element elementRoot) throws DecodeMessageException {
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
					 notice.time = noticeE.getAttribute("time");
					 // This is the full descendant text of the notice element, so any nested
					 // markup is flattened into one string.
					 notice.content = noticeE.getTextContent();
					 notices.add(notice);
				 }
			 }
		}
	}
}
