// Stand-in for the wkvideoplayer library (not served); plain stand-in: only the page types.
package com.android.tedcoder.wkvideoplayer.view;

public class MediaController {

	private MediaController() {
	}

	/** EXPAND is full screen, SHRINK the small player. */
	public enum PageType {
		EXPAND, SHRINK
	}
}
