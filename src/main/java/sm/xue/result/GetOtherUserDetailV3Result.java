/*
 * Holds another user's home page response. parse copies each top-level key of the JSON object into
 * a public field, so callers read the fields right after parse returns. Missing keys give "" for
 * strings and 0 for ints.
 */
package sm.xue.result;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 他人主页（getOtherUserDetailV3）返回参数包装类
 */
public class GetOtherUserDetailV3Result implements Serializable {

	private static final long serialVersionUID = 1L;

	public String code;
	public String description;

	/** 老师ID */
	public int teacherId;
	/** 昵称 */
	public String teacherNickname;
	/** 头像 */
	public String teacherPhoto;
	/** 类型 */
	public String teacherType;
	/** 一句话描述 */
	public String teacherOneabstract;
	/** 发布的活动数 */
	public int teacherOvercourseCount;
	/** 收藏数 */
	public int teacherMycollectCount;
	/** 被关注数 */
	public int teacherCollectmeCount;
	/** 是否为当前用户本人(0:否,1:是) */
	public int teacherIsown;
	/** 当前用户是否已关注(0:否,1:是) */
	public int teacherIscollect;

	public GetOtherUserDetailV3Result() {
	}

	public void parse(JSONObject json) {
		// A null object changes nothing, so every field keeps its previous value: null strings and
		// zeros on a fresh object.
		if (json == null) {
			return;
		}
		code = json.optString("code");
		description = json.optString("description");
		teacherId = json.optInt("teacher_id");
		teacherNickname = json.optString("teacher_nickname");
		teacherPhoto = json.optString("teacher_photo");
		teacherType = json.optString("teacher_type");
		teacherOneabstract = json.optString("teacher_oneabstract");
		teacherOvercourseCount = json.optInt("teacher_overcourse_count");
		teacherMycollectCount = json.optInt("teacher_mycollect_count");
		teacherCollectmeCount = json.optInt("teacher_collectme_count");
		// Both flags use 0 for no and 1 for yes, so a missing key reads as no.
		teacherIsown = json.optInt("teacher_isown");
		teacherIscollect = json.optInt("teacher_iscollect");
	}
}
