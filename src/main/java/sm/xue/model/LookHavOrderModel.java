/*
 * Turns a JSON response into a LookHavOrderResult. The constructor creates the result and lets its
 * own parse method read the object, and getResult returns that same instance.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.LookHavOrderResult;

/**
 * 查看咨询结果数据model
 *
 */
public class LookHavOrderModel
{

    LookHavOrderResult result;

    public LookHavOrderModel(JSONObject json)
    {
        result = praseJson(json);

    }

    /*
     * * 解析json
     */
    private LookHavOrderResult praseJson(JSONObject json)
    {
        result = new LookHavOrderResult();
        result.parse(json);
        return result;
    }

    public LookHavOrderResult getResult()
    {
        return this.result;
    }

}
