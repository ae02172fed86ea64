/*
 * Builds an article list page's data from a response JSON object. The shared status fields are
 * read first, and only on success are the page title, default tab index and each entry of
 * "articlearr" turned into ArticleInfo objects, in array order.
 */
package sm.xue.v3_3_0.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.v3_3_0.bean.ArticleInfo;

public class ArticleListResult extends BaseResult implements Serializable{
	
	public String titles;
	public int selectIndex = 0;
	public List<ArticleInfo> articleList = new ArrayList<ArticleInfo>();
	
	public int type = 0;
	
	public ArticleListResult(JSONObject resultJson) {
		parseJson(resultJson);
	}

	private void parseJson(JSONObject resultJson) {
		if (resultJson != null) {
			super.parse(resultJson);
			// A failed response leaves titles null, selectIndex 0 and the list empty.
			if (success) {
				titles = resultJson.optString("article_pagetitle");
				selectIndex = resultJson.optInt("article_isdefault",0);
				JSONArray articleJSONArray = resultJson.optJSONArray("articlearr");
				if (articleJSONArray != null) {
					for(int i=0;i<articleJSONArray.length();i++){
						articleList.add(new ArticleInfo(articleJSONArray.optJSONObject(i)));
					}
				}
			}
		}
	}
	
}
