/*
 * Holds one collected teacher's fields as read from a JSON object by parse; a missing key gives 0
 * or an empty string.
 */
package sm.xue.model;

import org.json.JSONObject;

public class CollectTeacherModel {
	public int collectType;
	public int collectTagid;// 收藏目标ID
	public String teacherPhoto;
	public String teacherType;
	public String teacherNickname;
	public String teacherOneabstract;
	public void parse(JSONObject object) {
		// The type and target id come from the same keys that the course holders read, so one JSON
		// item can fill either holder.
		collectType = object.optInt("collect_type");
		collectTagid = object.optInt("collect_tagid");
		teacherPhoto = object.optString("collect_teacher_photo");
		teacherType = object.optString("collect_teacher_type");
		teacherNickname = object.optString("collect_teacher_nickname");
		teacherOneabstract = object.optString("collect_teacher_oneabstract");
	}
}
