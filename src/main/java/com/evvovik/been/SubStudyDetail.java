package com.evvovik.been;

/*上传之前的数据*/
public class SubStudyDetail {
	public String id = null;
	/**
	 * title starts as an empty string rather than null, and the ints start at 0.
	 */
	public String title = "";//文件名称
	public int type = 0;//文件类型 
	public int termNum = 0;//上传请求NO
}
