/*
 * Parses the user center response into a ToUserCenterResult in the constructor, copying each
 * snake_case key into a camelCase field; getResult returns that one object.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.ToUserCenterResult;

public class ToUserCenterModel {
    ToUserCenterResult result;

    public ToUserCenterModel(JSONObject json) {
        result = praseJson(json);
    }

    /**
     * json must not be null, as every key is read from it directly.
     */
    private ToUserCenterResult praseJson(JSONObject json) {
        result = new ToUserCenterResult();
        result.code = json.optString("code");
        result.description = json.optString("description");
        result.userId = json.optString("user_id");
        result.userRecommendnum = json.optString("user_recommendnum");
        result.userPhoto = json.optString("user_photo");
        result.userNickname = json.optString("user_nickname");
        result.userOneabstract = json.optString("user_oneabstract");
        // Only user_sex and the two fave counts are read as ints, so a missing key there gives 0;
        // the other fields, ids and ages included, stay strings and give an empty string.
        result.userSex = json.optInt("user_sex");
        result.userBirthday = json.optString("user_birthday");
        result.userAge = json.optString("user_age");
        result.faveCount = json.optInt("user_fave_count");
        result.faveMeCount = json.optInt("user_faveme_count");
        result.userNotlookinfoCount = json.optString("user_notlookinfo_count");
        result.userType = json.optString("user_type");
        result.userConstellation = json.optString("user_constellation");
        result.userHuanxinUsername = json.optString("user_huanxin_username");
        result.userHuanxinPassword = json.optString("user_huanxin_password");
        return result;
    }

    public ToUserCenterResult getResult() {
        return result;
    }

}
