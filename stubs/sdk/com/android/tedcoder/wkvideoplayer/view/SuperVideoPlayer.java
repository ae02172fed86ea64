// Stand-in for the wkvideoplayer library (not served); plain stand-in: a renderer that plays
// nothing. It holds the videos it is given and reports closing.
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.tedcoder.wkvideoplayer.model.Video;

import java.util.ArrayList;

public class SuperVideoPlayer extends FrameLayout {

	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();
	}

	private VideoPlayCallbackImpl callback;
	private ArrayList<Video> videos;
	private MediaController.PageType pageType = MediaController.PageType.SHRINK;

	public SuperVideoPlayer(Context context) {
		super(context);
	}

	public SuperVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
		this.callback = callback;
	}

	public void loadMultipleVideo(ArrayList<Video> videos) {
		this.videos = videos;
	}

	public void setPageType(MediaController.PageType pageType) {
		this.pageType = pageType;
	}

	/** Drops the videos and tells the callback the player closed. */
	public void close() {
		videos = null;
		if (callback != null) {
			callback.onCloseVideo();
		}
	}
}
