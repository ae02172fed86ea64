/*
 * Turns a JSON response into a LookMessageOneResult. The constructor creates the result and
 * delegates reading to its parse method, and getResult returns that same object.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.LookMessageOneResult;

/**
 * 系统消息通知第一次进入数据model
 *
 */
public class LookMessageOneModel
{

    LookMessageOneResult result;

    public LookMessageOneModel(JSONObject json)
    {
        result = praseJson(json);
    }

    /*
     * 	* 解析json
     */
    private LookMessageOneResult praseJson(JSONObject json)
    {
        result = new LookMessageOneResult();
        result.parse(json);
        return result;
    }

    public LookMessageOneResult getResult()
    {
        return this.result;
    }

}
