/*
 * Reads one course teacher's id, nickname, type, photo, one-line abstract and huanxin username
 * from keys prefixed course_teacher_.
 */
package sm.xue.model;

import org.json.JSONObject;

public class SenderModel {
    public int id;
    public String nickname;
    public String type;
    public String photo;
    public String oneabstract;
    public String huanxinUsername;

    public SenderModel(JSONObject jo) {
        // Each read falls back to 0 or the empty string, so a partial object still builds.
        id = jo.optInt("course_teacher_id");
        nickname = jo.optString("course_teacher_nickname");
        type = jo.optString("course_teacher_type");
        photo = jo.optString("course_teacher_photo");
        oneabstract = jo.optString("course_teacher_oneabstract");
        huanxinUsername = jo.optString("course_teacher_huanxin_username");
    }
}
