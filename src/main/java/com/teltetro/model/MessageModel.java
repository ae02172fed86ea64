/*
 * Parses a message list response: getList stores senduserid and appends one MessageItemBean per
 * infoarr element to a list kept in the instance.
 */
package com.teltetro.model;

import com.teltetro.bean.MessageItemBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageModel {
	/**
	 * Shared by all getList calls, so a second call on the same instance appends to and returns
	 * this same list, with the first call's items still in it.
	 */
	private ArrayList<MessageItemBean> list = new ArrayList<MessageItemBean>();
	public String senduserid;
	
	public ArrayList<MessageItemBean> getList(JSONObject jsonObject){
		senduserid = jsonObject.optString("senduserid");
		JSONArray jsonArray = jsonObject.optJSONArray("infoarr");
		for(int i = 0; i < jsonArray.length(); i ++){
			MessageItemBean itemBean = new MessageItemBean();
			JSONObject jsonItem = jsonArray.optJSONObject(i);
			
			itemBean.inforislook = jsonItem.optInt("inforislook");
			itemBean.inforcontex = jsonItem.optString("inforcontex");
			itemBean.infouserphoto = jsonItem.optString("infouserphoto");
			itemBean.inforid = jsonItem.optString("inforid");
			itemBean.infousername = jsonItem.optString("infousername");
			itemBean.infordate = jsonItem.optLong("infordate");
			itemBean.isowninfo = jsonItem.optInt("isowninfo");
			
			list.add(itemBean);
		}
		return list;
	}
}
