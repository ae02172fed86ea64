/*
 * Reads the video address, duration text and play count from an article JSON object; ArticleDetail
 * passes its top-level object, so these keys sit beside the article's other keys.
 */
package sm.xue.v3_3_0.bean;

import org.json.JSONObject;

public class Video {
    public int playNum = 0;
    public String address;
    public String videoTime;

    public Video(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {
        if (null != jsonObject) {
            address = jsonObject.optString("article_video");
            videoTime = jsonObject.optString("article_videotime");
            // Same play-count key that ArticleInfo reads; 0 when it is absent.
            playNum = jsonObject.optInt("article_video_palynum", 0);
        }
    }
}
