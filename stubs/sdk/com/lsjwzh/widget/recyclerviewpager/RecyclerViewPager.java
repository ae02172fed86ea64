// Stand-in for the RecyclerViewPager library (not served); small working replacement: a
// RecyclerView that snaps one page at a time and reports page changes.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {

	public interface OnPageChangedListener {
		void OnPageChanged(int oldPosition, int newPosition);
	}

	private final PagerSnapHelper snapHelper = new PagerSnapHelper();
	private final List<OnPageChangedListener> listeners = new ArrayList<OnPageChangedListener>();
	private int currentPosition = 0;

	public RecyclerViewPager(Context context) {
		this(context, null);
	}

	public RecyclerViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		snapHelper.attachToRecyclerView(this);
	}

	public void addOnPageChangedListener(OnPageChangedListener listener) {
		listeners.add(listener);
	}

	/** When scrolling stops on a page other than the current one, the listeners hear of it. */
	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state != SCROLL_STATE_IDLE || getLayoutManager() == null) {
			return;
		}
		View page = snapHelper.findSnapView(getLayoutManager());
		if (page == null) {
			return;
		}
		int position = getChildAdapterPosition(page);
		if (position == NO_POSITION || position == currentPosition) {
			return;
		}
		int old = currentPosition;
		currentPosition = position;
		for (OnPageChangedListener listener : new ArrayList<OnPageChangedListener>(listeners)) {
			listener.OnPageChanged(old, position);
		}
	}
}
