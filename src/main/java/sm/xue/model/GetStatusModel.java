/*
 * The constructor builds a GetStatusResult by handing the JSON to its parse, and getResult returns
 * that instance.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.GetStatusResult;

public class GetStatusModel {

	GetStatusResult result;

	public GetStatusModel(JSONObject json) {
		result = praseJson(json);
	}

	private GetStatusResult praseJson(JSONObject json) {
		result = new GetStatusResult();
		result.parse(json);
		return result;
	}

	public GetStatusResult getResult() {
		return result;
	}

}
