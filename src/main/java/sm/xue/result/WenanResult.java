/*
 * Holds the share copy (chat title and content, moments title, Weibo title, referral amount and
 * referral description) in static fields that start with built-in defaults. The JSON constructor
 * runs the superclass parse and then overwrites each field only when the response carries a
 * non-empty value for its key. Because the fields are static, every reader sees the latest parsed
 * values until another response replaces them.
 */
package sm.xue.result;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * @ClassName: WenanResult
 * @Description: 分享文案解析
 */
public class WenanResult extends BaseResult {
    /**
     * Static and mutable, so a value set by one parse stays in force for every later reader.
     */
    public static String wxFriendTitle = "我在【乐享假日】给你发了20元吃喝玩乐礼券！";
    public static String wxFriendContent = "胡吃海塞浪起来~";
    public static String wxFriendZoneTitle = "我在【乐享假日】给你发了20元吃喝玩乐礼券！快来领取吧~";
    public static String weiboTitle = "@乐享假日 全城最in玩儿法，年轻的你一定要get。点击立即领取乐享假日20元现金券，体验最潮流周末生活！";
    public static String recommendMoney = "神秘";
    public static String recommendDesc = "好友领取红包可获得20元礼券\n好友首次消费你可获得30元礼券";


    /**
     * The superclass parse runs first, then this class's own keys are read.
     */
    public WenanResult(JSONObject jsonObj) {
        super.bparse(jsonObj);
        parse(jsonObj);
    }

    /**
     * Leaves the static copy exactly as it is.
     */
    public WenanResult() {

    }

    /**
     * optString returns an empty string for a missing key, so missing or blank keys keep the
     * previous value; e.g. a response with only weibo_title changes weiboTitle and nothing else.
     */
    private void parse(JSONObject jsonObj) {
        if (!TextUtils.isEmpty(jsonObj.optString("weixin_haoyou_title"))) {
            wxFriendTitle = jsonObj.optString("weixin_haoyou_title");
        }
        if (!TextUtils.isEmpty(jsonObj.optString("weixin_haoyou_content"))) {
            wxFriendContent = jsonObj.optString("weixin_haoyou_content");
        }
        if (!TextUtils.isEmpty(jsonObj.optString("weixin_pengyouquan_title"))) {
            wxFriendZoneTitle = jsonObj.optString("weixin_pengyouquan_title");
        }
        if (!TextUtils.isEmpty(jsonObj.optString("weibo_title"))) {
            weiboTitle = jsonObj.optString("weibo_title");
        }
        if (!TextUtils.isEmpty(jsonObj.optString("user_recommend_money"))) {
            recommendMoney = jsonObj.optString("user_recommend_money");
        }
        if (!TextUtils.isEmpty(jsonObj.optString("user_recommend_desc"))) {
            recommendDesc = jsonObj.optString("user_recommend_desc");
        }
    }
}
