/*
 * Parses a user profile response into a UserResult in the constructor; getResult returns it.
 * Scalar profile fields are read first. The attestation, videolist, userpiclist and assessment
 * arrays are then walked in turn, each into its own list of beans. Every one of these arrays must
 * be present: a missing one makes optJSONArray return null, and the loop's length() call then
 * throws, which aborts the constructor.
 */
package com.teltetro.model;

import android.util.Log;

import com.teltetro.bean.AssessmentBean;
import com.teltetro.bean.AttestationBean;
import com.teltetro.bean.SyllabusTimesBean;
import com.teltetro.bean.UserpPicBean;
import com.teltetro.bean.VideoBean;
import com.teltetro.result.UserResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserModel {

	UserResult result;

	public UserModel(JSONObject jsonObject) {
		super();
		result = praseJson(jsonObject);
	}

	private UserResult praseJson(JSONObject jsonObject) {
		UserResult userResult = new UserResult();
		// Missing string keys give an empty string and missing int keys give 0, so absent profile
		// fields show up as blanks or zeros rather than errors.
		userResult.userphoto = jsonObject.optString("userphoto");
		userResult.userphone = jsonObject.optString("userphone");
		userResult.oneabstract = jsonObject.optString("oneabstract");
		userResult.remark = jsonObject.optString("remark");
		userResult.userid = jsonObject.optInt("userid");
		userResult.overcoursecount = jsonObject.optInt("overcoursecount");
		userResult.iscollect = jsonObject.optInt("iscollect");
		userResult.nickname = jsonObject.optString("nickname");
		userResult.listencoursecount = jsonObject.optInt("listencoursecount");
		userResult.assessmentcount = jsonObject.optInt("assessmentcount");
		
		// Each list is assigned before its loop, so an empty array yields an empty list rather
		// than null.
		userResult.attestationlist = new ArrayList<AttestationBean>();
		JSONArray attestationJSONArray = jsonObject.optJSONArray("attestation");
		// Elements are expected to be JSON objects. A non-object element gives null from
		// optJSONObject, and the next optString call on it throws NullPointerException.
		for(int i = 0; i < attestationJSONArray.length(); i++){
			
			AttestationBean attestationBean = new AttestationBean();
			JSONObject attestationJson = attestationJSONArray.optJSONObject(i);

			attestationBean.name = attestationJson.optString("name");

			// isverify is read as an int and is 0 when the key is absent.
			attestationBean.isverify = attestationJson.optInt("isverify");
			userResult.attestationlist.add(attestationBean);
		}
		
		userResult.videolist = new ArrayList<VideoBean>();
		JSONArray videoJSONArray = jsonObject.optJSONArray("videolist");
		for(int i = 0; i < videoJSONArray.length(); i++){
			
			VideoBean videoBean = new VideoBean();
			JSONObject videoJson = videoJSONArray.optJSONObject(i);

			videoBean.videopicurl = videoJson.optString("videopicurl");
			videoBean.videovidurl = videoJson.optString("videovidurl");

			userResult.videolist.add(videoBean);
		}
		
		// Each picture element carries big, middle and small URLs, all stored on one UserpPicBean.
		userResult.userpiclist = new ArrayList<UserpPicBean>();
		JSONArray userpicJSONArray = jsonObject.optJSONArray("userpiclist");
		for(int i = 0; i < userpicJSONArray.length(); i++){
			
			UserpPicBean userpPicBean = new UserpPicBean();
			JSONObject userPicJson = userpicJSONArray.optJSONObject(i);

			userpPicBean.picbigurl = userPicJson.optString("picbigurl");
			userpPicBean.picmiddleurl = userPicJson.optString("picmiddleurl");
			userpPicBean.picsmallurl = userPicJson.optString("picsmallurl");

			userResult.userpiclist.add(userpPicBean);
		}
		
		userResult.assessmentlist = new ArrayList<AssessmentBean>();
		JSONArray assessmentJSONArray = jsonObject.optJSONArray("assessment");
		for(int i = 0; i < assessmentJSONArray.length(); i++){
			
			AssessmentBean assessmentBean = new AssessmentBean();
			JSONObject assessmentJson = assessmentJSONArray.optJSONObject(i);

			assessmentBean.assesscontent = assessmentJson.optString("assesscontent");
			assessmentBean.studentname = assessmentJson.optString("studentname");
			// assesstime is read as a long and is 0 when missing or not numeric.
			assessmentBean.assesstime = assessmentJson.optLong("assesstime");
			assessmentBean.studentphoto = assessmentJson.optString("studentphoto");

			userResult.assessmentlist.add(assessmentBean);
		}
		userResult.syllabustimeslist = new ArrayList<SyllabusTimesBean>();
		JSONArray syllabustimesJSONArray = jsonObject.optJSONArray("syllabustimes");
		for(int i = 0; i < syllabustimesJSONArray.length(); i++){
			
			SyllabusTimesBean syllabusTimesBean = new SyllabusTimesBean();
			Log.e("", "----> i 1 :" + syllabustimesJSONArray.optString(i));
			Log.e("", "----> i 2 :" + syllabustimesJSONArray.optString(i).split("|"));
		}
		return userResult;
	}

	public UserResult getResult() {
		return result;
	}

}
