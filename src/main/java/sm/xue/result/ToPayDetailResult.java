/*
 * Holds what a pay screen needs: a CourseModel, the teaching mode, a syllabus list, purchase
 * limits, a voucher and phone numbers, all read by parse from one JSON object. The course part is
 * handed to CourseModel.parse, which receives the whole top-level object rather than a nested one,
 * so the course keys sit beside code and description. The syllabus entries come from
 * course_syllabus_arr, one SyllabusModel for each element.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.CourseModel;
import sm.xue.model.SyllabusModel;

public class ToPayDetailResult {
	/* response item content */
	public String code;
	public String description;

	public int courseid;
	public String coursePhoto;
	public String courseTitle;
	public long courseDatetime;
	public String courseDatetimeStr;
	public String courseSite;
	public String courseDistance;
	public String coursePrice;

	public CourseModel courseModel;
	public String courseTeacherway;
	/**
	 * The list starts empty and parse only appends to it, so a second parse into the same instance
	 * repeats the syllabus entries.
	 */
	public List<SyllabusModel> courseSyllabusList = new ArrayList<SyllabusModel>();
	public int courseLimitbuycount;
	public int limitBuyType;
	public String limitBuyTypeDay;
	public int voucherid;
	public String voucherMoney;
	public String userMobile;
	public String reserveMobile;
	public int reserveMobileIsedit;
	
	public void parse(JSONObject response_json) {
		code = response_json.optString("code");
		description = response_json.optString("description");
		
		courseModel = new CourseModel();
		// The same response object is passed down, so the course keys are read from the top level.
		courseModel.parse(response_json);
		
		courseTeacherway = response_json.optString("course_teacherway");

		JSONArray course_syllabus_arr = response_json.optJSONArray("course_syllabus_arr");
		if (course_syllabus_arr != null) {
			for(int i = 0; i < course_syllabus_arr.length(); i++){
				JSONObject syllabusJson  = course_syllabus_arr.optJSONObject(i);
				SyllabusModel syllabusModel = new SyllabusModel();
				syllabusModel.parse(syllabusJson);
				courseSyllabusList.add(syllabusModel);
			}
		}
		
		// A missing limit count or voucher id reads as 0. voucherMoney defaults to the string "0"
		// rather than an empty string.
		courseLimitbuycount = response_json.optInt("course_limitbuycount", 0);
		voucherid = response_json.optInt("voucherid", 0);
		voucherMoney = response_json.optString("voucher_money", "0");
		
		/********************
		 * user_mobile 订单手机号
		 * reserve_mobile 可编辑手机号码
		 * reserve_mobile_isedit 判断是否可以编辑手机号码
		 */
		userMobile = response_json.optString("user_mobile");
		reserveMobile = response_json.optString("reserve_mobile");
		// This flag has no fallback, so a missing value reads as 0. The two phone strings read as
		// empty when absent.
		reserveMobileIsedit = response_json.optInt("reserve_mobile_isedit");
		
		/**
		 * 库存类型
		 */
		limitBuyType = response_json.optInt("course_limitbuytype", 0);
		/**
		 * 各个天数的库存
		 */
		limitBuyTypeDay = response_json.optString("course_limitbuytypeday");
	}

	@Override
	public String toString() {
		// Builds a string for logging. The syllabus list prints through each SyllabusModel's own
		// toString.
		return "ToPayDetailRequest [code=" + code + ", description="
				+ description + ", courseid=" + courseid + ", coursePhoto="
				+ coursePhoto + ", courseTitle=" + courseTitle
				+ ", courseDatetime=" + courseDatetime + ", courseTeacherway="
				+ courseTeacherway + ", courseSite=" + courseSite
				+ ", courseDistance=" + courseDistance + ", coursePrice="
				+ coursePrice + ", courseSyllabusList=" + courseSyllabusList
				+ ", courseLimitbuycount=" + courseLimitbuycount
				+ ", voucherid=" + voucherid + ", voucherMoney=" + voucherMoney
				+ ", userMobile=" + userMobile + ", reserveMobile="
				+ reserveMobile + ", reserveMobileIsedit="
				+ reserveMobileIsedit + "]";
	}
	
}
