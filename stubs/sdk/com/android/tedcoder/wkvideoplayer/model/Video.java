// Stand-in for the wkvideoplayer library (not served); plain stand-in: a video and its addresses.
package com.android.tedcoder.wkvideoplayer.model;

import java.util.ArrayList;

public class Video {

	private ArrayList<VideoUrl> videoUrl;

	public void setVideoUrl(ArrayList<VideoUrl> videoUrl) {
		this.videoUrl = videoUrl;
	}
}
