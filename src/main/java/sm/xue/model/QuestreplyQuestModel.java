/*
 * Holds one question; parse copies each snake_case key into its field, so missing numbers become 0
 * and missing strings become empty, while a null json leaves every field as it was.
 */
package sm.xue.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 问答中的提问
 */
public class QuestreplyQuestModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public int questId;
	/** 所问活动ID */
	public int questCourseId;
	/** 所问活动标题 */
	public String questCourseTitle;
	/** 提问用户ID */
	public int questUserid;
	/** 提问用户头像 */
	public String questUserPhoto;
	/** 提问用户昵称 */
	public String questUserNickname;
	/** 提问内容 */
	public String questContent;
	/** 提问时间(ms) */
	public long questDatetime;

	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		questId = json.optInt("quest_id");
		questCourseId = json.optInt("quest_course_id");
		questCourseTitle = json.optString("quest_course_title");
		questUserid = json.optInt("quest_userid");
		questUserPhoto = json.optString("quest_user_photo");
		questUserNickname = json.optString("quest_user_nickname");
		questContent = json.optString("quest_content");
		// Read with optLong because millisecond times exceed the int range; 3,000,000,000 would
		// not fit in an int.
		questDatetime = json.optLong("quest_datetime");
	}

	/**
	 * Prints only the course id, content and time.
	 */
	@Override
	public String toString() {
		return "QuestreplyQuestModel [questCourseId=" + questCourseId + ", questContent=" + questContent
				+ ", questDatetime=" + questDatetime + "]";
	}
}
