/*
 * Holds one reply; parse copies the four reply_ keys into fields, with missing keys giving 0 or an
 * empty string and a null json changing nothing.
 */
package sm.xue.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 问答中的回复
 */
public class QuestreplyReplyModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 回复内容 */
	public String replyContent;
	/** 回复时间(ms) */
	public long replyDatetime;
	/** 回复用户头像 */
	public String replyUserPhoto;
	/** 回复用户昵称 */
	public String replyUserNickname;

	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		replyContent = json.optString("reply_content");
		// optLong keeps millisecond times that an int could not hold.
		replyDatetime = json.optLong("reply_datetime");
		replyUserPhoto = json.optString("reply_user_photo");
		replyUserNickname = json.optString("reply_user_nickname");
	}

	@Override
	public String toString() {
		return "QuestreplyReplyModel [replyContent=" + replyContent + ", replyDatetime=" + replyDatetime + "]";
	}
}
