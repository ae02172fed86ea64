/*
 * Turns a JSON response into a MoreQuestResult. The constructor creates the result and delegates
 * reading to its parse method, and getResult returns that same instance.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.MoreQuestResult;

/**
 * 查询更多学问数据model
 *
 */
public class MoreQuestModel
{

    MoreQuestResult result;

    public MoreQuestModel(JSONObject json)
    {
        result = praseJson(json);
    }

    /*
     * 	* 解析json
     */
    private MoreQuestResult praseJson(JSONObject json)
    {
        result = new MoreQuestResult();

        result.parse(json);

        return result;
    }

    public MoreQuestResult getResult()
    {
        return this.result;
    }

}
