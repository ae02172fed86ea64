/*
 * Reads three privacy switches from a reply, each defaulting to 1 when its key is absent.
 */
package sm.xue.result;

import org.json.JSONObject;

public class GetUserPrivacyResult {

    // 被关注隐私, 1是显示 0 是隐藏
    public int privacyCollect;
    // 订单成交状况, 1是显示 0 是隐藏
    public int privacyOrder;

    /**
     * Static, so every instance shares it: each parse overwrites it for the whole app, and it
     * reads 1 before any parse.
     */
    public static int privacyChat=1;//聊天是否显示自己的信息

    public void parse(JSONObject resObj){
        privacyCollect = resObj.optInt("privacy_collect", 1);
        privacyOrder = resObj.optInt("privacy_order", 1);
        privacyChat=resObj.optInt("privacy_chat", 1);
    }

}
