/*
 * A plain holder for a user's detail page: photo, phone, abstract, remark, counters, and lists of
 * attestations, videos, photos, assessments and schedule times. It has no parser of its own.
 */
package sm.xue.result;

import com.teltetro.bean.AssessmentBean;
import com.teltetro.bean.AttestationBean;
import com.teltetro.bean.SyllabusTimesBean;
import com.teltetro.bean.UserpPicBean;
import com.teltetro.bean.VideoBean;

import java.util.ArrayList;

/**
 * No list field is initialised, so each one is null until it is assigned, and readers must check
 * before iterating.
 */
public class UserResult {
	/**用户头像*/
	public String userphoto;
	/**用户详细认证信息*/
	public ArrayList<AttestationBean> attestationlist;
	/**电话*/
	public String userphone;
	/**视频*/
	public ArrayList<VideoBean> videolist;
	/**照片*/
	public ArrayList<UserpPicBean> userpiclist;
	/**简介*/
	public String oneabstract;
	/**备注*/
	public String remark;
	/**user id*/
	public int userid;
	/**已上课*/
	public int overcoursecount;
	/**是否收藏*/
	public int iscollect;
	/**评价*/
	public ArrayList<AssessmentBean> assessmentlist;
	/**排课时间*/
	public ArrayList<SyllabusTimesBean> syllabustimeslist; 
	/**昵称*/
	public String nickname;
	/**收听课程数*/
	public int listencoursecount;
	/**评价数*/
	public int assessmentcount;
	@Override
	public String toString() {
		// assessmentlist appears in the output under the label "assessment", not its field name.
		return "UserResult [userphoto=" + userphoto + ", attestationlist="
				+ attestationlist + ", userphone=" + userphone
				+ ", videolist=" + videolist + ", userpiclist=" + userpiclist
				+ ", oneabstract=" + oneabstract + ", remark=" + remark
				+ ", userid=" + userid + ", overcoursecount=" + overcoursecount
				+ ", iscollect=" + iscollect + ", assessment=" + assessmentlist
				+ ", syllabustimeslist=" + syllabustimeslist + ", nickname="
				+ nickname + ", listencoursecount=" + listencoursecount
				+ ", assessmentcount=" + assessmentcount + "]";
	}
}
