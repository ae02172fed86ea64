/*
 * Builds the home page's recommendation list from the "mainarr" array, one Recommend per element.
 */
package sm.xue.v3_3_0.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.v3_3_0.bean.Recommend;

public class HomePageResult extends BaseResult{
	
	public List<Recommend> recommendList = new ArrayList<Recommend>();
	
	public HomePageResult(JSONObject resultJson){
		parseJson(resultJson);
	}

	private void parseJson(JSONObject resultJson) {
		if (resultJson != null) {
			super.parse(resultJson);
			// Unlike the other result types here, the array is read whether or not success is set,
			// so a failed response that still carries it yields items.
			JSONArray mainJSONArray = resultJson.optJSONArray("mainarr");
			if (mainJSONArray != null) {
				for(int i=0;i<mainJSONArray.length();i++){
					recommendList.add(new Recommend(mainJSONArray.optJSONObject(i)));
				}
			}
		}
	}
}
