/*
 * Reads the status code and message common to every response; success is true only when code
 * equals "success", ignoring case.
 */
package sm.xue.v3_3_0.result;

import org.json.JSONObject;

public class BaseResult {
	public String code;
	public String description;
	public boolean success = false;

	public void parse(JSONObject result) {
		code = result.optString("code");
		description = result.optString("description", "服务器异常，请稍后再试");
		if (code.equalsIgnoreCase("success")) {
			success = true;
		} else {
			success = false;
		}
	}

}
