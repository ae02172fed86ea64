/*
 * Parses a single schedule entry for payment from a flat JSON object into a ScheduleForPay, in the
 * constructor; getResult returns it. parseJson is public and builds a new object on each call
 * without changing result.
 */
package com.teltetro.model;

import com.teltetro.bean.ScheduleForPay;

import org.json.JSONObject;

public class ScheduleForPayModel {

	ScheduleForPay result;
	public ScheduleForPayModel(JSONObject jsonObject) {
		super();
		result = parseJson(jsonObject);
	}

	public ScheduleForPay parseJson(JSONObject jsonObject){
		ScheduleForPay info = new ScheduleForPay();
		info.isBulk = jsonObject.optInt("isBulk");
		info.lesson = jsonObject.optInt("lesson");
		info.syllabusid = jsonObject.optInt("syllabusid");
		info.courseDescription = jsonObject.optString("courseDescription");
		info.status = jsonObject.optInt("status");
		// coursetime is read as a long, unlike the int fields around it; any missing numeric key
		// becomes 0.
		info.coursetime = jsonObject.optLong("coursetime");
		info.balances = jsonObject.optInt("balances");
		info.teacherWay = jsonObject.optInt("teacherWay");
		info.title = jsonObject.optString("title");
		info.price = jsonObject.optInt("price");
		info.courseid = jsonObject.optInt("courseid");
		info.place = jsonObject.optString("place");
		info.teachername = jsonObject.optString("teachername");
		return info;
	}

	public ScheduleForPay getResult() {
		return result;
	}
	
}
