/*
 * Holds one row of a message overview, filled by parse from either the question object or the
 * system-message object, depending on key. For "questobj", type becomes 0 and a missing title
 * falls back to "我的提问". For "inforobj", type becomes 1 and the title falls back to "系统消息". Any
 * other key leaves every field at its default.
 */
package sm.xue.model;

import org.json.JSONObject;

public class MessageV2Model {
    public String title;
    public String content;
    public long datetime;
    public String photo;
    public int notlookCount;
    public int type;//0：学问 1：小秘

    public void parse(JSONObject jsonObject, String key){
        if (key.equals("questobj")) {//我的提问
            photo = jsonObject.optString("quest_user_photo");
            title = jsonObject.optString("quest_course_title", "我的提问");
            content = jsonObject.optString("quest_content");
            datetime = jsonObject.optLong("quest_datetime");
            notlookCount = jsonObject.optInt("quest_notlook_count",0);
            type = 0;
        } else if (key.equals("inforobj")) {//系统消息

            content = jsonObject.optString("infor_sys_cotent");
            title = jsonObject.optString("infor_sys_nickname", "系统消息");
            photo = jsonObject.optString("infor_sys_photo");
            datetime = jsonObject.optLong("infor_datetime");
            notlookCount = jsonObject.optInt("infor_notlook_count",0);
            type = 1;
        }
    }
}
