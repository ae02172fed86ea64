/*
 * Reads the shared status fields and, on success, hands the whole response object to
 * ArticleDetail; otherwise articleDetail stays null.
 */
package sm.xue.v3_3_0.result;

import org.json.JSONObject;

import sm.xue.v3_3_0.bean.ArticleDetail;

public class FindArticleByIdResult extends BaseResult{
	
	public ArticleDetail articleDetail;

	public FindArticleByIdResult(JSONObject resultJson) {
		parseJson(resultJson);
	}

	private void parseJson(JSONObject resultJson) {
		if (resultJson != null) {
			super.parse(resultJson);
			if (success) {
				articleDetail = new ArticleDetail(resultJson);
			}
		}
	}

}
