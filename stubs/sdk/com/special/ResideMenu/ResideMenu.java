// Stand-in for the ResideMenu library (not served); small working replacement: a side menu. It
// moves the activity's content into a holder over two menu holders; opening shrinks the content
// aside to show the menu (a Fragment), a tap on the content or closeMenu() brings it back.
package com.special.ResideMenu;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ResideMenu {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private final Activity activity;
	private final FrameLayout root;
	private final FrameLayout[] menus = new FrameLayout[2];
	private final FrameLayout content;
	private final boolean[] swipeDisabled = new boolean[2];
	private OnMenuListener menuListener;
	private float scaleValue = 0.5f;
	private boolean opened;

	private float downX;
	private float downY;
	/** The current gesture began on the shrunk content while open: it closes the menu. */
	private boolean closingGesture;

	public ResideMenu(Activity activity) {
		this.activity = activity;
		root = new FrameLayout(activity);
		for (int i = 0; i < menus.length; i++) {
			menus[i] = new FrameLayout(activity);
			menus[i].setId(View.generateViewId());
			menus[i].setVisibility(View.GONE);
			root.addView(menus[i], matchParent());
		}
		content = new FrameLayout(activity);
		root.addView(content, matchParent());
	}

	private static FrameLayout.LayoutParams matchParent() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void setBackground(int resId) {
		root.setBackgroundResource(resId);
	}

	/** Call after setContentView: the activity's views move into the menu's content holder. */
	public void attachToActivity(Activity activity) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			content.addView(child);
		}
		parent.addView(root, matchParent());
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	/** Size of the content, 0..1, while the menu is open. */
	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	/** Shows the fragment as the menu on that side (the activity must be a FragmentActivity). */
	public void addMenuItem(Fragment menu, int direction) {
		((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
				.add(menus[direction].getId(), menu).commit();
	}

	/** A swipe towards that side no longer opens its menu. */
	public void setSwipeDirectionDisable(int direction) {
		swipeDisabled[direction] = true;
	}

	/** Nothing is ever ignored by the swipe here, so there is nothing to clear. */
	public void clearIgnoredViewList() {
	}

	public boolean isOpened() {
		return opened;
	}

	public void openMenu(int direction) {
		menus[direction].setVisibility(View.VISIBLE);
		menus[1 - direction].setVisibility(View.GONE);
		content.setScaleX(scaleValue);
		content.setScaleY(scaleValue);
		content.setTranslationX((direction == DIRECTION_LEFT ? 0.6f : -0.6f) * content.getWidth());
		if (!opened) {
			opened = true;
			if (menuListener != null) {
				menuListener.openMenu();
			}
		}
	}

	public void closeMenu() {
		content.setScaleX(1f);
		content.setScaleY(1f);
		content.setTranslationX(0f);
		menus[DIRECTION_LEFT].setVisibility(View.GONE);
		menus[DIRECTION_RIGHT].setVisibility(View.GONE);
		if (opened) {
			opened = false;
			if (menuListener != null) {
				menuListener.closeMenu();
			}
		}
	}

	/**
	 * The activity hands every touch here. While open, a gesture on the content closes the menu;
	 * while closed, a long sideways swipe opens the menu of that side. Other touches go on to the
	 * window as Activity.dispatchTouchEvent would send them.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			closingGesture = opened && isOnContent(ev);
		}
		if (closingGesture) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				closingGesture = false;
				if (action == MotionEvent.ACTION_UP) {
					closeMenu();
				}
			}
			return true;
		}
		if (action == MotionEvent.ACTION_UP && !opened) {
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dx) > root.getWidth() / 4f && Math.abs(dx) > 2 * Math.abs(dy)) {
				int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
				if (!swipeDisabled[direction] && menus[direction].getChildCount() > 0) {
					openMenu(direction);
				}
			}
		}
		if (action == MotionEvent.ACTION_DOWN) {
			activity.onUserInteraction();
		}
		if (activity.getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return activity.onTouchEvent(ev);
	}

	private boolean isOnContent(MotionEvent ev) {
		Rect shown = new Rect();
		return content.getGlobalVisibleRect(shown) && shown.contains((int) ev.getX(), (int) ev.getY());
	}
}
