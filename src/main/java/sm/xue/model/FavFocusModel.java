/*
 * Parses the favorite/follow response in the constructor into a FavFocusResult, which is never
 * null; a null json leaves it freshly constructed, and a missing iscollect reads as 0.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.FavFocusResult;

/**
 * 收藏与关注（favFocus）返回数据model
 */
public class FavFocusModel {

	FavFocusResult result;

	public FavFocusModel(JSONObject json) {
		result = praseJson(json);
	}

	private FavFocusResult praseJson(JSONObject json) {
		result = new FavFocusResult();
		if (json == null) {
			return result;
		}
		result.code = json.optString("code");
		result.description = json.optString("description");
		result.iscollect = json.optInt("iscollect");
		return result;
	}

	public FavFocusResult getResult() {
		return result;
	}

}
