/*
 * Copies the path and description strings of an uploaded image's JSON response into an
 * ImageInfoBean in the constructor; getInfo returns that bean.
 */
package com.teltetro.model;

import com.teltetro.bean.ImageInfoBean;

import org.json.JSONObject;

public class UploadImageModel {

	ImageInfoBean info = new ImageInfoBean();

	public UploadImageModel(JSONObject jsonObject) {
		super();
		info.picPath = jsonObject.optString("picPath");
		// Stored as a string, so a JSON array value arrives as its JSON text.
		info.pathArray = jsonObject.optString("pathArray");
		info.midPath = jsonObject.optString("midPath");
		info.maxPath = jsonObject.optString("maxPath");
		info.description = jsonObject.optString("description");
		info.minPath = jsonObject.optString("minPath");
	}

	public ImageInfoBean getInfo() {
		return info;
	}
	
	
}
