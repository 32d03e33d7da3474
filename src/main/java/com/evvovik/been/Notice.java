package com.evvovik.been;

/**
 * 公告
 */
public class Notice {

	/**
	 * Plain record for one notice. All fields stay null until assigned.
	 */
	public String id=null;//公告id
	public String title=null;//公告名称
	public String issuer=null;//公告发布者
	public String time=null;//公告时间.HH:MM:SS
	public String content=null;//公告内容

}
