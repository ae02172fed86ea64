/*
 * Builds a SeachByTagResult in the constructor and leaves all parsing, including a null json, to
 * its parse method; getResult returns that same object.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.SeachByTagResult;

/**
 * 某用户（老师）发布的活动列表数据model
 */
public class SeachByTagModel {

	SeachByTagResult result;

	public SeachByTagModel(JSONObject json) {
		result = praseJson(json);
	}

	private SeachByTagResult praseJson(JSONObject json) {
		result = new SeachByTagResult();
		result.parse(json);
		return result;
	}

	public SeachByTagResult getResult() {
		return result;
	}

}
