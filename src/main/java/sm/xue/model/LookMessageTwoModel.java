/*
 * Turns a JSON response into a LookMessageTwoResult. The constructor creates the result and
 * delegates reading to its parse method, and getResult returns that same object.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.LookMessageTwoResult;

/**
 * 查看系统消息通知详细页面数据model
 *
 */
public class LookMessageTwoModel
{

    LookMessageTwoResult result;

    public LookMessageTwoModel(JSONObject json)
    {
        result = praseJson(json);
    }

    /*
     * 	* 解析json
     */
    private LookMessageTwoResult praseJson(JSONObject json)
    {
        result = new LookMessageTwoResult();
        result.parse(json);
        return result;
    }

    public LookMessageTwoResult getResult()
    {
        return this.result;
    }

}
