/*
 * Decodes a timetable reply: rc and schedule_ver come from root attributes, and each week child
 * yields a ScheduleWeek holding the week id. Each schedule element inside a week becomes a
 * Schedule. All Schedule items go into one flat schedules list and are tagged with their week
 * through their week field, while scheduleWeeks records only the weeks in order.
 */
package com.evvovik.http.protocol.response;

import android.annotation.SuppressLint;

import com.evvovik.been.Schedule;
import com.evvovik.been.ScheduleWeek;
import com.evvovik.exception.DecodeMessageException;
import com.evvovik.utils.LogUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScheduleResp extends XmlResp {
	public LogUtil logUtil = LogUtil.HLog(); 
	
	public String rc = null;
	public String schedule_ver = null;
	public ArrayList<ScheduleWeek> scheduleWeeks = null;
	public ArrayList<Schedule> schedules = null;
			
	@Override
	@SuppressLint("NewApi")
	public void decode(Element elementRoot) throws DecodeMessageException {
		rc = elementRoot.getAttribute("rc");
		schedule_ver = elementRoot.getAttribute("schedule_ver");
		NodeList nodeList = elementRoot.getChildNodes();
		// Both lists are recreated on each decode, so results from separate replies do not mix.
		scheduleWeeks = new ArrayList<ScheduleWeek>();
		schedules = new ArrayList<Schedule>();
		for(int i =0;i<nodeList.getLength();i++){
			Node nodeNode = nodeList.item(i);
			 if (nodeNode.getNodeType() == Node.ELEMENT_NODE) {
				 final Element week = (Element) nodeList.item(i);
				 if("week".equals(nodeNode.getNodeName())){
					 ScheduleWeek scheduleWeek = new ScheduleWeek();
					 scheduleWeek.week = week.getAttribute("id");
					 NodeList scheduleList = week.getChildNodes();
					 logUtil.i("到此："+nodeList.getLength());
					 for(int j=0;j<scheduleList.getLength();j++){
						 logUtil.i("到此："+scheduleList.getLength());
						 Node scheduleNode = scheduleList.item(j);
						 if(scheduleNode.getNodeType() == Node.ELEMENT_NODE){
							 final Element schedule = (Element) scheduleList.item(j);
							 if("schedule".equals(scheduleNode.getNodeName())){
								 Schedule scheduleItem = new Schedule();
								 // The parent week's id is copied onto each item so consumers can
								 // regroup the flat list. For example, items from the first and
								 // second week sit side by side in schedules and are told apart
								 // only by this field.
								 scheduleItem.week = week.getAttribute("id");
								 scheduleItem.id = schedule.getAttribute("id");
								 scheduleItem.name = schedule.getAttribute("name");
								 scheduleItem.teacher = schedule.getAttribute("teacher");
								 scheduleItem.start_time = schedule.getAttribute("start_time");
								 scheduleItem.end_time =  schedule.getAttribute("end_time");
								 scheduleItem.class_number = schedule.getAttribute("class_number");
								 scheduleItem.minutes = schedule.getAttribute("minutes");
								 scheduleItem.address = schedule.getAttribute("address");
								 schedules.add(scheduleItem);
							 }
						 }
								 
					 }
					 // The logged size is cumulative across weeks because schedules is shared.
					 // With 3 items in the first week and 2 in the second, it logs 3 and then 5.
					 logUtil.i("解析得到schedules"+schedules.size());
					 scheduleWeeks.add(scheduleWeek);
				 }
			 }
		}
	}
}
