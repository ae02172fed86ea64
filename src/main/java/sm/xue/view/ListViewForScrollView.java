package sm.xue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * ListView placed inside a ScrollView. Without a height of its own it shows all its rows; with a
 * fixed height it scrolls its rows itself, keeping the parent ScrollView from taking the drag
 * while the finger is on the list.
 */
public class ListViewForScrollView extends ListView {

	private ScrollView parentScrollView;

	public ListViewForScrollView(Context context) {
		super(context);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Inside a ScrollView the height is unbounded: take as much as the rows need.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (parentScrollView != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				parentScrollView.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				parentScrollView.requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (parentScrollView != null) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				parentScrollView.requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.onTouchEvent(ev);
	}
}
