/*
 * Builds itself straight from a reply: the constructor runs the inherited parse and then turns
 * articlearr into ArticleInfo objects, but only if the inherited success flag is set.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.v3_3_0.bean.ArticleInfo;

public class FindArticleByIdForHotOthersResult extends sm.xue.v3_3_0.result.BaseResult {
	
	public List<ArticleInfo> articleList = new ArrayList<ArticleInfo>();
	
	public FindArticleByIdForHotOthersResult(JSONObject jsonObj){
		parseJson(jsonObj);
	}

	private void parseJson(JSONObject jsonObj) {
		// A null reply skips everything, leaving an empty article list.
		if (jsonObj != null) {
			parse(jsonObj);
			if (success) {
				JSONArray articleJSONArray = jsonObj.optJSONArray("articlearr");
				if (articleJSONArray != null) {
					for (int i = 0; i < articleJSONArray.length(); i++) {
						JSONObject articleJSONObj = articleJSONArray.optJSONObject(i);
						ArticleInfo articleInfo = new ArticleInfo(articleJSONObj);
						articleList.add(articleInfo);
					}
				}
			}
		}
	}

}
