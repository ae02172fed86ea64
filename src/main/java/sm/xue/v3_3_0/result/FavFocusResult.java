/*
 * Reads the shared status fields and, only on success, the iscollect flag; it stays 0 when absent
 * or on failure.
 */
package sm.xue.v3_3_0.result;

import org.json.JSONObject;

public class FavFocusResult extends BaseResult{
	
	public int isCollect = 0;
	
	public FavFocusResult(JSONObject resultJson){
		parseJson(resultJson);
	}

	private void parseJson(JSONObject resultJson) {
		if (resultJson != null) {
			super.parse(resultJson);
			if (success) {
				isCollect = resultJson.optInt("iscollect", 0);
			}
		}
	}
}
