// Stand-in for the wkvideoplayer library (not served); plain stand-in: one address of a video.
package com.android.tedcoder.wkvideoplayer.model;

public class VideoUrl {

	private String formatUrl;

	public void setFormatUrl(String formatUrl) {
		this.formatUrl = formatUrl;
	}
}
