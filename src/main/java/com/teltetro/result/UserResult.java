/*
 * Data holder for a user profile: text details, counters, a collect flag, and lists of schedule,
 * attestation, picture, video and assessment beans, with a toString for logging.
 */
package com.teltetro.result;

import com.teltetro.bean.AssessmentBean;
import com.teltetro.bean.AttestationBean;
import com.teltetro.bean.SyllabusTimesBean;
import com.teltetro.bean.UserpPicBean;
import com.teltetro.bean.VideoBean;

import java.util.ArrayList;

public class UserResult {

	public String nickname;
	public String userphoto;
	public ArrayList<SyllabusTimesBean> syllabustimeslist;
	public ArrayList<AttestationBean> attestationlist;
	public ArrayList<UserpPicBean> userpiclist;
	public ArrayList<VideoBean> videolist;
	public ArrayList<AssessmentBean> assessmentlist;
	public String userphone;
	public String oneabstract;
	public String remark;
	public int userid;
	public int overcoursecount;
	public int listencoursecount;
	public int iscollect;
	public int assessmentcount;

	@Override
	public String toString() {
		// Prints all fifteen fields, with each list shown through its own toString and null fields
		// shown as "null". The label for assessmentlist reads assessment.
		return "UserResult [userphoto=" + userphoto + ", attestationlist="
				+ attestationlist + ", userphone=" + userphone + ", videolist="
				+ videolist + ", userpiclist=" + userpiclist + ", oneabstract="
				+ oneabstract + ", remark=" + remark + ", userid=" + userid
				+ ", overcoursecount=" + overcoursecount + ", iscollect="
				+ iscollect + ", assessment=" + assessmentlist + ","
						+ " syllabustimeslist=" + syllabustimeslist + ", nickname="
				+ nickname + ", listencoursecount=" + listencoursecount
				+ ", assessmentcount=" + assessmentcount + "]";
	}
	
	
	
}
