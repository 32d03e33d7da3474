/*
 * Decodes nearby-classmate results: each direct student child becomes a Student with identity,
 * profile, distance and coordinate attributes, added to nearbyMates in document order. Unlike its
 * sibling responses, decode leaves rc untouched, so rc stays null.
 */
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
		// The list is recreated on each call, so a reply without student children gives an empty
		// list.
		nearbyMates = new ArrayList<Student>();
		NodeList nodeList = elementRoot.getChildNodes();
		for(int i =0;i<nodeList.getLength();i++){
					Node nodeNode = nodeList.item(i);
					
					 if (nodeNode.getNodeType() == Node.ELEMENT_NODE) {
						 Element studentE = (Element) nodeList.item(i);
						 if("student".equals(nodeNode.getNodeName())){
							 Student nearbyMate = new Student();
							 nearbyMate.id = studentE.getAttribute("id");
							 nearbyMate.name = studentE.getAttribute("name");
							 nearbyMate.img = studentE.getAttribute("img");
							 nearbyMate.time = studentE.getAttribute("time");
							 nearbyMate.sex = studentE.getAttribute("sex");
							 nearbyMate.addr = studentE.getAttribute("adrr");
							 nearbyMate.school = studentE.getAttribute("school");
							 nearbyMate.distance = studentE.getAttribute("distance");
							 // Distance and coordinates are kept as the raw strings from the XML,
							 // and no numeric parsing happens here.
							 nearbyMate.longitude = studentE.getAttribute("longitude");
							 nearbyMate.latitude = studentE.getAttribute("latitude");
							 nearbyMates.add(nearbyMate);
						 }
					 }
				}
	}
}
