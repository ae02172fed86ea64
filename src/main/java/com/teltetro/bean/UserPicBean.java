/*
 * Holds one picture's id, name and small, middle and big URLs read from JSON, and is Serializable.
 */
package com.teltetro.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class UserPicBean implements Serializable {
	public int picid;
	public String picname;
	public String picsmallurl;// 小图
	public String picmiddleurl;// 中图
	public String picbigurl;// 大图

	public void parse(JSONObject jobj) {
		// Missing keys give -100 for picid and empty strings for the rest.
		picid = jobj.optInt("picid", -100);
		picname = jobj.optString("picname", "");
		picsmallurl = jobj.optString("picsmallurl", "");
		picmiddleurl = jobj.optString("picmiddleurl", "");
		picbigurl = jobj.optString("picbigurl", "");
	}
}
