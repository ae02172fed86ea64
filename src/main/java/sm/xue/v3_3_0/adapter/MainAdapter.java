package sm.xue.v3_3_0.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import sm.xue.v3_3_0.fragment.MainFindFragment;
import sm.xue.v3_3_0.fragment.MainMineFragment;
import sm.xue.v3_3_0.fragment.MainRecommendFragment;

/**
 * The three home tabs of MainView: recommend, find and mine, in the order of the bottom bar.
 * Each tab's fragment is made once; the FragmentManager keeps it after that.
 */
public class MainAdapter extends FragmentPagerAdapter {

	private static final int PAGE_RECOMMEND = 0;
	private static final int PAGE_FIND = 1;
	private static final int PAGE_MINE = 2;
	private static final int PAGE_COUNT = 3;

	public MainAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case PAGE_FIND:
			return new MainFindFragment();
		case PAGE_MINE:
			return new MainMineFragment();
		case PAGE_RECOMMEND:
		default:
			return new MainRecommendFragment();
		}
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
