/*
 * Copies an order id and the course fields shown on the page from a JSON object.
 */
package sm.xue.result;

import org.json.JSONObject;

public class ToAddAssessResult {
	public int orderid;
	public String coursePhoto;
	public String courseTitle;
	public String courseDatetimeStr;
	public String courseSite;
	public String courseDistance;
	public void parse(JSONObject responseToJson) {
		// A missing or non-numeric orderid becomes -100 rather than 0. Every string field falls
		// back to an empty string.
		orderid = responseToJson.optInt("orderid", -100);
		coursePhoto = responseToJson.optString("course_photo", "");
		courseTitle = responseToJson.optString("course_title", "");
		courseDatetimeStr = responseToJson.optString("course_datetime_str", "");
		courseSite = responseToJson.optString("course_site", "");
		courseDistance = responseToJson.optString("course_distance", "");
	}
}
