/*
 * Slides its content down from above its top edge. The opened flag changes as soon as animateOpen
 * or animateClose is called, and the matching listener is called right away, before the slide
 * ends. Closing hides the view after the animation through a delayed runnable, and opening cancels
 * that runnable so a quick reopen is not hidden.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A drawer that slides down from its top edge. Its children (handle and content) are laid out
 * vertically; it starts closed, which hides it. animateOpen()/animateClose() change the state at
 * once, call the listener, and slide; isOpened() tells the state.
 */
public class SlidingDrawer extends LinearLayout {

	private static final int DURATION = 250;

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private boolean opened = false;
	private OnDrawerOpenListener onDrawerOpenListener;
	private OnDrawerCloseListener onDrawerCloseListener;

	/**
	 * The runnable checks the state again because the drawer may have reopened during the 250 ms
	 * close slide.
	 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (!opened) {
				setVisibility(View.GONE);
			}
		}
	};

	public SlidingDrawer(Context context) {
		this(context, null);
	}

	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setVisibility(View.GONE);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		this.onDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		this.onDrawerCloseListener = listener;
	}

	public boolean isOpened() {
		return opened;
	}

	public void animateOpen() {
		if (opened) {
			return;
		}
		opened = true;
		// A hide still pending from the last close is cancelled, or it could set the reopened
		// drawer to GONE.
		removeCallbacks(hideRunnable);
		setVisibility(View.VISIBLE);
		// The view starts one full height of itself above its place (-1) and slides to 0.
		slide(-1f, 0f);
		if (onDrawerOpenListener != null) {
			onDrawerOpenListener.onDrawerOpened();
		}
	}

	public void animateClose() {
		if (!opened) {
			return;
		}
		opened = false;
		// A detached or unmeasured view can't animate, so it is hidden at once.
		if (getWindowToken() == null || getHeight() == 0) {
			setVisibility(View.GONE);
		} else {
			slide(0f, -1f);
			postDelayed(hideRunnable, DURATION);
		}
		if (onDrawerCloseListener != null) {
			onDrawerCloseListener.onDrawerClosed();
		}
	}

	private void slide(float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(DURATION);
		// Fill-after is kept only for closing, so the view stays off-screen until hideRunnable
		// hides it. Opening ends at its real place and needs no fill.
		animation.setFillAfter(toY != 0f);
		startAnimation(animation);
	}
}
