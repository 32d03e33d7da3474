package com.evvovik.http.protocol.response;

import com.evvovik.been.Student;
import com.evvovik.exception.DecodeMessageException;
import com.evvovik.utils.LogUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * 周边的同学：xml响应：
 *
 */
public class StudentResp extends XmlResp {
	public LogUtil logUtil = LogUtil.HLog(); 
	public String rc = null;
	public ArrayList<Student> nearbyMates = null;
	@Override
	public void decode(Element elementRoot) throws DecodeMessageException {
		// Rebuilt on each call; the root's attributes, rc included, are not read here.
		nearbyMates = new ArrayList<Student>();
		NodeList nodeList = elementRoot.getChildNodes();
		for(int i =0;i<nodeList.getLength();i++){
					Node nodeNode = nodeList.item(i);
					
					 if (nodeNode.getNodeType() == Node.ELEMENT_NODE) {
						 Element noticeE = (Element) nodeList.item(i);
						 if("student".equals(nodeNode.getNodeName())){
							 Student nearbyMate = new Student();
							 nearbyMate.id = noticeE.getAttribute("id");
							 nearbyMate.name = noticeE.getAttribute("name");
							 nearbyMate.img = noticeE.getAttribute("img");
							 nearbyMate.time = noticeE.getAttribute("time");
							 nearbyMate.sex = noticeE.getAttribute("sex");
							 // The attribute read is named adrr, so a reply must use that spelling
							 // to fill addr.
							 nearbyMate.addr = noticeE.getAttribute("adrr");
							 nearbyMate.school = noticeE.getAttribute("school");
							 // Distance and coordinates are kept as the raw attribute strings.
							 nearbyMate.distance = noticeE.getAttribute("distance");
							 nearbyMate.longitude = noticeE.getAttribute("longitude");
							 nearbyMate.latitude = noticeE.getAttribute("latitude");
							 nearbyMates.add(nearbyMate);
						 }
					 }
				}
	}
}
