/*
 * Builds a QuestUserDetailResult once, at construction, and exposes it through getResult.
 * praseJson creates the result, has it parse the JSON itself, and stores it.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.QuestUserDetailResult;

public class QuestUserDetailModel {
	QuestUserDetailResult result;

	public QuestUserDetailModel(JSONObject jo) {
		result = praseJson(jo);
	}

	private QuestUserDetailResult praseJson(JSONObject result) {
		this.result = new QuestUserDetailResult();
		this.result.parse(result);
		return this.result;
	}

	public QuestUserDetailResult getResult() {
		return result;
	}

}
