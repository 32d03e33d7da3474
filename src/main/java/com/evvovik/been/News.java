package com.evvovik.been;

/**
 * Plain record for one news item. All fields stay null until assigned.
 */
public class News {
	public String id=null;//消息id
	public String title=null;//消息标题
	public String date=null;//消息时间

}
