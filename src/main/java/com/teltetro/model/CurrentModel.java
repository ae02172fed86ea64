/*
 * Builds a CurrentResult from a course JSON object in the constructor. Class counts, description
 * and title come from top-level keys, and each element of othercrarray becomes one LessonItemBean;
 * getResult returns the parsed object.
 */
package com.teltetro.model;

import com.teltetro.bean.LessonItemBean;
import com.teltetro.result.CurrentResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentModel {
	CurrentResult result;

	public CurrentModel(JSONObject jsonObject) {
		super();
		result = praseJson(jsonObject);
	}

	private CurrentResult praseJson(JSONObject jsonObject) {
		CurrentResult currentResult = new CurrentResult();
		currentResult.classcount = jsonObject.optInt("classcount");
		currentResult.haveclasscount = jsonObject.optInt("haveclasscount");
		// The list is created before the loop, so it is empty rather than null when othercrarray
		// has no elements.
		currentResult.otherLessonList = new ArrayList<LessonItemBean>();
		currentResult.coursedesc = jsonObject.optString("coursedesc");
		currentResult.coursetitle = jsonObject.optString("coursetitle");
		
		JSONArray otherLessonJSONArray = jsonObject.optJSONArray("othercrarray");
		// othercrarray must be a JSON array; if it is missing, optJSONArray returns null and
		// length() throws NullPointerException.
		for(int i = 0; i < otherLessonJSONArray.length(); i++){
			LessonItemBean otherLessonItemBean = new LessonItemBean();
			JSONObject otherLessonJson = otherLessonJSONArray.optJSONObject(i);
			
			otherLessonItemBean.commentcount = otherLessonJson.optInt("commentcount");
			// optLong returns 0 when the key is missing or not a number.
			otherLessonItemBean.coursetimedate = otherLessonJson.optLong("coursetimedate");
			otherLessonItemBean.lession = otherLessonJson.optInt("lession");
			otherLessonItemBean.courseid = otherLessonJson.optInt("courseid");
			otherLessonItemBean.coursetitle = otherLessonJson.optString("coursetitle");
			
			currentResult.otherLessonList.add(otherLessonItemBean);
		}
		
		
		return currentResult;
	}

	public CurrentResult getResult() {
		return result;
	}
	
	
}
