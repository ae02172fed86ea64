/*
 * Holds one collected user's profile, filled from a JSON object by parse.
 */
package com.teltetro.bean;

import org.json.JSONObject;

public class CollectUserBean {
	public int id;// 收藏老师用户ID
	public String photo;// 收藏老师头像
	public String nickname;// 收藏老师昵称
	public String type;// 收藏老师类型
	public int sex;// 收藏老师性别：0：女  1：男
	public String age;// 收藏老师年龄
	public String oneabstract = "";// 收藏老师简介
	public int collectcount;// 收藏老师收藏总数

	public void parse(JSONObject jo) {
		// Missing keys fall back to defaults: -100 for id, 0 for sex and collect count, and empty
		// strings for text, so no field is null after parse.
		id = jo.optInt("collect_user_id", -100);
		photo = jo.optString("collect_user_photo", "");
		nickname = jo.optString("collect_user_nickname", "");
		type = jo.optString("collect_user_type", "");
		sex = jo.optInt("collect_user_sex", 0);
		age = jo.optString("collect_user_age", "");
		oneabstract = jo.optString("collect_user_oneabstract", "");
		collectcount = jo.optInt("collect_user_collectcount", 0);
	}
}
