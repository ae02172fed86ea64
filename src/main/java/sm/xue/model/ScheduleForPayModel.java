/*
 * Maps a flat JSON object of thirteen keys onto a ScheduleForPay bean, once, in the constructor,
 * and returns that bean from getResult.
 */
package sm.xue.model;

import com.teltetro.bean.ScheduleForPay;

import org.json.JSONObject;

public class ScheduleForPayModel {

	ScheduleForPay result;

	public ScheduleForPayModel(JSONObject jo) {
		result = parseJson(jo);
	}

	/**
	 * Public and free of side effects: each call returns a new bean and leaves the stored result
	 * untouched. Missing keys become 0 or the empty string through the opt getters.
	 */
	public ScheduleForPay parseJson(JSONObject json) {
		ScheduleForPay bean = new ScheduleForPay();
		{
			bean.isBulk = json.optInt("isBulk");
			bean.lesson = json.optInt("lesson");
			bean.syllabusid = json.optInt("syllabusid");
			bean.courseDescription = json.optString("courseDescription");
			bean.status = json.optInt("status");
			bean.coursetime = json.optLong("coursetime");
			bean.balances = json.optInt("balances");
			bean.teacherWay = json.optInt("teacherWay");
			bean.title = json.optString("title");
			bean.price = json.optInt("price");
			bean.courseid = json.optInt("courseid");
			bean.place = json.optString("place");
			bean.teachername = json.optString("teachername");
		}
		return bean;
	}

	public ScheduleForPay getResult() {
		return result;
	}

}
