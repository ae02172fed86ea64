/*
 * Parses one collected article entry: id, title, type description and photo, with id 0 when the
 * key is missing or the object is null.
 */
package sm.xue.v3_3_0.bean;

import org.json.JSONObject;

public class Collect {
    //文章Id
    public int id = 0;
    public String photo;
    public String desc;
    public String title;

    public Collect(JSONObject jsonObject) {
        if (null != jsonObject) {
            id = jsonObject.optInt("article_id", 0);
            title = jsonObject.optString("article_title");
            desc = jsonObject.optString("article_type_desc");
            photo = jsonObject.optString("article_photo");
        }
    }
}
