/*
 * Decodes study materials nested four levels deep. Root attributes give rc and schedule_ver, and
 * each subject child becomes a StudySubject whose imgeurl child sets the subject image. Each
 * coursewares child yields a list of StudyDetail built from courseware elements, and a downurl
 * child inside each courseware supplies the download link. Subjects go into subjectList, and
 * courseware lists go into studyDetailsMap under consecutive integer keys from 0, so the map lines
 * up with subjects by position only when each subject has exactly one coursewares child.
 */
package com.evvovik.http.protocol.response;

import android.annotation.SuppressLint;

import com.evvovik.been.StudyDetail;
import com.evvovik.been.StudySubject;
import com.evvovik.exception.DecodeMessageException;
import com.evvovik.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 学习资料：解析xml
 *
 */
public class StudyResp extends XmlResp {
	public LogUtil logUtil = LogUtil.HLog(); 
	
	public String rc = null;
	public String schedule_ver = null;
	public ArrayList<StudySubject> subjectList = null;
	/**
	 * Keys come from a counter shared across all subjects, not from the subject's position in
	 * subjectList.
	 */
	public Map<Integer, ArrayList<StudyDetail>> studyDetailsMap = null;
	@Override
	@SuppressLint("NewApi")
	public void decode(Element elementRoot) throws DecodeMessageException {
		int index = 0; //用户对ArrayList<StudyDetail> 列表的子项 分组
		rc = elementRoot.getAttribute("rc");
		schedule_ver = elementRoot.getAttribute("schedule_ver");
		NodeList nodeList = elementRoot.getChildNodes();
		subjectList = new ArrayList<StudySubject>();
		studyDetailsMap = new HashMap<Integer, ArrayList<StudyDetail>>();
		for(int i =0;i<nodeList.getLength();i++){
			Node nodeNode = nodeList.item(i);
			 if (nodeNode.getNodeType() == Node.ELEMENT_NODE) {
				 final Element subject = (Element) nodeList.item(i);
				 if("subject".equals(nodeNode.getNodeName())){
					 StudySubject studySubjectItem = new StudySubject();
					 studySubjectItem.id = subject.getAttribute("id");
					 studySubjectItem.name = subject.getAttribute("name");
					 studySubjectItem.teacher = subject.getAttribute("teacher");
					 NodeList coursewaresList = subject.getChildNodes();
					 for(int j=0;j<coursewaresList.getLength();j++){
						 // This is reset to null for every child node, so only a coursewares
						 // element produces a list to store below.
						 ArrayList<StudyDetail> studyDetails = null;//单个课件
						 Node coursewaresNode = coursewaresList.item(j);
						 if(coursewaresNode.getNodeType() == Node.ELEMENT_NODE){
							 //第二次
							 final Element coursewares = (Element) coursewaresList.item(j);
							 if("imgeurl".equals(coursewaresNode.getNodeName())){
								 studySubjectItem.imgeurl = coursewares.getTextContent();
							 }
							 if("coursewares".equals(coursewaresNode.getNodeName())){
								 studyDetails = new ArrayList<StudyDetail>();
								 NodeList studyDetailsList = coursewares.getChildNodes();
								//第三次
								 for(int m=0;m<studyDetailsList.getLength();m++){
									 Node studyDetailsNode = studyDetailsList.item(m);
									 if(studyDetailsNode.getNodeType() == Node.ELEMENT_NODE){
										 final Element studyDetailsE = (Element) studyDetailsList.item(m);
										 if("courseware".equals(studyDetailsNode.getNodeName())){
											 StudyDetail  studyDetail= new StudyDetail();
											 studyDetail.id = studyDetailsE.getAttribute("id");
											 studyDetail.title = studyDetailsE.getAttribute("title");
											 studyDetail.size = studyDetailsE.getAttribute("size");
											 studyDetail.date = studyDetailsE.getAttribute("date");
											 studyDetail.type = studyDetailsE.getAttribute("type");
										     NodeList donwUrlNodeList = studyDetailsE.getChildNodes();
											 //第四次
										     for(int n=0;n<donwUrlNodeList.getLength();n++){
										    	 Node donwUrlNode = donwUrlNodeList.item(n);
										    	 if(donwUrlNode.getNodeType() == Node.ELEMENT_NODE){
										    		 final Element donwUrlE = (Element) donwUrlNodeList.item(n);
										    		 if("downurl".equals(donwUrlNode.getNodeName())){
										    			 // If a courseware holds several downurl children,
										    			 // the last one wins.
										    			 studyDetail.downurl = donwUrlE.getTextContent();
										    		 }
										    	 }
										     }
											 studyDetails.add(studyDetail);
										 }
									 }
								 }
							 }
						 }
						 // Text, imgeurl and other children leave studyDetails null and skip the
						 // map. For example, a subject with an imgeurl child followed by a
						 // coursewares child stores one entry at the current index, and then index
						 // advances by one.
						 if(studyDetails!=null){
							 studyDetailsMap.put(index, studyDetails);
							 index=index+1;
							 // The logged number is the count after the increment, so the first
							 // stored list logs as 1 while its key is 0.
							 logUtil.i("第："+index+"个课件书："+studyDetails.size());
						 }
					 }
					 subjectList.add(studySubjectItem);
				 }
				 // This log runs for every element child of the root, whether or not it is a
				 // subject.
				 logUtil.i("主题列表个数："+subjectList.size());
			 }
		}
	}
}
