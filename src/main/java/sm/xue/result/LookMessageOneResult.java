/*
 * Wraps the my-questions response: the code and description strings plus one QuestreplyModel for
 * each element of course_questreply_arr, in array order.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.QuestreplyModel;

/**
 * 我的问答（lookMessageOne）返回参数包装类
 */
public class LookMessageOneResult {

	public String code;
	public String description;

	/** 问答列表 */
	public List<QuestreplyModel> courseQuestreplyList = new ArrayList<QuestreplyModel>();

	public LookMessageOneResult() {
	}

	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		code = json.optString("code");
		description = json.optString("description");
		// The list is replaced on each parse, so parsing again does not append to the previous
		// result. A null json returns before this line and leaves the old list.
		courseQuestreplyList = new ArrayList<QuestreplyModel>();
		JSONArray questreplyArr = json.optJSONArray("course_questreply_arr");
		if (questreplyArr != null) {
			for (int i = 0; i < questreplyArr.length(); i++) {
				QuestreplyModel questreplyModel = new QuestreplyModel();
				// An element that is not an object is passed on as null and its model is still
				// added, so the list length equals the array length.
				questreplyModel.parse(questreplyArr.optJSONObject(i));
				courseQuestreplyList.add(questreplyModel);
			}
		}
	}
}
