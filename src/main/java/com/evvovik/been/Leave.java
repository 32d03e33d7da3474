/*
 * Plain holder for one leave request record; every field is a string, null until set.
 */
package com.evvovik.been;

/**
 * 请假
 */
public class Leave {
	public String id=null;//请假记录id
	public String status=null;
	public String type=null;
	public String t_star=null;
	public String t_end=null;
	public String t_total=null;
	public String content=null;

}
