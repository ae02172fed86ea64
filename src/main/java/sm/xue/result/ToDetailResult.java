/*
 * Holds the full detail of one course: teacher data, price, place, user status flags and several
 * nested lists, all filled by parse from a single JSON object. Scalar fields use the org.json opt
 * getters with defaults, so absent keys never throw. Photo arrays hold bare strings, and each
 * string is wrapped in a new PhotoModel. The question-reply, advisory and assess arrays hold
 * objects, and each one goes to its model's own parse. The class is Serializable, so every element
 * in its lists must also be Serializable when an instance is serialized.
 */
package sm.xue.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.AdvisoryModel;
import sm.xue.model.AssessModel;
import sm.xue.model.PhotoModel;
import sm.xue.model.QuestreplyModel;

public class ToDetailResult implements Serializable {

	/**
	 * Both envelope fields use optString without a fallback, which gives an empty string when the
	 * key is absent.
	 */
	public String code;
	public String description;
	public int courseid;
	public int courseIscollect;
	public String coursePhoto;
	public String courseTitle;
	public String courseDatetime;
	public String coursePrice;
	public String courseOldPrice;
	public String courseTeacherway;
	public String courseDistance;
	public String courseCoursesite;
	public String courseDetailplace;
	/**
	 * The coordinates are kept as the server's strings and are never converted to numbers here.
	 */
	public String coursePlaceX;
	public String coursePlaceY;
	
	/**老师ID*/
	public int courseTeacherId;
	
	/**老师昵称*/
	public String courseTeacherNickname;
	
	/**老师类型*/
	public String courseTeacherType;
	
	/**老师头像*/
	public String courseTeacherPhoto;
	
	/**老师履历*/
	public String courseTeacherOneabstract;
	
	/**老师环信用户名*/
	public String courseTeacherHuanxinUsername;

	/**副标题*/
	public String courseViceTitle;
	
	/**课程描述*/
	public String courseDescription;
	
	/**提示*/
	public String courseHint;
	
	/**课程的学生头像列表*/
	public List<PhotoModel> courseStudentsPhotoList = new ArrayList<PhotoModel>();
	
	/**课程的问答列表*/
	public List<QuestreplyModel> courseQuestreplyList = new ArrayList<QuestreplyModel>();
	
	/**是否为课程的老师*/
	public int courseIsteacher;
	
	/**
	 * Read from course_havecount, with 0 when the key is absent.
	 */
	public int courseHavecount;
	
	/**当前用户申请状态*/
	public int courseIsapply;
	
	/**当前用户申请状态描述*/
	public String courseIsapplydes;
	
	/**老师的顾问*/
	public List<AdvisoryModel> advisoryList = new ArrayList<AdvisoryModel>();

	/**点赞数*/
	public int courseUserfaveCount;
	
	/**点赞用户头像*/
	public List<PhotoModel> courseUserfavePhotoArr = new ArrayList<PhotoModel>();
	
	
	/**点评数*/
	public int courseAssessCount;
	
	/**点评用户头像*/
	public List<PhotoModel> courseAssessuserPhotoArr = new ArrayList<PhotoModel>();
	
	/**
	 * Each entry is built by AssessModel.parse from one object in course_assess_arr.
	 */
	public List<AssessModel> courseAssessArr = new ArrayList<AssessModel>();

	
	
	
	/**
	 * Every list is created at declaration and this method only appends to it. Parsing twice into
	 * one instance would therefore add each list's entries a second time, so use a fresh instance
	 * for each response.
	 */
	public void parse(JSONObject response_json) {
		code = response_json.optString("code");
		description = response_json.optString("description");
		// courseid has no fallback, so a missing id reads as 0.
		courseid = response_json.optInt("courseid");
		courseIscollect = response_json.optInt("course_iscollect", 0);
		coursePhoto = response_json.optString("course_photo", "");
		courseTitle = response_json.optString("course_title", "");
		courseDatetime = response_json.optString("course_datetime", "");
		coursePrice = response_json.optString("course_price", "");
		courseOldPrice = response_json.optString("course_old_price", "");
		courseTeacherway = response_json.optString("course_teacherway", "");
		courseDistance = response_json.optString("course_distance", "");
		courseCoursesite = response_json.optString("course_coursesite", "");
		courseDetailplace = response_json.optString("course_detailplace", "");
		coursePlaceX = response_json.optString("course_place_x");
		coursePlaceY = response_json.optString("course_place_y");
		
		courseTeacherId = response_json.optInt("course_teacher_id");
		courseTeacherNickname = response_json.optString("course_teacher_nickname", "");
		courseTeacherType = response_json.optString("course_teacher_type", "");
		courseTeacherPhoto = response_json.optString("course_teacher_photo", "");
		courseTeacherOneabstract = response_json.optString("course_teacher_oneabstract", "");
		
		courseViceTitle = response_json.optString("course_vice_title", "");
		courseDescription = response_json.optString("course_description", "");
		courseHint = response_json.optString("course_hint", "");
		
		// Student photos come as plain strings, not objects. Each one becomes a PhotoModel with
		// only photo set.
		JSONArray course_students_photo_arr = response_json.optJSONArray("course_students_photo_arr");
		if(course_students_photo_arr != null){
			for(int i = 0; i < course_students_photo_arr.length(); i++){
				String course_students_photo_arr_itemval = course_students_photo_arr.optString(i);
				PhotoModel photoModel = new PhotoModel();
				photoModel.photo = course_students_photo_arr_itemval;
				courseStudentsPhotoList.add(photoModel);
			}
		}
		
		JSONArray course_questreply_arr= response_json.optJSONArray("course_questreply_arr");
		if(course_questreply_arr != null){
			for(int i = 0; i < course_questreply_arr.length(); i++){
				// optJSONObject returns null for an element that is not an object, and that null
				// is passed straight into QuestreplyModel.parse.
				JSONObject jsonObject = course_questreply_arr.optJSONObject(i);
				QuestreplyModel questreplyModel = new QuestreplyModel();
				questreplyModel.parse(jsonObject);
				courseQuestreplyList.add(questreplyModel);
			}
		}
		
		// course_isteacher has no fallback, so a missing flag reads as 0.
		courseIsteacher = response_json.optInt("course_isteacher");
		courseHavecount =  response_json.optInt("course_havecount", 0);
		// -100 marks a missing or non-numeric course_isapply, which keeps that case apart from a
		// real 0.
		courseIsapply = response_json.optInt("course_isapply", -100);
		courseIsapplydes = response_json.optString("course_isapplydes");
		
		// Each advisory entry is an object in advisory_teacher_mobile_arr, parsed by
		// AdvisoryModel.parse.
		JSONArray advisory_teacher_mobile_arr = response_json.optJSONArray("advisory_teacher_mobile_arr");
		if(advisory_teacher_mobile_arr != null){
			for(int i = 0; i < advisory_teacher_mobile_arr.length(); i++){
				JSONObject advisory_teacher_mobile_arr_product = advisory_teacher_mobile_arr.optJSONObject(i);
				AdvisoryModel advisoryModel = new AdvisoryModel();
				advisoryModel.parse(advisory_teacher_mobile_arr_product);
				advisoryList.add(advisoryModel);
			}
		}
		
		// The like count comes from course_userfave_photo_count and is read separately from the
		// photo array, so it can differ from the size of courseUserfavePhotoArr.
		courseUserfaveCount = response_json.optInt("course_userfave_photo_count", 0);
		JSONArray courseUserfavePhotoJSONArr = response_json.optJSONArray("course_userfave_photo_arr");
		if(courseUserfavePhotoJSONArr != null){
			for(int i = 0; i < courseUserfavePhotoJSONArr.length(); i++){
				String itemval = courseUserfavePhotoJSONArr.optString(i);
				PhotoModel photomodel = new PhotoModel();
				photomodel.photo = itemval;
				courseUserfavePhotoArr.add(photomodel);
			}
		}
		
		// Like the like count, course_assess_count is read apart from the reviewer photo array, so
		// the count and the list size need not match.
		courseAssessCount = response_json.optInt("course_assess_count", 0);
		JSONArray courseAssessuserPhotoJSONArr = response_json.optJSONArray("course_assessuser_photo_arr");
		if(courseAssessuserPhotoJSONArr != null){
			for(int i = 0; i < courseAssessuserPhotoJSONArr.length(); i++){
				String itemval = courseAssessuserPhotoJSONArr.optString(i);
				PhotoModel photomodel = new PhotoModel();
				photomodel.photo = itemval;
				courseAssessuserPhotoArr.add(photomodel);
			}
		}
		
		// Each element goes to AssessModel.parse, and a non-object element reaches it as null.
		JSONArray courseAssessJSONArr = response_json.optJSONArray("course_assess_arr");
		if(courseAssessJSONArr != null){
			for(int i = 0; i < courseAssessJSONArr.length(); i++){
				JSONObject jsonObject = courseAssessJSONArr.optJSONObject(i);
				AssessModel assessmodel = new AssessModel();
				assessmodel.parse(jsonObject);
				courseAssessArr.add(assessmodel);
			}
		}
		
		// Read last, with an empty string when the key is absent.
		courseTeacherHuanxinUsername = response_json.optString("course_teacher_huanxin_username", "");
	}
	@Override
	public String toString() {
		// Builds a one-line string for logging. List fields print through their own toString, so
		// each element appears as its model class renders it.
		return "ToDetailResult [code=" + code + ", description=" + description
				+ ", courseid=" + courseid + ", courseIscollect="
				+ courseIscollect + ", coursePhoto=" + coursePhoto
				+ ", courseTitle=" + courseTitle + ", courseDatetime="
				+ courseDatetime + ", coursePrice=" + coursePrice
				+ ", courseOldPrice=" + courseOldPrice + ", courseTeacherway="
				+ courseTeacherway + ", courseDistance=" + courseDistance
				+ ", courseCoursesite=" + courseCoursesite
				+ ", courseDetailplace=" + courseDetailplace + ", coursePlaceX="
				+ coursePlaceX + ", coursePlaceY=" + coursePlaceY
				+ ", courseTeacherId=" + courseTeacherId
				+ ", courseTeacherNickname=" + courseTeacherNickname
				+ ", courseTeacherType=" + courseTeacherType
				+ ", courseTeacherPhoto=" + courseTeacherPhoto
				+ ", courseTeacherOneabstract=" + courseTeacherOneabstract
				+ ", courseViceTitle=" + courseViceTitle
				+ ", courseDescription=" + courseDescription + ", courseHint="
				+ courseHint + ", courseStudentsPhotoList="
				+ courseStudentsPhotoList + ", courseQuestreplyList="
				+ courseQuestreplyList + ", courseIsteacher=" + courseIsteacher
				+ ", courseHavecount=" + courseHavecount + ", courseIsapply="
				+ courseIsapply + ", courseIsapplydes=" + courseIsapplydes
				+ ", advisoryList=" + advisoryList + ", courseUserfaveCount="
				+ courseUserfaveCount + ", courseUserfavePhotoArr="
				+ courseUserfavePhotoArr + "]";
	}
	
}
