/*
 * Serializable holder for one student's profile and location fields, all strings; the full
 * constructor fills every field except school, and the empty one leaves all null.
 */
package com.evvovik.been;

import java.io.Serializable;

public class Student implements Serializable{
	public String name,sex,img,time,addr,distance,longitude,latitude,school,id;
	public Student(String id,String name,String sex,String img,String time,String addr,String distance,String longitude,String latitude){
		this.id=id;
		this.name=name;
		this.sex=sex;
		this.img=img;
		this.time=time;
		this.addr=addr;
		this.distance=distance;
		this.longitude=longitude;
		this.latitude=latitude;
	}
	public Student(){
		
	}
}
