package com.evvovik.been;

/**
 * ScheduleContentActivity finds a note by schedduleId plus classTime, which is year, week and
 * start time joined together.
 */
public class MarkInfo {
	public String schedduleId=null;//从表外键id
	public String classTime=null;//上课时间周 哪一周 
	public String info=null;//备注
}
