/*
 * Builds a TakepartCourseResult once, at construction, by letting the result parse the JSON
 * itself; getResult hands back that same object.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.TakepartCourseResult;

public class TakepartCourseModel {
	TakepartCourseResult result;

	public TakepartCourseModel(JSONObject jo) {
		result = praseJson(jo);
	}

	private TakepartCourseResult praseJson(JSONObject result) {
		this.result = new TakepartCourseResult();
		this.result.parse(result);
		return this.result;
	}

	public TakepartCourseResult getResult() {
		return result;
	}

}
