/*
 * Parses a chat JSON response into a ChatResult once, in the constructor, and getResult hands back
 * that object. Course id, photo and title come from top-level keys. The chatallarray and
 * chatonearray arrays each become a list of ChatBean. Entries in the first list carry userphoto
 * and entries in the second carry teacherphoto; both read content, date, id and isleft.
 */
package com.teltetro.model;

import com.teltetro.bean.ChatBean;
import com.teltetro.result.ChatResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatModel {
	ChatResult result;

	public ChatModel(JSONObject jsonObject) {
		super();
		result = praseJson(jsonObject);
	}

	private ChatResult praseJson(JSONObject jsonObject) {
		ChatResult chatResult = new ChatResult();
		chatResult.courseid = jsonObject.optInt("courseid");
		chatResult.coursephoto = jsonObject.optString("coursephoto");
		chatResult.coursetitle = jsonObject.optString("coursetitle");
		
		chatResult.allList = new ArrayList<ChatBean>();
		JSONArray allArray = jsonObject.optJSONArray("chatallarray");
		// Both arrays must be present. optJSONArray returns null for a missing or non-array key,
		// and length() would then throw NullPointerException. A non-object element likewise gives
		// a null mJsonObject.
		for(int i=0; i<allArray.length(); i++){
			JSONObject mJsonObject = allArray.optJSONObject(i);
			ChatBean chatBean = new ChatBean();
			chatBean.chatcotent = mJsonObject.optString("chatcotent");
			chatBean.userphoto = mJsonObject.optString("userphoto");
			chatBean.chatdate = mJsonObject.optLong("chatdate");
			chatBean.chatid = mJsonObject.optInt("chatid");
			chatBean.isleft = mJsonObject.optInt("isleft");
			chatResult.allList.add(chatBean);
		}
		
		chatResult.teacherList = new ArrayList<ChatBean>();
		JSONArray teacherArray = jsonObject.optJSONArray("chatonearray");
		for(int i=0; i<teacherArray.length(); i++){
			JSONObject mJsonObject = teacherArray.optJSONObject(i);
			ChatBean chatBean = new ChatBean();
			chatBean.chatcotent = mJsonObject.optString("chatcotent");
			chatBean.teacherphoto = mJsonObject.optString("teacherphoto");
			chatBean.chatdate = mJsonObject.optLong("chatdate");
			chatBean.chatid = mJsonObject.optInt("chatid");
			chatBean.isleft = mJsonObject.optInt("isleft");
			chatResult.teacherList.add(chatBean);
		}
		
		return chatResult;
	}

	public ChatResult getResult() {
		return result;
	}
	
	
}
