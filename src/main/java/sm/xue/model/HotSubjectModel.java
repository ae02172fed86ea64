/*
 * Builds a HotSubjectResult from JSON in the constructor. After the code, description and tag name
 * come three counted sections: teachers, course titles and course places. Each count is copied as
 * sent, and each array becomes a list whose elements parse themselves.
 */
package sm.xue.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.result.HotSubjectResult;

public class HotSubjectModel {

	HotSubjectResult result;

	public HotSubjectModel(JSONObject json) {
		result = praseJson(json);
	}

	private HotSubjectResult praseJson(JSONObject json) {
		HotSubjectResult result = new HotSubjectResult();

		result.code = json.optString("code");
		result.description = json.optString("description");
		result.tagname = json.optString("tagname");
		// Each count is read from its own key and never checked against its array's length, so a
		// count can differ from the size of its list.
		result.teacherCount = json.optInt("teacher_count");
		result.teacherList = new ArrayList<TeacherModel>();
		JSONArray teacherArr = json.optJSONArray("teacher_arr");
		for (int i = 0; i < teacherArr.length(); i++) {
			JSONObject jsonowner = teacherArr.optJSONObject(i);
			TeacherModel item = new TeacherModel();
			item.parse(jsonowner);
			result.teacherList.add(item);
		}
		result.courseTitleCount = json.optInt("course_title_count");
		// The title and place sections both hold TcrModel items, parsed the same way from
		// different arrays.
		result.courseTitleList = new ArrayList<TcrModel>();
		JSONArray titleArr = json.optJSONArray("course_title_arr");
		for (int i = 0; i < titleArr.length(); i++) {
			JSONObject jsonowner = titleArr.optJSONObject(i);
			TcrModel item = new TcrModel();
			item.parse(jsonowner);
			result.courseTitleList.add(item);
		}
		result.coursePlaceCount = json.optInt("course_place_count");
		result.coursePlaceList = new ArrayList<TcrModel>();
		JSONArray placeArr = json.optJSONArray("course_place_arr");
		for (int i = 0; i < placeArr.length(); i++) {
			JSONObject jsonowner = placeArr.optJSONObject(i);
			TcrModel item = new TcrModel();
			item.parse(jsonowner);
			result.coursePlaceList.add(item);
		}
		return result;
	}

	public HotSubjectResult getResult() {
		return result;
	}

}
