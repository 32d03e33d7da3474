/*
 * Decodes a score reply: rc comes from the root, and each direct course child becomes a Course
 * appended to courses in document order. Each Course holds its id, name, teacher and the mid, end,
 * normal, test, intern and finish score attributes.
 */
package com.evvovik.http.protocol.response;

import android.annotation.SuppressLint;

import com.evvovik.been.Course;
import com.evvovik.exception.DecodeMessageException;
import com.evvovik.utils.LogUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * 成绩相应
 *
 */
public class ScoreResp extends XmlResp {
	public LogUtil logUtil = LogUtil.HLog(); 
	public String rc = null;
	public ArrayList<Course> courses = null;
	@Override
	@SuppressLint("NewApi")
	public void decode(Element elementRoot) throws DecodeMessageException {
		// A fresh list is made on each call, and it stays empty when no course children exist.
		courses = new ArrayList<Course>();
		rc = elementRoot.getAttribute("rc");
		NodeList nodeList = elementRoot.getChildNodes();
		for(int i =0;i<nodeList.getLength();i++){
			Node nodeNode = nodeList.item(i);
			 if (nodeNode.getNodeType() == Node.ELEMENT_NODE) {
				 final Element courseE = (Element) nodeList.item(i);
				 if("course".equals(nodeNode.getNodeName())){
					 Course course = new Course();
					 course.id = courseE.getAttribute("id");
					 course.name = courseE.getAttribute("name");
					 course.teacher = courseE.getAttribute("teacher");
					 // Scores stay as the strings that were sent and nothing is parsed here, so a
					 // missing attribute reads as an empty string rather than zero.
					 course.mid_score = courseE.getAttribute("mid_score");
					 course.end_score = courseE.getAttribute("end_score");
					 course.normal_score = courseE.getAttribute("normal_score");
					 course.test_score = courseE.getAttribute("test_score");
					 course.intern_score = courseE.getAttribute("intern_score");
					 course.finish_score = courseE.getAttribute("finish_score");
					 courses.add(course);
				 }
			 }
		}
	}
}
