/*
 * Parses a teacher profile embedded in an article content block: id (-1 if absent), nickname, type
 * text, photo, one-line abstract and a collect flag defaulting to 0. ArticleContent builds one
 * when its type is 3.
 */
package sm.xue.v3_3_0.bean;

import org.json.JSONObject;

public class Teacher {
    public int id = -1;
    public int isCollect = 0;
    public String nickName;
    public String typeStr;
    public String photo;
    public String oneAbstract;

    public Teacher(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {
        if (null != jsonObject) {
            id = jsonObject.optInt("teacher_id", -1);
            nickName = jsonObject.optString("teacher_nickname");
            typeStr = jsonObject.optString("teacher_type");
            photo = jsonObject.optString("teacher_photo");
            oneAbstract = jsonObject.optString("teacher_oneabstract");
            isCollect = jsonObject.optInt("iscollect", 0);
        }
    }
}
