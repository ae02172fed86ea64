/*
 * Holds one assessment: the student's photo and name, the assessment time and its text.
 */
package com.teltetro.bean;

public class AssessmentBean {
	public String studentphoto;
	public String studentname;
	public long assesstime;
	public String assesscontent;
}
