/*
 * Holds one user's profile, remark, photos and videos, filled by parse from a JSON object. Because
 * it is Serializable, UserPicBean and VideoBean must also be Serializable when an instance is
 * serialized.
 */
package sm.xue.result;

import com.teltetro.bean.UserPicBean;
import com.teltetro.bean.VideoBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserRemarkResult implements Serializable{
  
	public int userId;					//int	用户ID
	public String userPhoto;			//String	用户头像
	public String userNickname;			//String	用户昵称
	public String userOneabstract;		//String	用户简介
	public int userSex = 0 ;				//int	用户性别
	public String userBirthday;			//String	用户生日
	
	public String userRemark;		//String	用户备注
	
	public List<UserPicBean> piclist = new ArrayList<UserPicBean>();			// UserPicBean 用户照片(可为空)
	public List<VideoBean> videolist = new ArrayList<VideoBean>();			// VideoBean 用户视频(可为空)
	
	/**
	 * Both lists are created at declaration and only appended to here, so parse each instance
	 * once.
	 */
	public void parse(JSONObject root) {
		// -100 marks a missing or non-numeric user_id. Every string defaults to empty and the sex
		// to 0.
		userId = root.optInt("user_id",-100);					
		userPhoto = root.optString("user_photo","");			
		userNickname = root.optString("user_nickname","");			
		userOneabstract = root.optString("user_oneabstract","");		
		userSex = root.optInt("user_sex",0);				
		userBirthday = root.optString("user_birthday","");			
		userRemark = root.optString("user_remark","");		
		
		// The photo and video arrays are optional. When absent, the lists stay empty, not null.
		JSONArray userpiclist = root.optJSONArray("userpiclist");
		if(userpiclist != null){
			for(int i = 0 ;i<userpiclist.length();i++){
				// A non-object element gives null here, and that null is passed straight into
				// UserPicBean.parse.
				JSONObject piclistItem = userpiclist.optJSONObject(i);
				UserPicBean userPicBean = new UserPicBean();
				userPicBean.parse(piclistItem);
				piclist.add(userPicBean);
			}
		}
		
		JSONArray videolistArray = root.optJSONArray("videolist");
		if(videolistArray != null){
			for(int i = 0 ;i<videolistArray.length();i++){
				// As with the photos, a non-object element reaches VideoBean.parse as null.
				JSONObject videoItem = videolistArray.optJSONObject(i);
				VideoBean videoBean = new VideoBean();
				videoBean.parse(videoItem);
				videolist.add(videoBean);
			}
		}
	}
	
}
