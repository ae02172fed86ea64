/*
 * Pages ArticleListFragment instances in a ViewPager, one page per title in the result's
 * "|"-separated titles string. The page at selectIndex reuses the already loaded result with its
 * type; every other page starts without data and with the opposite type. Fragments created by
 * instantiateItem are kept by position, and getItem returns a kept fragment before it makes a new
 * one. setDate swaps in a new result and rebuilds the titles.
 */
package sm.xue.v3_3_0.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import sm.xue.v3_3_0.fragment.ArticleListFragment;
import sm.xue.v3_3_0.result.ArticleListResult;

public class ArticleListAdapter extends FragmentPagerAdapter {

	private int firstType = 0;
	private int activityId = 0;
	private String[] titles;
	/**
	 * Fragments by page position, filled in instantiateItem so getItem hands back the same
	 * fragment for a page.
	 */
	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	private ArticleListResult articleListResult;

	public ArticleListAdapter(FragmentManager fm,
			ArticleListResult articleListResult, int activityId) {
		super(fm);
		this.articleListResult = articleListResult;
		// Captured once here; setDate replaces the result but keeps this type.
		this.firstType = articleListResult.type;
		this.activityId = activityId;
		initTitles();
	}

	private void initTitles() {
		String ts = articleListResult.titles;
		titles = null;
		if (!TextUtils.isEmpty(ts)) {
			// Splits only when "|" occurs after index 0: "Video|Text" gives two pages, while
			// "|Text" stays one title; an empty or null string gives zero pages.
			if (ts.indexOf("|") > 0) {
				titles = ts.split("\\|");
			} else {
				titles = new String[1];
				titles[0] = ts;
			}
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles == null ? 0 : titles.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container,
				position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = fragments.get(position);
		if (fragment == null) {
			if (position == articleListResult.selectIndex) {
				fragment = ArticleListFragment.newInstance(articleListResult,
						firstType, activityId);
			} else {
				// Other pages toggle the type, 0 to 1 and 1 to 0; any other firstType leaves
				// tempType at 0.
				int tempType = 0;
				if (firstType == 0)
					tempType = 1;
				if (firstType == 1)
					tempType = 0;
				fragment = ArticleListFragment.newInstance(null, tempType,
						activityId);
			}
		}
		return fragment;
	}

	public void setDate(ArticleListResult articleListResult) {
		this.articleListResult = articleListResult;
		initTitles();
		notifyDataSetChanged();
	}

}
