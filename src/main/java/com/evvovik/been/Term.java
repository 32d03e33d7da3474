/*
 * Pairs a term id with its time-span text.
 */
package com.evvovik.been;

public class Term {
	
	public String id=null;//学期id
	public String term_year=null;//学期具体时间
}
