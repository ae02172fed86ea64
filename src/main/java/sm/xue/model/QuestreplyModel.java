/*
 * Pairs one question with its optional reply; parse always replaces quest and sets reply only when
 * a reply object is present.
 */
package sm.xue.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 问答：course_questreply_arr 中的元素，{quest:{...}, reply:{...}}，未回复时没有 reply
 */
public class QuestreplyModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 提问，解析后不为null */
	public QuestreplyQuestModel quest = new QuestreplyQuestModel();
	/** 回复，未回复时为null */
	public QuestreplyReplyModel reply;

	public QuestreplyModel() {
	}

	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		// quest is replaced even when the quest key is missing; the new one then keeps its
		// defaults.
		quest = new QuestreplyQuestModel();
		quest.parse(json.optJSONObject("quest"));
		JSONObject replyJson = json.optJSONObject("reply");
		if (replyJson != null) {
			reply = new QuestreplyReplyModel();
			reply.parse(replyJson);
		} else {
			// Clearing reply stops a reused model from keeping an earlier reply.
			reply = null;
		}
	}

	@Override
	public String toString() {
		return "QuestreplyModel [quest=" + quest + ", reply=" + reply + "]";
	}
}
