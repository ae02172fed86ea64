/*
 * Turns a course search response into a SearchByCourseTypeResult holding code, description and a
 * Course list. No constructor takes JSON, so getResult returns null until praseJson or
 * praseHotJson has run. Each call replaces the stored result.
 */
package sm.xue.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.result.SearchByCourseTypeResult;
import sm.xue.v3_3_0.bean.Course;

public class SearchByCourseTypeModel {

	SearchByCourseTypeResult result;

	public SearchByCourseTypeResult praseJson(JSONObject result) {
		SearchByCourseTypeResult tsttr = new SearchByCourseTypeResult();

		// code is kept as a string, and a missing key gives the empty string.
		tsttr.code = result.optString("code");
		tsttr.description = result.optString("description");
		tsttr.courseCourseTypeList = new ArrayList<Course>();
		JSONArray trcArr = result.optJSONArray("course_coursetype_arr");

		// A missing array leaves courseCourseTypeList empty rather than null.
		if (null != trcArr) {
			for (int i = 0; i < trcArr.length(); i++) {
				JSONObject trcJson = trcArr.optJSONObject(i);
				Course courseCourseType = new Course(trcJson);
				tsttr.courseCourseTypeList.add(courseCourseType);
			}
		}
		this.result = tsttr;
		return tsttr;
	}

	/**
	 * Works the same as praseJson, except that the courses come from the tcrarr key.
	 */
	public SearchByCourseTypeResult praseHotJson(JSONObject result) {
		SearchByCourseTypeResult tsttr = new SearchByCourseTypeResult();

		tsttr.code = result.optString("code");
		tsttr.description = result.optString("description");
		tsttr.courseCourseTypeList = new ArrayList<Course>();
		JSONArray trcArr = result.optJSONArray("tcrarr");
		if (null != trcArr) {
			for (int i = 0; i < trcArr.length(); i++) {
				JSONObject trcJson = trcArr.optJSONObject(i);
				Course courseCourseType = new Course(trcJson);
				tsttr.courseCourseTypeList.add(courseCourseType);
			}
		}
		this.result = tsttr;
		return tsttr;
	}

	public SearchByCourseTypeResult getResult() {
		return result;
	}

}
