/*
 * Turns the course_assess_arr array of a reply into AssessModel entries in assessArr, each model
 * parsing its own element.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.AssessModel;

/**
 * 评价列表数据包装，数据解析类
 */
@SuppressWarnings("unused")
public class FindAssessByCourseIdResult {
	
	public List<AssessModel> assessArr = new ArrayList<AssessModel>();
	
	public void parse(JSONObject resObj) {
		JSONArray assessJOSNArr = resObj.optJSONArray("course_assess_arr");
		if (assessJOSNArr != null) {
			for (int i = 0; i < assessJOSNArr.length(); i++) {
				// optJSONObject yields null for an element that is not an object, and that null is
				// handed to the model as is.
				JSONObject assessJSONObj = assessJOSNArr.optJSONObject(i);
				
				AssessModel assessModel = new AssessModel();
				assessModel.parse(assessJSONObj);
				assessArr.add(assessModel);
			}
		}
		
	}
	
}
