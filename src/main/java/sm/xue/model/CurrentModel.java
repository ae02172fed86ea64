/*
 * Builds a CurrentResult from a lesson JSON response in the constructor, and getResult returns it.
 * The class counts, description and title are copied. Then each element of the othercrarray array
 * becomes a LessonItemBean, appended in array order.
 */
package sm.xue.model;

import com.teltetro.bean.LessonItemBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.result.CurrentResult;

public class CurrentModel {

	CurrentResult result;

	public CurrentModel(JSONObject json) {
		result = praseJson(json);
	}

	private CurrentResult praseJson(JSONObject json) {
		CurrentResult currentresult = new CurrentResult();
		currentresult.classcount = json.optInt("classcount");
		currentresult.haveclasscount = json.optInt("haveclasscount");
		// The list is created before the loop, so it is non-null even when the array is empty.
		currentresult.otherLessonList = new ArrayList<LessonItemBean>();
		currentresult.coursedesc = json.optString("coursedesc");
		currentresult.coursetitle = json.optString("coursetitle");

		JSONArray otherlessonJSONArray = json.optJSONArray("othercrarray");
		for (int i = 0; i < otherlessonJSONArray.length(); i++) {
			LessonItemBean item = new LessonItemBean();
			JSONObject jsonchat = otherlessonJSONArray.optJSONObject(i);
			item.commentcount = jsonchat.optInt("commentcount");
			// coursetimedate is read as an int, and a missing key gives 0, as it does for the
			// other numeric keys.
			item.coursetimedate = jsonchat.optInt("coursetimedate");
			item.lession = jsonchat.optInt("lession");
			item.courseid = jsonchat.optInt("courseid");
			item.coursetitle = jsonchat.optString("coursetitle");
			currentresult.otherLessonList.add(item);
		}
		return currentresult;
	}

	public CurrentResult getResult() {
		return result;
	}

}
