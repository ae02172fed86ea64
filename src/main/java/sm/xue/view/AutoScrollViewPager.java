package sm.xue.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page every few seconds once startAutoScroll() is called,
 * going round from the last page to the first (with a slide only when setBorderAnimation(true)).
 * It pauses while touched and while detached from the window. setAutoScrollDurationFactor
 * slows the automatic slides.
 */
public class AutoScrollViewPager extends ViewPager {

	public static final long DEFAULT_INTERVAL = 3000;

	private long interval = DEFAULT_INTERVAL;
	private boolean isAutoScroll = false;
	private boolean isStoppedByTouch = false;
	private boolean borderAnimation = true;
	private double autoScrollFactor = 1.0;
	private FactorScroller scroller;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isAutoScroll) {
				return;
			}
			scrollOnce();
			schedule(interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		setupScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupScroller();
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		schedule(interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollRunnable);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * Automatic slides last this many times the normal slide.
	 */
	public void setAutoScrollDurationFactor(double factor) {
		this.autoScrollFactor = factor;
	}

	/**
	 * Whether going round from the last page to the first slides (true) or jumps (false).
	 */
	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	private void schedule(long delay) {
		handler.removeCallbacks(scrollRunnable);
		if (getWindowToken() != null) {
			handler.postDelayed(scrollRunnable, delay);
		}
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (scroller != null) {
			scroller.factor = autoScrollFactor;
		}
		if (next >= count) {
			setCurrentItem(0, borderAnimation);
		} else {
			setCurrentItem(next, true);
		}
		if (scroller != null) {
			scroller.factor = 1.0;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			isStoppedByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStoppedByTouch) {
			isStoppedByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			schedule(interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollRunnable);
		super.onDetachedFromWindow();
	}

	/**
	 * Puts a Scroller whose slide time can be stretched in place of ViewPager's own one.
	 */
	private void setupScroller() {
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			scroller = new FactorScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			scroller = null;
		}
	}

	private static class FactorScroller extends Scroller {
		double factor = 1.0;

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
