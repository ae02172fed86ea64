/*
 * Reads a course group reply: the member count and group id as strings, the owner photo, and each
 * photo string in memeber_photo_arr wrapped in a PhotoModel.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.PhotoModel;

public class GroupByCourseIdResult{

	public String allCount;
	public String groupid;
	public String ownerPhoto;
	
	public List<PhotoModel> memeberPhotoArr = new ArrayList<PhotoModel>();
	
    public void parse(JSONObject resObj) {
    	allCount = resObj.optString("all_count");
    	groupid = resObj.optString("groupid");
    	JSONArray photosArray = resObj.optJSONArray("memeber_photo_arr");
    	if(photosArray != null){
    		for(int i=0;i<photosArray.length();i++){
    			// optString converts a non-string element to its text. The list is never cleared,
    			// so repeated parses append.
    			String photo = photosArray.optString(i);
    			PhotoModel photoModel = new PhotoModel();
    			photoModel.photo = photo;
    			memeberPhotoArr.add(photoModel);
    		}
    	}
    	ownerPhoto = resObj.optString("owner_photo");
    }
}
