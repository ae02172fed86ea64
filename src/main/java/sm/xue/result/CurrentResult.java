/*
 * Plain holder for a course's other lessons, lesson counts, title and description; the lesson list
 * stays null until assigned.
 */
package sm.xue.result;

import com.teltetro.bean.LessonItemBean;

import java.util.ArrayList;

public class CurrentResult {
	
	public ArrayList<LessonItemBean> otherLessonList;
	
	/**
	 * 剩余课时
	 */
	public int classcount;
	
	/**
	 * "总课时"
	 */
	public int haveclasscount;
	
	
	public String coursetitle;//课程名
	
	public String coursedesc;//课程描述

}
