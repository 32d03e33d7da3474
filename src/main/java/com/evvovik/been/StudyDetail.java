/*
 * Holds one study file's metadata as strings; the full constructor sets every field, while the
 * empty one keeps them null.
 */
package com.evvovik.been;

/*学习文件数据*/
public class StudyDetail {
	public String id=null;
	public String title=null;//名称
	public String date=null;//上传时间
	public String size=null;//文件大小
	public String type=null;//文件类型
	public String downurl=null;//下载地址
	public StudyDetail(String id,String title,String date,String size,String type,String downurl){
		this.id=id;
		this.title=title;
		this.date=date;
		this.size=size;
		this.type=type;
		this.downurl=downurl;
	}
	public StudyDetail(){
		
	}
	
}
