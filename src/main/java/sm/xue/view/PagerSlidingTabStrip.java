/*
 * setViewPager attaches pageListener and calls notifyDataSetChanged, which rebuilds one TextView
 * tab per adapter page. pageListener keeps currentPosition and currentPositionOffset in step with
 * the pager. onDraw reads both to draw the indicator between the current tab and the next one.
 * updateTabStyles colours the current tab. A page selection also restyles the tabs and scrolls the
 * row to centre the new tab. The style setters store a field and reapply the styles. A change in
 * the adapter's pages shows only after notifyDataSetChanged is called again.
 */
package sm.xue.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row over a ViewPager: one tab per page with the adapter's page title; tapping a tab shows
 * its page, and an indicator under the current tab follows the pager. Up to four tabs share the
 * width; more tabs keep their own width and the row scrolls to the current one.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * With four or fewer tabs, each gets weight 1 over width 0, so they split the row equally.
	 * With five or more, they wrap their text and the row scrolls.
	 */
	private static final int EXPAND_MAX_TABS = 4;

	private final LinearLayout tabsContainer;
	private ViewPager pager;
	private int tabCount = 0;
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;

	private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorColor = 0xff00c8c8;
	private int underlineColor = 0x1a000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int tabPadding;
	private int textSize;
	private int textColor = 0xff333333;
	/**
	 * Nullable so that "no colour" can be told apart from any int colour. updateTabStyles uses the
	 * colour before tabBackgroundRes, and setTabBackground clears whichever one it does not set.
	 */
	private Integer tabBackgroundColor = null;
	private int tabBackgroundRes = 0;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Dragging only moves the indicator. Tab text colours change in onPageSelected.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			scrollToTab(position);
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (2 * density);
		underlineHeight = (int) (1 * density);
		tabPadding = (int) (16 * density);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
		// Stretches tabsContainer to at least the strip's width, so the weighted tabs fill the row
		// when their text is narrower.
		setFillViewport(true);
		// A HorizontalScrollView is a ViewGroup and skips onDraw by default; this turns onDraw
		// back on for the underline and indicator.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setMinimumHeight((int) (44 * density));
	}

	public void setViewPager(ViewPager pager) {
		// Detaches from the previous pager so its pages no longer move this strip's indicator.
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		if (pager != null) {
			pager.addOnPageChangeListener(pageListener);
			currentPosition = pager.getCurrentItem();
		}
		currentPositionOffset = 0f;
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tabs from the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager == null ? null : pager.getAdapter();
		tabCount = adapter == null ? 0 : adapter.getCount();
		boolean expand = tabCount <= EXPAND_MAX_TABS;
		for (int i = 0; i < tabCount; i++) {
			final int position = i;
			// Only reached when tabCount is above 0, and that needs a non-null adapter.
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pager != null) {
						pager.setCurrentItem(position);
					}
				}
			});
			LinearLayout.LayoutParams params = expand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tabsContainer.addView(tab, params);
		}
		// A new adapter with fewer pages could leave the old position past the end. For example,
		// position 5 with 3 tabs falls back to 0.
		if (currentPosition >= tabCount) {
			currentPosition = 0;
		}
		updateTabStyles();
		// Deferred to a later main-thread message: scrollToTab reads the tab's left and width,
		// which the newly added tabs only get from layout.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToTab(currentPosition);
			}
		});
	}

	public int getTabCount() {
		return tabCount;
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// textSize already holds pixels, converted from 14sp in the constructor or passed in
			// as px.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == currentPosition ? indicatorColor : textColor);
			// When neither a colour nor a resource is set, each tab keeps its default background.
			if (tabBackgroundColor != null) {
				tab.setBackgroundColor(tabBackgroundColor);
			} else if (tabBackgroundRes != 0) {
				tab.setBackgroundResource(tabBackgroundRes);
			}
		}
	}

	private void scrollToTab(int position) {
		if (position < 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		View tab = tabsContainer.getChildAt(position);
		// Centres the tab: strip width 360, tab left 500 and tab width 100 give 500 - 130 = 370.
		// The first tabs, whose centred offset would be negative, scroll to 0.
		smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0 || tabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();
		if (underlineHeight > 0) {
			rectPaint.setColor(underlineColor);
			canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		}
		// Math.min keeps the index inside the tabs actually present.
		View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// Slide the indicator towards the next tab while the pager is dragged.
		if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend of both edges. For example, offset 0.25, current left 0 and next left
			// 120 give 0.25*120 + 0.75*0 = 30.
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
	}

	/** Height (px) of the thin line along the whole bottom; 0 hides it. */
	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	/** Text colour of the tabs other than the current one (the current one takes the indicator colour). */
	public void setTextColor(int color) {
		this.textColor = color;
		updateTabStyles();
	}

	public void setTextColorResource(int colorRes) {
		setTextColor(getResources().getColor(colorRes));
	}

	/** Tab text size in px. */
	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		updateTabStyles();
	}

	/**
	 * Background of every tab: a drawable resource id, or else a colour value (callers pass a
	 * resolved colour such as white).
	 */
	public void setTabBackground(int resOrColor) {
		if (isResourceId(resOrColor)) {
			tabBackgroundRes = resOrColor;
			tabBackgroundColor = null;
		} else {
			tabBackgroundColor = resOrColor;
			tabBackgroundRes = 0;
		}
		updateTabStyles();
	}

	private boolean isResourceId(int value) {
		// The top byte of a resource id is its package id, 0x01 for the framework through 0x7f for
		// the app. Opaque colours such as white (0xffffffff, top byte 0xff) are taken as colours
		// without any lookup.
		if ((value >>> 24) < 0x01 || (value >>> 24) > 0x7f) {
			return false;
		}
		try {
			// getResourceName throws NotFoundException for an id that names no resource. A colour
			// whose top byte falls in 0x01..0x7f therefore ends up treated as a colour.
			getResources().getResourceName(value);
			return true;
		} catch (android.content.res.Resources.NotFoundException e) {
			return false;
		}
	}
}
