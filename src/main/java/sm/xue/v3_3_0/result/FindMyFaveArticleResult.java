/*
 * Turns the "collect_arr" array of a successful response into a list of Collect objects, one per
 * element in array order, after the shared status fields are read.
 */
package sm.xue.v3_3_0.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.v3_3_0.bean.Collect;

public class FindMyFaveArticleResult extends BaseResult{
	
	public List<Collect> list = new ArrayList<Collect>();
	
	public FindMyFaveArticleResult(JSONObject resultJson){
		parseJson(resultJson);
	}

	private void parseJson(JSONObject resultJson) {
		if (resultJson != null) {
			super.parse(resultJson);
			if (success) {
				JSONArray collectJSONArray = resultJson.optJSONArray("collect_arr");
				// Without the array the list is simply left empty.
				if (collectJSONArray != null) {
					for(int i=0;i<collectJSONArray.length();i++){
						list.add(new Collect(collectJSONArray.optJSONObject(i)));
					}
				}
			}
		}
	}

}
