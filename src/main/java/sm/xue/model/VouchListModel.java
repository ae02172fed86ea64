/*
 * Wraps a VouchListResult created during construction and left to parse the JSON itself; getResult
 * returns it.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.VouchListResult;

public class VouchListModel {
	VouchListResult result;

	public VouchListModel(JSONObject jo) {
		result = praseJson(jo);
	}

	private VouchListResult praseJson(JSONObject result) {
		this.result = new VouchListResult();
		this.result.parse(result);
		return this.result;
	}

	public VouchListResult getResult() {
		return result;
	}

}
