package com.evvovik.been;

/**
 * 定义每科课程成绩
 */
public class Course {
	//课程ID，科目名
	public String id=null,name=null,teacher=null;//老师
	//各成绩占比
	public String mid_score =null,end_score =null,normal_score =null,test_score =null,intern_score =null;
	//最终成绩
	public String finish_score =null;

}
