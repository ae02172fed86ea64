package com.teltetro.bean;

/**
 * One favorite entry, teacher or course; colltype decides which fields apply.
 */
public class MyCollectionItemBean {
	public String userphoto;//老师头像
	public String subname;//老师名字
	public String nickname;//老师昵称
	/**
	 *  0 教师  1  课程
	 */
	public int colltype;
	/**
	 * 0 教师为课程数  1 课程为上课人数
	 */
	public String coursecount;
	
	public String coursephoto;
	
	public String coursetitle;
	
	public int tagid;//老师ID
	
	public String userabstract;//简介
}
