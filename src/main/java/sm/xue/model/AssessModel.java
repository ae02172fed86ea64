/*
 * Holds one assessment, filled from a JSON object by parse. setupAssessTV maps a star level to a
 * text label.
 */
package sm.xue.model;

import java.io.Serializable;

import org.json.JSONObject;

import android.widget.TextView;

/**
 * 点评：course_assess_arr 中的元素
 */
public class AssessModel implements Serializable {

	/**
	 * A fixed id keeps serialized objects readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/** 点评用户ID */
	public int assessUserId;
	/** 点评用户昵称 */
	public String assessUserNickname;
	/** 点评用户头像 */
	public String assessUserPhoto;
	/** 点评时间 */
	public String assessTime;
	/** 星级 1~5 */
	public int assessLevel;
	/** 点评内容 */
	public String assessContent;

	public AssessModel() {
	}

	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		// optInt and optString give 0 or "" for missing keys, so a partial object fills defaults
		// instead of throwing.
		assessUserId = json.optInt("assess_user_id");
		assessUserNickname = json.optString("assess_user_nickname");
		assessUserPhoto = json.optString("assess_user_photo");
		assessTime = json.optString("assess_time");
		assessLevel = json.optInt("assess_level");
		assessContent = json.optString("assess_content");
	}

	/**
	 * 按星级显示文字评价
	 */
	public static void setupAssessTV(TextView textView, int level) {
		if (textView == null) {
			return;
		}
		String text;
		switch (level) {
		case 1:
			text = "很差";
			break;
		case 2:
			text = "较差";
			break;
		case 3:
			text = "一般";
			break;
		case 4:
			text = "满意";
			break;
		case 5:
			text = "非常满意";
			break;
		// Any level outside 1 to 5, including the 0 from a missing assess_level, clears the text.
		default:
			text = "";
			break;
		}
		textView.setText(text);
	}

	@Override
	public String toString() {
		// The photo and the content are left out.
		return "AssessModel [assessUserId=" + assessUserId + ", assessUserNickname=" + assessUserNickname
				+ ", assessTime=" + assessTime + ", assessLevel=" + assessLevel + "]";
	}
}
