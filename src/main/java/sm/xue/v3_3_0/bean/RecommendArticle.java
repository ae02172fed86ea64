/*
 * Parses an article teaser for the recommend grid: id, photo path, title and type. The id stays -1
 * when the object is null or the key is missing, and MainRecommendArticleAdapter passes it on when
 * opening the article.
 */
package sm.xue.v3_3_0.bean;

import org.json.JSONObject;

public class RecommendArticle {
    public int id = -1;
    public String photo;
    public int type = 0;
    public String title;

    public RecommendArticle(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {
        if (null != jsonObject) {
            id = jsonObject.optInt("article_id", -1);
            photo = jsonObject.optString("article_photo");
            title = jsonObject.optString("article_title");
            type = jsonObject.optInt("article_type", 0);
        }
    }

}
