/*
 * Supplies one ActListV4Fragment page per TagModel, titled with the tag's name, and keeps the
 * fragments in a SparseArray keyed by tag id. instantiateItem records each page it hands out, so
 * scrollTop and onRefresh can reach the live fragments by tag id. setList swaps the tag list and
 * tells the pager to update.
 */
package sm.xue.v3_3_0.adapter;

import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.teltetro.common.Common;

import java.util.List;

import sm.xue.model.TagModel;
import sm.xue.util.L;
import sm.xue.v3_3_0.fragment.ActListV4Fragment;

public class MainFindAdapter extends FragmentPagerAdapter {

	/**
	 * Keyed by tag id rather than position, so every lookup goes through getFragmentId for the
	 * current tags list.
	 */
	private SparseArray<ActListV4Fragment> fragments = new SparseArray<>();
	private List<TagModel> tags;

	public MainFindAdapter(FragmentManager fm, List<TagModel> tags) {
		super(fm);
		this.tags = tags;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tags.get(position).name;
	}

	@Override
	public int getCount() {
		return (tags == null ? 0 : tags.size());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super.instantiateItem returns a fragment the FragmentManager already holds, or else
		// calls getItem. Either way the tag id is set again and the cache entry is refreshed.
		ActListV4Fragment fragment = (ActListV4Fragment) super.instantiateItem(container, position);
		int id = getFragmentId(position);
		fragment.setTagId(id);
		fragments.put(id, fragment);
		return fragment;
	}

	@Override
	public ActListV4Fragment getItem(int position) {
		return getFragment(position);
	}

	private ActListV4Fragment getFragment(int position) {
		ActListV4Fragment fragment;
		int id = getFragmentId(position);
		if (fragments.get(id) != null) {
			fragment = fragments.get(id);
		} else {
			// On a cache miss a new fragment is built from both the position and the tag id.
			fragment = ActListV4Fragment.newInstance(position, id);
		}
		return fragment;
	}

	private int getFragmentId(int position) {
		return tags.get(position).id;
	}

	public void scrollTop(int position) {
		int id = getFragmentId(position);
		ActListV4Fragment fragment = fragments.get(id);
		L.e("scrollTop 1 : " + (fragment != null) + " | " + id);
		if (fragment != null) {
			fragment.scrollTop();
		}
	}

	public void onRefresh(List<TagModel> tags) {
		// Asks every cached fragment to reload, not just the page on screen.
		for (int i = 0; i < fragments.size(); i++) {
			int id = fragments.keyAt(i);
			L.e("Common.isRefresh 2 : " + Common.isRefresh + " | " + (fragments.get(id) != null) + " | " + id);
			if (fragments.get(id) != null) {
				fragments.get(id).onRefresh();
			}
		}
	}

	public void setList(List<TagModel> list) {
		tags = list;
		notifyDataSetChanged();
	}
}
