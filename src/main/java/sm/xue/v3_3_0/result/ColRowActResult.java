/*
 * Wraps a response whose "colactivityarr" array becomes a list of ColAct objects, one per element,
 * once the shared status fields report success.
 */
package sm.xue.v3_3_0.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.v3_3_0.bean.ColAct;

public class ColRowActResult extends BaseResult{
	
	public List<ColAct> list = new ArrayList<ColAct>();
	
	public ColRowActResult(JSONObject resultJson){
		parseJson(resultJson);
	}

	private void parseJson(JSONObject resultJson) {
		if (resultJson != null) {
			super.parse(resultJson);
			if (success) {
				JSONArray colJSONArray = resultJson.optJSONArray("colactivityarr");
				// A missing array, like a failed response, leaves the list empty rather than null.
				if (colJSONArray != null) {
					for(int i=0;i<colJSONArray.length();i++){
						list.add(new ColAct(colJSONArray.optJSONObject(i)));
					}
				}
			}
		}
	}
	
}
