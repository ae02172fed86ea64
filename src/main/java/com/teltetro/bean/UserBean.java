/*
 * Holds a user's profile read from a JSON object by parse; toString lists every field.
 */
package com.teltetro.bean;

import org.json.JSONObject;

public class UserBean {
	public String username;
	public int id;
	public String oneabstract;
	public String nickname;
	public String photo;
	public String photoSmall;
	// 0： 非硕士用户 1：硕士用户
	public int type;

	public void parse(JSONObject jobj) {
		// Absent keys give empty strings, -100 for id and 0 for type, so a response without
		// user_id yields id -100.
		username = jobj.optString("user_huanxin_username", "");
		id = jobj.optInt("user_id", -100);
		oneabstract = jobj.optString("user_oneabstract", "");
		nickname = jobj.optString("user_nickname", "");
		photo = jobj.optString("user_photo", "");
		photoSmall = jobj.optString("user_photo_small", "");
		type = jobj.optInt("type", 0);
	}

	@Override
	public String toString() {
		return "UserBean [username=" + username + ", id=" + id
				+ ", oneabstract=" + oneabstract + ", nickname=" + nickname
				+ ", photo=" + photo + ", photoSmall=" + photoSmall + ", type="
				+ type + "]";
	}

}
