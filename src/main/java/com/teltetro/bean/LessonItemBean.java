package com.teltetro.bean;

/**
 * Plain holder for one lesson entry; fields are public and not validated.
 */
public class LessonItemBean {
	public int courseid;//课程ID
	public long coursetimedate;//上课时间
	public int lession;//第几课
	public int commentcount;//0：没有评价，非0是评价的ID
	public String coursetitle;//课程名称

}
