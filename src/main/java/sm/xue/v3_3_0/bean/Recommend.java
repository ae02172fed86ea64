/*
 * Parses one section of a recommendation feed. Header fields common to every section are read
 * first, then the "type" code selects the single payload that is parsed: 1 adverts, 2 articles, 3
 * row activities, 4 column activities, 5 two count strings. Lists for the other types stay empty
 * but non-null, so callers can iterate them without checks. The constructor calls methods on
 * jsonObject directly, so a null argument throws NullPointerException.
 */
package sm.xue.v3_3_0.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recommend {
    public int type = -1;
    public List<Advert> advertList = new ArrayList<>();
    public int activityId = 0;
    public String activityTitle;
    public List<RecommendArticle> articleList = new ArrayList<>();
    public List<RowAct> rowActList = new ArrayList<>();
    public List<ColAct> colActList = new ArrayList<>();
    public String weekCount;
    public String mapCount;
    public int size = 0;
    public int articleType = 0;

    public Recommend(JSONObject jsonObject) {
        // -1 when absent; no case below matches it, so only the header fields get set.
        type = jsonObject.optInt("type", -1);
        activityId = jsonObject.optInt("activity_id", 0);
        activityTitle = jsonObject.optString("activity_title", "");
        size = jsonObject.optInt("guang_size", 0);
        articleType = jsonObject.optInt("article_type", 0);
        switch (type) {
            case 1:
                JSONArray advertJSONArray = jsonObject.optJSONArray("guanggaoarr");
                if (null != advertJSONArray) {
                    // Each array entry becomes one Advert in order; optJSONObject gives null for
                    // an entry that is not an object, and that null is passed on as is.
                    for (int i = 0; i < advertJSONArray.length(); i++) {
                        advertList.add(new Advert(advertJSONArray.optJSONObject(i)));
                    }
                }
                break;

            case 2:
                JSONArray articleJSONArray = jsonObject.optJSONArray("articlearr");
                if (null != articleJSONArray) {
                    for (int i = 0; i < articleJSONArray.length(); i++) {
                        articleList.add(new RecommendArticle(articleJSONArray.optJSONObject(i)));
                    }
                }
                break;

            case 3:
                JSONArray rowActJSONArr = jsonObject.optJSONArray("rowactivityarr");
                if (null != rowActJSONArr) {
                    // Same pattern as the other lists: one RowAct per array entry, in array order.
                    for (int i = 0; i < rowActJSONArr.length(); i++) {
                        rowActList.add(new RowAct(rowActJSONArr.optJSONObject(i)));
                    }
                }
                break;

            case 4:
                JSONArray colActJSONArr = jsonObject.optJSONArray("colactivityarr");
                if (null != colActJSONArr) {
                    for (int i = 0; i < colActJSONArr.length(); i++) {
                        colActList.add(new ColAct(colActJSONArr.optJSONObject(i)));
                    }
                }
                break;

            case 5:
                // Only type 5 sets these two strings; for every other type both stay null.
                weekCount = jsonObject.optString("weekcountcontent");
                mapCount = jsonObject.optString("mapcountcontent");
                break;
        }
    }
}
