/*
 * Decodes a school-rules reply: rc and user_id come from root attributes, and each direct
 * discipline child element becomes one Discipline in disciplines, in document order. Children with
 * other names and non-element nodes are ignored, so a reply with no discipline children yields an
 * empty list.
 */
package com.evvovik.http.protocol.response;

import android.annotation.SuppressLint;

import com.evvovik.been.Discipline;
import com.evvovik.exception.DecodeMessageException;
import com.evvovik.utils.LogUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 校规校纪
 *
 */
public class DisciplineResp extends XmlResp {
	public LogUtil logUtil = LogUtil.HLog(); 
	public String rc = null;
	public String user_id = null;
	public ArrayList<Discipline> disciplines = null;
				
	@Override
	@SuppressLint("NewApi")
	public void decode(Element elementRoot) throws DecodeMessageException {
		disciplines = new ArrayList<Discipline>();
		rc = elementRoot.getAttribute("rc");
		user_id = elementRoot.getAttribute("user_id");
		NodeList nodeList = elementRoot.getChildNodes();
		for(int i =0;i<nodeList.getLength();i++){
			Node nodeNode = nodeList.item(i);
			 if (nodeNode.getNodeType() == Node.ELEMENT_NODE) {
				 final Element disciplineE = (Element) nodeList.item(i);
				 if("discipline".equals(nodeNode.getNodeName())){
					 Discipline discipline = new Discipline();
					 discipline.id = disciplineE.getAttribute("id");
					 discipline.title = disciplineE.getAttribute("title");
					 discipline.issuer = disciplineE.getAttribute("issuer");
					 discipline.effective_time = disciplineE.getAttribute("effective_time");
					 discipline.time = disciplineE.getAttribute("time");
					 // The element's full descendant text is the rule body, while absent
					 // attributes above read as empty strings under DOM getAttribute.
					 discipline.content = disciplineE.getTextContent();
					 disciplines.add(discipline);
				 }
			 }
		}
	}

}
