/*
 * Builds a HotCourseResult from JSON in the constructor. The code and description are copied. Then
 * the guanggaoarr and tcrarr arrays each become a model list, with every element filled by its own
 * parse.
 */
package sm.xue.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.result.HotCourseResult;

public class HotCourseModel {

	HotCourseResult result;

	public HotCourseModel(JSONObject json) {
		result = praseJson(json);
	}

	private HotCourseResult praseJson(JSONObject json) {
		// This local result shadows the field; the constructor stores whatever this method
		// returns.
		HotCourseResult result = new HotCourseResult();

		result.code = json.optString("code");
		result.description = json.optString("description");

		result.guanggaoList = new ArrayList<GuanggaoModel>();
		JSONArray guanggaoarr = json.optJSONArray("guanggaoarr");
		for (int i = 0; i < guanggaoarr.length(); i++) {
			JSONObject jsonowner = guanggaoarr.optJSONObject(i);
			GuanggaoModel item = new GuanggaoModel();
			item.parse(jsonowner);
			// add(i, item) always lands at the end, because i equals the list size at each step.
			result.guanggaoList.add(i, item);
		}
		result.tcrList = new ArrayList<TcrModel>();
		JSONArray trcarr = json.optJSONArray("tcrarr");
		for (int i = 0; i < trcarr.length(); i++) {
			JSONObject jsonowner = trcarr.optJSONObject(i);
			TcrModel item = new TcrModel();
			item.parse(jsonowner);
			result.tcrList.add(i, item);
		}
		return result;
	}

	public HotCourseResult getResult() {
		return result;
	}

}
