/*
 * Parses one collected item, teacher or course, into a single flat object. Teacher fields are
 * copied straight from the JSON. Course fields go first into a nested Course and are then mirrored
 * into the flat fields, so both views hold the same values after parse.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.v3_3_0.bean.Course;

public class CollectModel {
	/**
	 * parse never changes isOver or isCollect, so both stay 0.
	 */
	public int isOver = 0;
	public int isCollect = 0;
	public String collectCoursePriceSuffix;
	public int collectType;
	public int collectTagid;// 收藏目标ID
	public String teacherPhoto;
	public String teacherType;
	public String teacherNickname;
	public String teacherOneabstract;
	public int collectTeacherCollectcount;
	public String coursePhoto;
	public String courseTitle;
	public String courseStartdate;
	public String courseDistance;
	public int courseid;
	public String coursePrice;
	public String courseOldPrice;
	public String courseSite;
	public int courseCollectcount;
	public Course course;

	public void parse(JSONObject object) {
		collectType = object.optInt("collect_type");
		collectTagid = object.optInt("collect_tagid");
		teacherPhoto = object.optString("collect_teacher_photo");
		teacherType = object.optString("collect_teacher_type");
		teacherNickname = object.optString("collect_teacher_nickname");
		teacherOneabstract = object.optString("collect_teacher_oneabstract");
		collectTeacherCollectcount = object.optInt("collect_teacher_collectcount");

		collectType = object.optInt("collect_type");
		collectTagid = object.optInt("collect_tagid");

		course = new Course();
		course.photo = object.optString("collect_course_photo");
		course.title = object.optString("collect_course_title");
		course.time = object.optString("collect_course_startdate");
		course.distance = object.optString("collect_course_distance");
		// A missing or non-numeric price becomes -1, but a missing old price becomes 0. The id
		// also falls back to -1, so a missing course id stays distinct from an id of 0.
		course.price = object.optInt("collect_course_price", -1);
		course.oldPrice = object.optInt("collect_course_old_price", 0);
		course.site = object.optString("collect_course_site");
		course.collectCount = object.optInt("collect_course_collectcount");
		course.id = object.optInt("collect_course_id", -1);
		course.suffix = object.optString("collect_course_price_suffix", "");
		// course.isCollect is set to 1 whatever the JSON holds.
		course.isCollect = 1;
		// The lists read the flat fields (titles, the like count, the course id to open).
		coursePhoto = course.photo;
		courseTitle = course.title;
		courseStartdate = course.time;
		courseDistance = course.distance;
		// The prices are read again as raw strings. coursePrice keeps the server's text while
		// course.price holds the int form, so "30" stays "30" here and becomes 30 there.
		coursePrice = object.optString("collect_course_price");
		courseOldPrice = object.optString("collect_course_old_price");
		courseSite = course.site;
		courseCollectcount = course.collectCount;
		courseid = course.id;
		collectCoursePriceSuffix = course.suffix;
	}
}
