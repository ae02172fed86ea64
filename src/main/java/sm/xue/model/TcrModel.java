/*
 * Holds one activity list entry; parse fills every public field, keeping prices as strings so the
 * sentinel values "-1" and "0" pass through, and a null json leaves all fields as they were.
 */
package sm.xue.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 活动（课程）列表项：tcrarr、course_title_arr、course_place_arr、dissertation_cell_course_object 中的元素
 */
public class TcrModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public int courseid;
	/** 活动图片（相对路径） */
	public String headphoto;
	public String title;
	/** 活动地点 */
	public String coursesite;
	/** 距离，如 "800m" */
	public String coursedistance;
	/** 活动时间 */
	public String courseTime;
	/** 价格："-1" 不显示，"0" 免费 */
	public String courseprice;
	public String oldCourseprice;
	/** 价格说明，如 "88元/人" */
	public String suffix;
	public String coursepriceSuffix;
	/** 剩余名额 */
	public int courseHavecount;
	/** 是否已收藏(0:否,1:是) */
	public int iscollect;
	/** 收藏数 */
	public int collectcount;

	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		courseid = json.optInt("courseid");
		headphoto = json.optString("headphoto");
		title = json.optString("title");
		coursesite = json.optString("coursesite");
		coursedistance = json.optString("coursedistance");
		courseTime = json.optString("course_time");
		// An absent courseprice defaults to "-1", so an entry without a price is hidden rather
		// than shown as free.
		courseprice = json.optString("courseprice", "-1");
		// An absent old price defaults to "0".
		oldCourseprice = json.optString("old_courseprice", "0");
		suffix = json.optString("courseprice_suffix");
		// Both suffix fields hold the same string from courseprice_suffix.
		coursepriceSuffix = suffix;
		// Remaining places come from course_new_havecount; a missing key gives 0.
		courseHavecount = json.optInt("course_new_havecount");
		iscollect = json.optInt("iscollect");
		collectcount = json.optInt("collectcount");
	}

	@Override
	public String toString() {
		return "TcrModel [courseid=" + courseid + ", title=" + title + ", courseprice=" + courseprice
				+ ", iscollect=" + iscollect + ", collectcount=" + collectcount + "]";
	}
}
