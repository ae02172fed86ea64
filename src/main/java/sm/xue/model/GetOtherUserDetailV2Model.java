/*
 * The constructor creates a GetOtherUserDetailV3Result and has it parse the given JSON itself;
 * getResult returns that object.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.GetOtherUserDetailV3Result;

public class GetOtherUserDetailV2Model {

	GetOtherUserDetailV3Result result;

	public GetOtherUserDetailV2Model(JSONObject json) {
		result = praseJson(json);
	}

	private GetOtherUserDetailV3Result praseJson(JSONObject json) {
		result = new GetOtherUserDetailV3Result();
		result.parse(json);
		return result;
	}

	public GetOtherUserDetailV3Result getResult() {
		return result;
	}

}
