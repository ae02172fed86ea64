/*
 * Turns the collectarr array of a collection response into MyCollectionItemBean objects, reading
 * course, user and subject fields from each element.
 */
package com.teltetro.model;

import com.teltetro.bean.MyCollectionItemBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectionModel {
	/**
	 * Kept across calls: each getList appends to this list and returns it, so repeated calls on
	 * one instance accumulate items.
	 */
	private ArrayList<MyCollectionItemBean> list = new ArrayList<MyCollectionItemBean>();

	public ArrayList<MyCollectionItemBean> getList(JSONObject jsonObject){
		JSONArray jsonArray = jsonObject.optJSONArray("collectarr");
		for(int i = 0; i < jsonArray.length(); i ++){
			MyCollectionItemBean itemBean = new MyCollectionItemBean();
			JSONObject jsonItem = jsonArray.optJSONObject(i);
			
			itemBean.coursephoto = jsonItem.optString("coursephoto");
			itemBean.tagid = jsonItem.optInt("tagid");
			itemBean.colltype = jsonItem.optInt("colltype");
			itemBean.coursetitle = jsonItem.optString("coursetitle");
			itemBean.userphoto = jsonItem.optString("userphoto");
			itemBean.userabstract = jsonItem.optString("userabstract");
			itemBean.nickname = jsonItem.optString("nickname");
			itemBean.subname = jsonItem.optString("subname");
			// Read with optString, so a numeric count arrives as its text form and a missing one
			// as an empty string.
			itemBean.coursecount = jsonItem.optString("coursecount");
			
			list.add(itemBean);
		}
		return list;
		
	}
	
	
}
