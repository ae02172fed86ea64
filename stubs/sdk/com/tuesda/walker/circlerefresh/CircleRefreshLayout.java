// Stand-in for the CircleRefreshLayout library (not served); small working replacement: a layout
// holding one scrolling child; pulling the child down from its top (or startRefreshing()) starts
// a refresh, finishRefreshing() ends it.
package com.tuesda.walker.circlerefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class CircleRefreshLayout extends FrameLayout {

	public interface OnCircleRefreshListener {
		void completeRefresh();

		void refreshing();
	}

	private OnCircleRefreshListener listener;
	private boolean refreshing;
	private AnimationView.AnimatorStatus aniStatus;

	private final int touchSlop;
	/** How far (px) the child must be pulled down for a refresh. */
	private final float triggerDistance;
	private float downY;
	private boolean dragging;

	public CircleRefreshLayout(Context context) {
		this(context, null);
	}

	public CircleRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = 80 * getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnCircleRefreshListener listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setAniStatus(AnimationView.AnimatorStatus aniStatus) {
		this.aniStatus = aniStatus;
	}

	/** Starts a refresh as a pull would; does nothing while one runs. */
	public void startRefreshing() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		if (listener != null) {
			listener.refreshing();
		}
	}

	/** Ends the running refresh and reports it complete. */
	public void finishRefreshing() {
		if (!refreshing) {
			return;
		}
		refreshing = false;
		if (listener != null) {
			listener.completeRefresh();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || getChildCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				dragging = isPullStart(ev);
				break;
			default:
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing || getChildCount() == 0) {
			return false;
		}
		View child = getChildAt(0);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging) {
					dragging = isPullStart(ev);
				}
				if (dragging) {
					child.setTranslationY(Math.max(0, (ev.getY() - downY) / 2));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean pulled = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
						&& ev.getY() - downY >= triggerDistance;
				dragging = false;
				child.setTranslationY(0);
				if (pulled) {
					startRefreshing();
				}
				return true;
			default:
				return true;
		}
	}

	/** A pull starts when the finger moved down past the slop while the child is at its top. */
	private boolean isPullStart(MotionEvent ev) {
		return ev.getY() - downY > touchSlop && !getChildAt(0).canScrollVertically(-1);
	}
}
