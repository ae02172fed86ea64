/*
 * Serializable record of one course in an order, filled from a JSON object by parse and shown on
 * one line by toString. A missing numeric key gives 0 and a missing text key an empty string.
 */
package sm.xue.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CourseModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	public int orderid;
	public int courseid;
	public int courseStatus;
	public String courseStatusDesc;
	public String coursePhoto;
	public String courseTitle;
	public int courseCollectCount;
	public int courseIscollect;
	public String courseDatetime;
	public String courseDatetimeStr;
	public String courseSite;
	public String courseDistance;
	public String coursePrice;
	public String courseOldPrice;

	public void parse(JSONObject object) {

		orderid = object.optInt("orderid");
		courseid = object.optInt("courseid");
		courseStatus = object.optInt("course_status");
		courseStatusDesc = object.optString("course_status_desc");
		coursePhoto = object.optString("course_photo");
		courseTitle = object.optString("course_title");
		// A default of 0 matches what plain optInt returns for a missing key, so
		// courseCollectCount and courseIscollect behave the same.
		courseCollectCount = object.optInt("course_collect_count", 0);
		courseIscollect = object.optInt("course_iscollect");
		courseDatetime = object.optString("course_datetime");
		courseSite = object.optString("course_site");
		courseDistance = object.optString("course_distance");
		coursePrice = object.optString("course_price");
		courseOldPrice = object.optString("course_old_price");
		// The empty-string default here gives the same result as plain optString.
		courseDatetimeStr = object.optString("course_datetime_str", "");
	}

	@Override
	public String toString() {
		// courseDatetimeStr is left out of this string.
		return "CourseModel [orderid=" + orderid + ", courseid=" + courseid + ", courseStatus=" + courseStatus + ", courseStatusDesc=" + courseStatusDesc + ", coursePhoto=" + coursePhoto + ", courseTitle=" + courseTitle + ", courseCollectCount=" + courseCollectCount + ", courseIscollect=" + courseIscollect + ", courseDatetime=" + courseDatetime
				+ ", courseSite=" + courseSite + ", courseDistance=" + courseDistance + ", coursePrice=" + coursePrice + ", courseOldPrice=" + courseOldPrice + "]";
	}

}
