package com.evvovik.been;

/**
 * 紀律
 */
public class Discipline {
	/**
	 * Plain record for one discipline entry. All fields stay null until assigned.
	 */
	public String id=null;//记录ID
	public String title=null;
	public String issuer=null;
	public String effective_time=null;//serial:效力符号 ;1:有效 0:失效
	public String time=null;//记录时间
	public String content=null;
}
