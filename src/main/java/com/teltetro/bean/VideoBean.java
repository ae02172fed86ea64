/*
 * Holds a video's id, picture URL and video URL; parse fills them from JSON.
 */
package com.teltetro.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int videoid;//视频ID
	public String videopicurl;//视频图片
	public String videovidurl;//视频地址

	public void parse(JSONObject jobj) {
		// A null object leaves the current fields unchanged; missing keys give 0 or an empty
		// string.
		if (jobj == null) {
			return;
		}
		videoid = jobj.optInt("videoid");
		videopicurl = jobj.optString("videopicurl", "");
		videovidurl = jobj.optString("videovidurl", "");
	}
}
