/*
 * Holds one text block of an article, read from "article_content_cell"; optString yields an empty
 * string when the key is absent.
 */
package sm.xue.v3_3_0.bean;

import org.json.JSONObject;

public class ArticleContentCell {
    public String content;

    public ArticleContentCell(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {
        content = jsonObject.optString("article_content_cell");
    }
}
