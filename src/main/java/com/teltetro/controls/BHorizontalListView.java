/*
 * Lays out every row of a ListAdapter side by side in one horizontal LinearLayout inside the
 * scroll view, with no view recycling. setAdapter moves the data-set observer onto the new adapter
 * and calls fillViews, and each later change or invalidation reported by the adapter rebuilds all
 * rows the same way. Each row gets its own click listener that reports its captured position and
 * the adapter's id for that position.
 */
package com.teltetro.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling list: every adapter row is laid out side by side and rebuilt when
 * the adapter reports a change. A row click is reported to the OnItemClickListener with a null
 * parent.
 */
public class BHorizontalListView extends HorizontalScrollView {

	private LinearLayout container;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;

	/**
	 * Change and invalidation are handled alike: both throw away every row and build them again
	 * from the adapter's current count.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public BHorizontalListView(Context context) {
		this(context, null);
	}

	public BHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering from the old adapter first stops it from rebuilding this view on its later
		// changes.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillViews();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	private void fillViews() {
		container.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// convertView is always null, so the adapter creates a fresh view for each row on
			// every rebuild.
			View child = adapter.getView(i, null, container);
			// A null row is skipped; later rows close the gap on screen, but their click positions
			// still match adapter positions.
			if (child == null) {
				continue;
			}
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both fields are read at click time, so a listener set after the rows were
					// built still receives clicks.
					if (onItemClickListener != null && adapter != null) {
						onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
			container.addView(child);
		}
		requestLayout();
	}
}
