/*
 * Reads the shared code and description of a reply and sets success only when code equals success,
 * ignoring case.
 */
package sm.xue.result;

import org.json.JSONObject;

public class BaseResult {

    public String code;
    public String description;
    public boolean success = false;

    public void bparse(JSONObject resObj) {
        code = resObj.optString("code");
        description = resObj.optString("description","服务器异常，请稍后再试");
        // A missing code reads as an empty string, so success stays false.
        if (code.equalsIgnoreCase("success")) {
            success = true;
        } else {
            success = false;
        }
    }
}
