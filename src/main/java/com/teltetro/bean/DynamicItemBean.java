package com.teltetro.bean;

import org.json.JSONObject;

public class DynamicItemBean {
	public int infoUserId;// 动态的用户ID
	public String infoUserPhoto;// 动态的用户头像
	public int infoUserSex;// 用户性别0：女 1:男
	public String infoUserNickname;// 用户昵称
	public int infoCourseId;// 课程ID
	public String infoContext;// 动态内容
	public int infoType;// 动态类型，0：预约课程 1：添加关注 2：收藏老师 3：收藏课程
						// 4:提出课程要求 5:预约课程 6:收藏老师 7:收藏课程
	public String infoTypeDesc;// 类型汉字说明
	public int infoIslook;// 0.未查看 1.已查看

	/**
	 * Missing ints become -1, which is outside the 0 to 7 type codes. A missing info_islook
	 * becomes 1, so it reads as already seen.
	 */
	public void parse(JSONObject jobj) {
		infoUserId = jobj.optInt("info_user_id", -1);
		infoUserPhoto = jobj.optString("info_user_photo", "");
		infoUserSex = jobj.optInt("info_user_sex", -1);
		infoUserNickname = jobj.optString("info_user_nickname", "");
		infoCourseId = jobj.optInt("info_course_id", -1);
		infoContext = jobj.optString("info_context", "");
		infoType = jobj.optInt("info_type", -1);
		infoTypeDesc = jobj.optString("info_type_desc", "");
		infoIslook = jobj.optInt("info_islook", 1);
	}
}
