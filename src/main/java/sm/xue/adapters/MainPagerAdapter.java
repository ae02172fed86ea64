/*
 * Supplies one ActListFragment page per tag, titled with the tag's name, and caches each fragment
 * under the tag's id so getItem and scrollTop reach the same instance.
 */
package sm.xue.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import java.util.List;

import sm.xue.fragments.ActListFragment;
import sm.xue.model.TagModel;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<TagModel> tags;
    /**
     * Keyed by tag id rather than position, so a fragment follows its tag and is built only on
     * first request.
     */
    private SparseArray<ActListFragment> fragments = new SparseArray<>();

    public MainPagerAdapter(FragmentManager fm, List<TagModel> list) {
        super(fm);
        tags = list;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tags.get(position).name;
    }

    @Override
    public int getCount() {
        // A null tag list gives an empty pager.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    private ActListFragment getFragment(int position) {
        int id = getFragmentId(position);
        ActListFragment fragment;
        if (fragments.get(id) != null)
            fragment = fragments.get(id);
        else {
            // The new fragment receives both its page position and its tag id.
            fragment = ActListFragment.newInstance(position, id);
            fragments.put(id, fragment);
        }
        return fragment;
    }

    private int getFragmentId(int position) {
        return tags.get(position).id;
    }

    public void scrollTop(int position) {
        int id = getFragmentId(position);
        // The fragment exists here only after getItem has built it for this tag id.
        ActListFragment fragment = fragments.get(id);
        fragment.scrollTop();
    }
}
