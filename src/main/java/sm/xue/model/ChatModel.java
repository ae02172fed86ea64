/*
 * Turns one chat JSON response into a ChatResult in the constructor, and getResult returns that
 * same object. The course id, photo and title are copied first. Then each of the two arrays
 * becomes its own list of ChatBean: chatallarray fills allList with user photos, and chatonearray
 * fills teacherList with teacher photos.
 */
package sm.xue.model;

import com.teltetro.bean.ChatBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.result.ChatResult;

public class ChatModel {

	ChatResult result;
	
	
	public ChatModel(JSONObject json){
		result =praseJson(json);
	}
	
	private ChatResult praseJson(JSONObject json){
		ChatResult chatresult = new ChatResult();

		chatresult.courseid = json.optInt("courseid");
		chatresult.coursephoto = json.optString("coursephoto");
		chatresult.coursetitle = json.optString("coursetitle");
		
		chatresult.allList = new ArrayList<ChatBean>();
		
		JSONArray chatallarr = json.optJSONArray("chatallarray");
		// Each item is added at index i, which always equals the current list size, so the list
		// keeps the order of the array.
		for(int i=0;i<chatallarr.length();i++){
			JSONObject jsonchat = chatallarr.optJSONObject(i);
			ChatBean item =  new ChatBean();
			
			item.chatcotent= jsonchat.optString("chatcotent");
			item.userphoto=jsonchat.optString("userphoto");
			item.chatdate=jsonchat.optLong("chatdate");
			item.chatid=jsonchat.optInt("chatid");
			item.isleft=jsonchat.optInt("isleft");
			chatresult.allList.add(i, item);
		}
		
		
		chatresult.teacherList = new ArrayList<ChatBean>();
		
		JSONArray chatonearr = json.optJSONArray("chatonearray");
		for(int i=0;i<chatonearr.length();i++){
			JSONObject jsonchat = chatonearr.optJSONObject(i);
			ChatBean item =  new ChatBean();
			
			item.chatcotent= jsonchat.optString("chatcotent");
			// Only teacherphoto is read here, so userphoto stays unset on these beans; in allList
			// it is the other way round.
			item.teacherphoto=jsonchat.optString("teacherphoto");
			item.chatdate=jsonchat.optLong("chatdate");
			item.chatid=jsonchat.optInt("chatid");
			item.isleft=jsonchat.optInt("isleft");
			chatresult.teacherList.add(i, item);
		}
		
		return chatresult;
	}
	
	
	public ChatResult getResult(){
		return result;
	}
	
}
