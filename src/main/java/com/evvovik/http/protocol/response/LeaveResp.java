/*
 * Decodes leave records: rc and user_id come from root attributes. Each direct leave child then
 * becomes a Leave carrying its status, type, start, end and total attributes plus its text body,
 * added to leaves in document order.
 */
package com.evvovik.http.protocol.response;

import android.annotation.SuppressLint;

import com.evvovik.been.Leave;
import com.evvovik.exception.DecodeMessageException;
import com.evvovik.utils.LogUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 请假信息
 *
 */
public class LeaveResp extends XmlResp {
	public LogUtil logUtil = LogUtil.HLog(); 
	public String rc = null;
	public String user_id = null;
	public ArrayList<Leave> leaves = null;
	@Override
	@SuppressLint("NewApi")
	public void decode(Element elementRoot) throws DecodeMessageException {
		// The list is built fresh on each decode, so a reply with no leave children gives an empty
		// list.
		leaves = new ArrayList<Leave>();
		rc = elementRoot.getAttribute("rc");
		user_id = elementRoot.getAttribute("user_id");
		NodeList nodeList = elementRoot.getChildNodes();
		for(int i =0;i<nodeList.getLength();i++){
			Node nodeNode = nodeList.item(i);
			 if (nodeNode.getNodeType() == Node.ELEMENT_NODE) {
				 final Element leaveE = (Element) nodeList.item(i);
				 if("leave".equals(nodeNode.getNodeName())){
					 Leave leave = new Leave();
					 leave.id = leaveE.getAttribute("id");
					 leave.status = leaveE.getAttribute("status");
					 leave.type = leaveE.getAttribute("type");
					 leave.t_star = leaveE.getAttribute("t_star");
					 leave.t_star = leaveE.getAttribute("t_star");
					 leave.t_end = leaveE.getAttribute("t_end");
					 leave.t_total = leaveE.getAttribute("t_total");
					 // The element's text becomes the content; getTextContent also includes the
					 // text of any nested elements.
					 leave.content = leaveE.getTextContent();
					 leaves.add(leave);
				 }
			 }
		}
	}
}
