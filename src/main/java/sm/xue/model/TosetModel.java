/*
 * Wraps a TosetResult that is created and left to parse the JSON itself during construction, then
 * exposed through getResult.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.TosetResult;

public class TosetModel {
    TosetResult result;

    public TosetModel(JSONObject json) {
        result = praseJson(json);
    }

    private TosetResult praseJson(JSONObject detailJson) {
        result = new TosetResult();
        result.parse(detailJson);
        return result;
    }

    public TosetResult getResult() {
        return result;
    }

}
