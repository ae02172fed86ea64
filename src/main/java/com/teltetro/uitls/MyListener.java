/*
 * Callback for refreshing an activity, given a flag, a course id and a position.
 */
package com.teltetro.uitls;

public interface MyListener {
	public void refreshActivity(boolean isrefresh, String courseId, int position);
}
