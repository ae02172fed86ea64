/*
 * Parses a user profile response into a UserResult during construction, and getResult returns it.
 * Scalar fields are copied first. Then the attestations, videos, pictures and assessments are each
 * built from a JSON array into a new list of beans. Every list is created before its array is
 * read, so a missing array leaves an empty list, not null.
 */
package sm.xue.model;

import com.teltetro.bean.AssessmentBean;
import com.teltetro.bean.AttestationBean;
import com.teltetro.bean.SyllabusTimesBean;
import com.teltetro.bean.UserpPicBean;
import com.teltetro.bean.VideoBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.result.UserResult;

public class UserModel {

	UserResult result;

	public UserModel(JSONObject jo) {
		result = praseJson(jo);
	}

	/**
	 * Missing scalar keys become 0 or the empty string through the opt getters.
	 */
	private UserResult praseJson(JSONObject jo) {
		UserResult userResult = new UserResult();
		{
			userResult.userphoto = jo.optString("userphoto");
			userResult.userphone = jo.optString("userphone");
			userResult.oneabstract = jo.optString("oneabstract");
			userResult.remark = jo.optString("remark");
			userResult.userid = jo.optInt("userid");
			userResult.overcoursecount = jo.optInt("overcoursecount");
			userResult.iscollect = jo.optInt("iscollect");
			userResult.nickname = jo.optString("nickname");
			userResult.listencoursecount = jo.optInt("listencoursecount");
			userResult.assessmentcount = jo.optInt("assessmentcount");

			userResult.attestationlist = new ArrayList<AttestationBean>();
			final JSONArray attestationJSONArray = jo.optJSONArray("attestation");
			// An array element that is not a JSON object makes optJSONObject return null, and
			// reading its fields then throws NullPointerException. This holds for each loop below
			// that reads element fields.
			for (int i = 0; attestationJSONArray != null && i < attestationJSONArray.length(); i++) {
				AttestationBean attestation = new AttestationBean();
				final JSONObject attestationJson = attestationJSONArray.optJSONObject(i);
				// Only name and isverify are read from each attestation entry.
				attestation.name = attestationJson.optString("name");
				attestation.isverify = attestationJson.optInt("isverify");
				userResult.attestationlist.add(attestation);
			}

			userResult.videolist = new ArrayList<VideoBean>();
			final JSONArray videoJSONArray = jo.optJSONArray("videolist");
			for (int i = 0; videoJSONArray != null && i < videoJSONArray.length(); i++) {
				VideoBean video = new VideoBean();
				final JSONObject videoJson = videoJSONArray.optJSONObject(i);
				// Each video keeps a picture URL and a video URL.
				video.videopicurl = videoJson.optString("videopicurl");
				video.videovidurl = videoJson.optString("videovidurl");
				userResult.videolist.add(video);
			}

			userResult.userpiclist = new ArrayList<UserpPicBean>();
			final JSONArray userpicJSONArray = jo.optJSONArray("userpiclist");
			for (int i = 0; userpicJSONArray != null && i < userpicJSONArray.length(); i++) {
				UserpPicBean userPic = new UserpPicBean();
				final JSONObject userPicJson = userpicJSONArray.optJSONObject(i);
				// Big, middle and small picture URLs are kept for each entry.
				userPic.picbigurl = userPicJson.optString("picbigurl");
				userPic.picmiddleurl = userPicJson.optString("picmiddleurl");
				userPic.picsmallurl = userPicJson.optString("picsmallurl");
				userResult.userpiclist.add(userPic);
			}

			userResult.assessmentlist = new ArrayList<AssessmentBean>();
			final JSONArray assessmentJSONArray = jo.optJSONArray("assessment");
			for (int i = 0; assessmentJSONArray != null && i < assessmentJSONArray.length(); i++) {
				AssessmentBean assessment = new AssessmentBean();
				final JSONObject assessmentJson = assessmentJSONArray.optJSONObject(i);
				assessment.assesscontent = assessmentJson.optString("assesscontent");
				assessment.studentname = assessmentJson.optString("studentname");
				// assesstime is read as a long, and a missing value gives 0.
				assessment.assesstime = assessmentJson.optLong("assesstime");
				assessment.studentphoto = assessmentJson.optString("studentphoto");
				userResult.assessmentlist.add(assessment);
			}

			userResult.syllabustimeslist = new ArrayList<SyllabusTimesBean>();
			final JSONArray syllabustimesJSONArray = jo.optJSONArray("syllabustimes");
			for (int i = 0; syllabustimesJSONArray != null && i < syllabustimesJSONArray.length(); i++) {
				SyllabusTimesBean syllabusTimesBean = new SyllabusTimesBean();
			}

		}
		return userResult;
	}

	public UserResult getResult() {
		return result;
	}

}
