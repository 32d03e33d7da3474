package com.evvovik.been;

import java.io.Serializable;

/**
 * 登录用户信息
 *
 */
public class StudentInfo implements Serializable{
	/**
	 * Serializable login profile. Strings default to null, isAutologin to false, and the three
	 * alert flags to true.
	 */
	public String id=null;//学生id
	public String name=null;//姓名
	public String sex=null;//1：男，2：女
	public String university_id=null;//学校id
	public String university_name=null;//学校名称
	public String college_id=null;//学院id
	public String college_name=null;//学院名称
	public String major_id=null;//专业id
	public String major_name=null;//专业名称
	public String enter_year=null;//入学年
	public String className=null;//所在班级
	public String img=null;//头像
	public String schedule_ver=null;//课表版本
	public String schoolId=null;//学校id
	/**
	 * ScheduleContentActivity treats a null userId as not logged in.
	 */
	public String userId=null;//用户登录的帐号
	public String userPwd=null;//用户登录的密码
	public boolean isAutologin =false;//是否自动登录true为自动
	public boolean alert_sound=true;//提示声音
	public boolean alert_vibrate=true;//震动
	public boolean alert_switch=true;//接收消息开关
}
