/*
 * Builds a full article from one JSON object. Scalar fields are read by key, a Video is built from
 * the same object, and an ordered list of ArticleContent blocks comes from the "article_content"
 * array. A null object leaves every field at its default and the content list empty but non-null.
 */
package sm.xue.v3_3_0.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleDetail {
    public String title;
    public int type = 0;
    public String photo;
    public Video video;
    public String author;
    public String showTime;
    public int readNum = 0;
    public int collectCount;
    public int isCollect = 0;
    public String easyDesc;
    /**
     * Initialized at declaration so callers can iterate it even when parsing added nothing.
     */
    public List<ArticleContent> contentList = new ArrayList<ArticleContent>();

    public ArticleDetail(JSONObject jsonObject) {
        if (null != jsonObject) {
            title = jsonObject.optString("article_title");
            type = jsonObject.optInt("article_type", 0);
            photo = jsonObject.optString("article_photo");
            // Video reads its keys from this same top-level object, not from a nested one.
            video = new Video(jsonObject);
            author = jsonObject.optString("article_author");
            showTime = jsonObject.optString("article_showtime");
            readNum = jsonObject.optInt("readNum", 0);
            collectCount = jsonObject.optInt("article_collectcount", 0);
            isCollect = jsonObject.optInt("article_iscollect", 0);
            easyDesc = jsonObject.optString("article_easydesc");
            JSONArray jsonArray = jsonObject.optJSONArray("article_content");
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject returns null for a non-object entry; ArticleContent then keeps
                    // type 0 with no payload, but it is still added, so the list length equals the
                    // array length.
                    contentList.add(new ArticleContent(jsonArray.optJSONObject(i)));
                }
            }
        }
    }
}
