/*
 * Parses an article summary: id, type, title, photo, video address and duration, and play, read
 * and collect counters. Missing keys or a null object leave id at -1 and the counters at 0.
 */
package sm.xue.v3_3_0.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ArticleInfo implements Serializable {
    /**
     * -1 marks that no article id was parsed.
     */
    public int id = -1;
    public int type = 0;
    public String title;
    public String photo;
    public String videoUrl;
    public String videoTime;
    public int playNum = 0;
    public int readNum = 0;
    public int collectCount = 0;
    public int isCollect = 0;

    public ArticleInfo(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {
        if (null != jsonObject) {
            id = jsonObject.optInt("article_id", -1);
            type = jsonObject.optInt("article_type", 0);
            title = jsonObject.optString("article_title");
            photo = jsonObject.optString("article_photo");
            videoUrl = jsonObject.optString("article_video");
            videoTime = jsonObject.optString("article_videotime");
            playNum = jsonObject.optInt("article_video_palynum", 0);
            readNum = jsonObject.optInt("article_readnum", 0);
            collectCount = jsonObject.optInt("article_collectcount", 0);
            // optInt with no default returns 0 when the key is missing, matching the field's
            // declared default.
            isCollect = jsonObject.optInt("article_iscollect");
        }
    }
}
