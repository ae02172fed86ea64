/*
 * Turns a JSON response into a code, a description and a CourseModel list, with one model for each
 * element of course_arr.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.CourseModel;

public class TakepartCourseResult {
	public String code;
	public String description;
	public List<CourseModel> courseList;

	public void parse(JSONObject t) {
		code = t.optString("code");
		description = t.optString("description");
		
		// The list is created before the array check, so it is empty, not null, when course_arr is
		// missing. Each call replaces the list.
		courseList = new ArrayList<CourseModel>();
		JSONArray courseArr = t.optJSONArray("course_arr");
		if (courseArr != null) {
			for (int i = 0; i < courseArr.length(); i++) {
				JSONObject optJSONObject = courseArr.optJSONObject(i);
				CourseModel courseModel = new CourseModel();
				courseModel.parse(optJSONObject);
				courseList.add(courseModel);
			}
		}
	}
	
}
