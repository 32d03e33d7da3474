/*
 * Decodes a term list: rc comes from the root, and every direct term child becomes a Term with its
 * id and term_year, appended to terms in document order.
 */
package com.evvovik.http.protocol.response;

import com.evvovik.been.Term;
import com.evvovik.exception.DecodeMessageException;
import com.evvovik.utils.LogUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * 学期列表
 */
public class GetTermResp extends XmlResp {
	public LogUtil logUtil = LogUtil.HLog(); 
	public String rc = null;
	public ArrayList<Term> terms = null;
			
	@Override
	public void decode(Element elementRoot) throws DecodeMessageException {
		// The list is reset on each call, so a reply without term children leaves an empty,
		// non-null list that can be iterated without a null check.
		terms = new ArrayList<Term>();
		rc = elementRoot.getAttribute("rc");
		NodeList nodeList = elementRoot.getChildNodes();
		for(int i =0;i<nodeList.getLength();i++){
			Node nodeNode = nodeList.item(i);
			 if (nodeNode.getNodeType() == Node.ELEMENT_NODE) {
				 final Element termE = (Element) nodeList.item(i);
				 if("term".equals(nodeNode.getNodeName())){
					 Term term = new Term();
					 term.id = termE.getAttribute("id");
					 term.term_year = termE.getAttribute("term_year");
					 terms.add(term);
				 }
			 }
		}
	}
}
