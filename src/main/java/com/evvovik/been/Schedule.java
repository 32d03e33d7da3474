package com.evvovik.been;

public class Schedule {
	public String week=null;//周
	public String id=null;//课程id
	public String name=null;//课程名称
	public String teacher=null;//老师
	public String start_time=null;//上课时间
	public String end_time=null;//下课时间
	public String minutes=null;//提醒时间
	public String address=null;//上课地点
	public String class_number=null;//班级id
	/**
	 * This defaults to 1, reminder on. ScheduleContentActivity switches it between 1 and -1.
	 */
	public int forward=1;//是否提醒 当为1时 提醒
}
