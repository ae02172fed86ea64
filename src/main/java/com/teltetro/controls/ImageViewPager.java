package com.teltetro.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of zoomable images. While a page's image is zoomed wider than the pager, the page asks
 * the pager through setDisallowInterceptTouchEvent(true) to leave its drags alone.
 */
public class ImageViewPager extends ViewPager {

	private boolean disallowIntercept = false;

	public ImageViewPager(Context context) {
		super(context);
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisallowInterceptTouchEvent(boolean disallow) {
		this.disallowIntercept = disallow;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (disallowIntercept) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// A multi-touch zoom can leave the pager with a stale pointer index.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
