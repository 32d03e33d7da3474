package com.evvovik.been;

/**
 * Plain holder for one app entry. Every field is a String starting as null.
 */
public class App {
	public String id=null;//应用id
	public String name=null;//应用名称
	public String imageurl=null;//应用LOGO
	public String price=null;//应用价格.int
	public String ver=null;//应用版本
	public String url=null;//应用下载地址
	public String abstracts=null;//应用摘要
}
