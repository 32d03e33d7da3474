/*
 * Groups one week's label with its list of Schedule entries.
 */
package com.evvovik.been;

import java.util.ArrayList;

public class ScheduleWeek {
	public String week=null;//周
	public ArrayList<Schedule> schedules=null;//课表数据集
}
