/*
 * Serializable holder for a teacher's profile summary, filled by parse from flat JSON keys. No
 * constructor reads JSON, so parse must be called after new.
 */
package sm.xue.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TeacherModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String userphoto;// 头像
    public String nickname;// 昵称
    public int userid;
    public String usertype;// 用户类型
    public String oneabtract;// 一句话描述
    public int iscollect;// 是否被收藏(0:否,1:是)
    public int collectcount;// 收藏的用户数量

    public void parse(JSONObject json) {
        userphoto = json.optString("userphoto");
        nickname = json.optString("nickname");
        userid = json.optInt("userid");
        usertype = json.optString("usertype");
        oneabtract = json.optString("oneabtract");
        iscollect = json.optInt("iscollect");
        // Absent numeric keys give 0, so a missing iscollect reads as not collected.
        collectcount = json.optInt("collectcount", 0);
    }
}
