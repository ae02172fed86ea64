/*
 * Builds a ToDetailResult once, at construction, letting the result parse the JSON itself;
 * getResult returns that same object afterwards.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.ToDetailResult;

public class ToDetailModel {
    ToDetailResult result;

    public ToDetailModel(JSONObject json) {
        result = praseJson(json);
    }

    private ToDetailResult praseJson(JSONObject detailJson) {
        result = new ToDetailResult();
        result.parse(detailJson);
        return result;
    }

    public ToDetailResult getResult() {
        return result;
    }

}
