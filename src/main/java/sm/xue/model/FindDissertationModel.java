/*
 * Wraps a FindDissertationResult. The constructor creates it and lets it parse the JSON itself,
 * and getResult returns it.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.FindDissertationResult;

public class FindDissertationModel {

	FindDissertationResult result;

	public FindDissertationModel(JSONObject json) {
		result = praseJson(json);
	}

	private FindDissertationResult praseJson(JSONObject json) {
		result = new FindDissertationResult();
		result.parse(json);
		return result;
	}

	public FindDissertationResult getResult() {
		return result;
	}

}
