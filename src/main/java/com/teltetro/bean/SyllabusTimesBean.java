/*
 * Holds the start and end time of one lesson as long values.
 */
package com.teltetro.bean;

public class SyllabusTimesBean {
	public long fromTime;//课程上课时间
	public long toTime;//课程下课时间
}
