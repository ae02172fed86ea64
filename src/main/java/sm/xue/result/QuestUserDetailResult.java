/*
 * Holds a code, a description and one user's id, photo, nickname and abstract, all filled by parse
 * from a JSON object.
 */
package sm.xue.result;

import org.json.JSONObject;

public class QuestUserDetailResult {
	public String code;
	public String description;
	public int questUserid;
	public String questUserPhoto;
	public String questUserNickname;
	public String questUserOneabstract;
	
	/**
	 * Each field is read by key with the org.json opt getters, so a missing key gives an empty
	 * string or 0 instead of throwing.
	 */
	public void parse(JSONObject responseToJson) {
		this.code = responseToJson.optString("code");
		this.description = responseToJson.optString("description");
		this.questUserid = responseToJson.optInt("quest_userid");
		this.questUserPhoto = responseToJson.optString("quest_user_photo");
		this.questUserNickname = responseToJson.optString("quest_user_nickname");
		this.questUserOneabstract = responseToJson.optString("quest_user_oneabstract");
	}
	
}
