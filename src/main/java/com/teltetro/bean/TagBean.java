/*
 * Holds one tag read from JSON by parse; isSelected is kept locally and parse never changes it.
 */
package com.teltetro.bean;

import org.json.JSONObject;

public class TagBean {
	public String tagName;
	public String tagId;
	public String tagPhoto;
	public boolean isSelected = false;

	public void parse(JSONObject jo) {
		tagName = jo.optString("tag_name");
		tagPhoto = jo.optString("tag_photo");
		tagId = jo.optString("tag_id");
	}
}
