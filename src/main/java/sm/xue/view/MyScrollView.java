/*
 * Extends ScrollView only to pass each onScrollChanged, with the new and old offsets, to one
 * optional ScrollViewListener. Each call to setScrollViewListener replaces the previous listener.
 */
package sm.xue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import sm.xue.callback.ScrollViewListener;

/**
 * ScrollView that reports every scroll change to its ScrollViewListener.
 */
public class MyScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		// super runs first, so the scroll view's own handling is done before the listener sees the
		// offsets. With no listener set, the change is not reported.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
}
