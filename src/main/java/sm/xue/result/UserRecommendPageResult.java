/*
 * Parses the recommendation amount and description in the constructor, and each one defaults to an
 * empty string.
 */
package sm.xue.result;

import org.json.JSONObject;

public class UserRecommendPageResult {
	
	public String money;
	public String desc;

	public UserRecommendPageResult(JSONObject json) {
		parse(json);
	}

	private void parse(JSONObject json) {
		money = json.optString("user_recommend_money", "");
		desc = json.optString("user_recommend_desc", "");
	}

}
