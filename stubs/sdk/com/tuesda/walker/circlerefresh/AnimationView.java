// Stand-in for the CircleRefreshLayout library (not served); small working replacement: only the
// animation states the app names.
package com.tuesda.walker.circlerefresh;

public class AnimationView {

	private AnimationView() {
	}

	public enum AnimatorStatus {
		REFRESHING
	}
}
