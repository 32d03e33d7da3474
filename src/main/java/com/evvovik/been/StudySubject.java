/*
 * Describes one study subject with its teacher and an int count; the full constructor stores its
 * subject argument as name.
 */
package com.evvovik.been;

public class StudySubject {
	public String id=null;//科目id
	public String name=null;//科目名称
	public String teacher=null;//老师名称
	public String imgeurl=null;//老师头像地址
	public int num=0;
	public StudySubject() {
	}
	/**
	 * 构造器
	 */
	public StudySubject(String id,String subject,String teacher,String imgeUrl,int num) {
		this.id=id;
		this.name=subject;
		this.teacher=teacher;
		this.imgeurl=imgeUrl;
		this.num=num;
	}
}
