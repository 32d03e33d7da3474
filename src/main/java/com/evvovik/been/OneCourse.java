package com.evvovik.been;

/**
 * 定义每科课程成绩
 */
public class OneCourse {

	//课程名称
	public String name=null,teacher=null;//老师
	//考试成绩
	public String finish_score =null,scroeName=null,scroe=null;
	 
}
