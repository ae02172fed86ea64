/*
 * Data holder for a course's lesson overview, with field names matching the sample JSON keys. In
 * that sample, classcount and haveclasscount are both 3, and otherLessonList holds three entries.
 */
package com.teltetro.result;

import com.teltetro.bean.LessonItemBean;

import java.util.ArrayList;

public class CurrentResult {

//	{"otherLessonList":[{"lesson":1,"isopen":"1","title":""},{"lesson":2,"isopen":"1","title":""},{"lesson":3,"isopen":"1","title":""}],"haveclasscount":3,"classcount":3,"coursetitle":"鬼谷子","coursedesc":"过来老师"}
	public ArrayList<LessonItemBean> otherLessonList;
	public String coursetitle;
	public String coursedesc;
	public int classcount;
	public int haveclasscount;
}
