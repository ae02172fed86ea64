/*
 * Flat holder for one collected course, filled field by field from a JSON object by parse, with
 * nothing computed.
 */
package sm.xue.model;

import org.json.JSONObject;

public class CollectCourseModel {
	public int collectType;
	public int collectTagid;
	public String coursePhoto;
	public String courseTitle;
	public long courseStartdate;
	public String courseDistance;
	public String coursePrice;
	public String courseOldPrice;
	public String courseSite;
	public int courseCollectcount;

	/**
	 * A missing key gives 0 for the numeric fields and an empty string for the text ones. Price,
	 * old price and distance stay as text, so they keep whatever formatting the server sent.
	 */
	public void parse(JSONObject object) {
		collectType = object.optInt("collect_type");
		collectTagid = object.optInt("collect_tagid");
		coursePhoto = object.optString("collect_course_photo");
		courseTitle = object.optString("collect_course_title");
		courseStartdate = object.optLong("collect_course_startdate");
		courseDistance = object.optString("collect_course_distance");
		coursePrice = object.optString("collect_course_price");
		courseOldPrice = object.optString("collect_course_old_price");
		courseSite = object.optString("collect_course_site");
		courseCollectcount = object.optInt("collect_course_collectcount");

	}
}
