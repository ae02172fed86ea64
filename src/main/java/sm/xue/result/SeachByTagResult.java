/*
 * Parses a teacher's page: the teacher's profile fields and, in array order, one Course per
 * element of course_user_arr. A null json leaves every field as it was.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.v3_3_0.bean.Course;

/**
 * 某用户（老师）发布的活动列表（seachByTag）返回参数包装类：老师信息与活动列表
 */
public class SeachByTagResult {

	public String code;
	public String description;

	/** 老师ID */
	public int teacherId;
	/** 老师头像 */
	public String teacherPhoto;
	/** 老师昵称 */
	public String teacherNickname;
	/** 老师类型 */
	public String teacherType;
	/** 老师一句话描述 */
	public String teacherOneabtract;
	/** 是否为当前用户本人(0:否,1:是) */
	public int teacherIsown;
	/** 当前用户是否已关注(0:否,1:是) */
	public int teacherIscollect;

	/** 老师的活动 */
	public List<Course> courseUserList = new ArrayList<Course>();

	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		code = json.optString("code");
		description = json.optString("description");
		teacherId = json.optInt("teacher_id");
		teacherPhoto = json.optString("teacher_photo");
		teacherNickname = json.optString("teacher_nickname");
		teacherType = json.optString("teacher_type");
		// The key teacher_oneabstract is read first. When it is missing, the value of
		// teacher_oneabtract is used, or "" when neither key exists.
		teacherOneabtract = json.optString("teacher_oneabstract", json.optString("teacher_oneabtract"));
		teacherIsown = json.optInt("teacher_isown");
		teacherIscollect = json.optInt("teacher_iscollect");
		courseUserList = new ArrayList<Course>();
		JSONArray courseArr = json.optJSONArray("course_user_arr");
		if (courseArr != null) {
			for (int i = 0; i < courseArr.length(); i++) {
				// Each element is wrapped, even one that is not an object. Such an element reaches
				// the Course constructor as null.
				courseUserList.add(new Course(courseArr.optJSONObject(i)));
			}
		}
	}
}
