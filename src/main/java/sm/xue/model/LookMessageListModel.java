/*
 * Turns a JSON response into a LookMessageListResult. The constructor creates the result and
 * delegates all field reading to its parse method, and getResult hands back that instance.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.LookMessageListResult;

/**
 * 查看成功预约的列表数据model
 *
 */
public class LookMessageListModel
{

    LookMessageListResult result;

    public LookMessageListModel(JSONObject json)
    {
        result = praseJson(json);
    }

    /*
     * 	* 解析json
     */
    private LookMessageListResult praseJson(JSONObject json)
    {
        result = new LookMessageListResult();

        result.parse(json);

        return result;
    }

    public LookMessageListResult getResult()
    {
        return this.result;
    }

}
