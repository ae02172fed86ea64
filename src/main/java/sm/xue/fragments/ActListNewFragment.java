/*
 * A paged list of entries for one module id (tagId), showing cached data first and then fetching
 * pages from the server. On view creation it tries the JSON cached in LocalInfo, falling back to
 * IRecommendServlet.mains for page 1. Pull-to-refresh and load-more both go through that same
 * request, and the results land in the shared mainsListener/errorListener pair, which read the
 * shared pageIndex to decide how to treat the result. For the first tab (position 0) with no saved
 * city it also shows a city dialog, whose handler message later triggers a delayed
 * registration-money dialog.
 */
package sm.xue.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.MyApplication;
import com.teltetro.activities.BWebActivity;
import com.teltetro.activities.ConformActivity;
import com.teltetro.common.Common;
import com.teltetro.controls.dialogs.CityNewDialog;
import com.teltetro.controls.dialogs.RegistMoneyDialog;
import com.teltetro.uitls.SharedPreferencesUtil;
import com.tuesda.walker.circlerefresh.CircleRefreshLayout;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.activities.MainActivity;
import sm.xue.adapters.ActListNewAdapter;
import sm.xue.callback.RefreshCallback;
import sm.xue.model.LocalInfo;
import sm.xue.request.IRecommendServlet;
import sm.xue.result.MainsResult;
import sm.xue.util.L;
import sm.xue.util.SPUtil;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.activity.SpecialActivity;
import sm.xue.view.RefreshListView;

public class ActListNewFragment extends Fragment {

    private static final String TAG_ID = "tag_id";

    /** 模块的ID */
    private int tagId;
    private View view;
    private CircleRefreshLayout refreshLayout;
    private RefreshListView listview;
    private ProgressBar pbar;
    private SmoothProgressBar loadMorePB;
    private ActListNewAdapter actListAdapter;
    /**
     * Replaced by a fresh object on every server response, so it only ever holds the latest page
     * handed to the adapter.
     */
    MainsResult mainResult;
    TextView footerTV;
    /** 页码 */
    private int pageIndex = 1;
    CityNewDialog cityDialog;
    RegistMoneyDialog registMoneyDialog;
    /**
     * Tab position from the arguments; only position 0 offers the city dialog.
     */
    int position = 0;

    /**
     * Receives messages from the city dialog and assumes the host activity is MainActivity, since
     * it casts getActivity() directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Common.isRefresh = true;
                    ((MainActivity)getActivity()).onResume();
                    break;
            }

            // Runs for every message, not only what == 0, so any dialog message schedules the
            // registration-money dialog 3000 ms later.
            registMoneyHandler.sendEmptyMessageDelayed(0,3000);
        }
    };

    private Handler registMoneyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Invoked after the 3-second delay; showRegistMoney itself re-checks that the fragment
            // is still resumed.
            showRegistMoney();
        }
    };

    /**
     * Stores the id under TAG_ID and the position under "position"; onCreate reads them back with
     * the same keys.
     */
    public static ActListNewFragment newInstance(int position,int id) {
        ActListNewFragment fragment = new ActListNewFragment();
        Bundle args = new Bundle();
        args.putInt(TAG_ID, id);
        args.putInt("position",position);
        fragment.setArguments(args);
        return fragment;
    }

    public ActListNewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagId = getArguments().getInt("tag_id");
        // Falls back to -1 when "position" is absent, which keeps the city dialog from showing.
        position = getArguments().getInt("position",-1);
        mainResult = new MainsResult();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_act_list_new, container, false);
        // initView must run before initData, because initData uses pbar and actListAdapter, which
        // are created there.
        initView();
        initData();
        // The footer is attached here only when the cache already produced rows; otherwise
        // mainsListener adds it once a page arrives.
        if(mainResult != null && mainResult.tcrList != null && mainResult.tcrList.size() > 0){
            listview.addFooterView(footerTV);
        }
        showCityDialog();
        return view;
    }

    private void showCityDialog() {
        if(position == 0){
            String city = SharedPreferencesUtil.getStringSharedPreference(getActivity(),"city","");
            if(TextUtils.isEmpty(city)){
                cityDialog = new CityNewDialog();
                cityDialog.setCity("北京");
                cityDialog.setHandler(handler);
                cityDialog.show(getActivity().getFragmentManager(), "cityDialog");
            }
        }
    }

    private void showRegistMoney(){
        // Because of isResumed(), a delayed message that arrives after the fragment has left the
        // resumed state shows nothing.
        if (Utils.isFirst() && isResumed()) {
            registMoneyDialog = new RegistMoneyDialog();
            registMoneyDialog.show(getActivity().getFragmentManager(), "registMoneyDialog");
        }
    }

    private void initData() {
        try {
            // Loading always restarts from page 1, so the adapter is told to replace its data
            // rather than keep older rows.
            pageIndex = 1;
            pbar.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject(LocalInfo.getInstance().getCourseListInfo(tagId));
            if (!TextUtils.isEmpty(json.toString())) {
                pbar.setVisibility(View.GONE);
                mainResult.parse(json);
                // When the cache is used, no network request is made here; fresh data waits for a
                // pull-to-refresh.
                actListAdapter.setData(mainResult, pageIndex == 1);// 第一页则更新所有数据
            } else {
                IRecommendServlet.mains(pageIndex, Utils.getChannelNo(getActivity()), tagId, mainsListener, errorListener);
            }
        } catch (JSONException e) {
            // If the cached string is not valid JSON, page 1 is requested from the server and the
            // progress bar stays visible until a listener hides it.
            IRecommendServlet.mains(pageIndex, Utils.getChannelNo(getActivity()), tagId, mainsListener, errorListener);
        }
    }

    private void initView() {
        refreshLayout = (CircleRefreshLayout) view.findViewById(R.id.refresh_layout);
        listview = (RefreshListView) view.findViewById(R.id.recyclerview);
        pbar = (ProgressBar) view.findViewById(R.id.progressbar);
        loadMorePB = (SmoothProgressBar) view.findViewById(R.id.load_more_progressbar);
        setupRecyclerView();
        setupFooterView();
        // Both callbacks share pageIndex with the listeners. loadMore increments it before
        // requesting, and the listeners step it back on failure, so a failed page is retried next
        // time.
        listview.setRefreshLayout(refreshLayout, loadMorePB, new RefreshCallback() {
            @Override
            public void refresh() {
                pageIndex = 1;
                IRecommendServlet.mains(pageIndex, Utils.getChannelNo(getActivity()), tagId, mainsListener, errorListener);
            }

            @Override
            public void loadMore() {
                pageIndex++;
                IRecommendServlet.mains(pageIndex, Utils.getChannelNo(getActivity()), tagId, mainsListener, errorListener);
            }
        });
    }

    private void setupFooterView() {
        footerTV = new TextView(getActivity());
        footerTV.setWidth(-1);
        footerTV.setText("推荐不合心意？继续上拉发现更多");
        footerTV.setTextColor(getResources().getColor(R.color.text_gray));
        // Text size scales with screen width, e.g. a width of 1080 gives 1080 * 0.015 = 16.2, cast
        // to 16 and passed to setTextSize in sp.
        footerTV.setTextSize((int)(MyApplication.getScreenWidth()*0.015) );
        // Top and bottom padding are each 5% of screen height, e.g. 1920 gives 96 pixels.
        footerTV.setPadding(0, (int)(MyApplication.getScreenHeight()*0.05), 0, (int)(MyApplication.getScreenHeight()*0.05));
        footerTV.setGravity(Gravity.CENTER);
    }

    private void setupRecyclerView() {
        actListAdapter = new ActListNewAdapter(getActivity(), mainResult, tagId);
        listview.setAdapter(actListAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps a list position to an index within one of its lists; a negative
                // index means the row has no item to open.
                int index = actListAdapter.getIndex(position);
                if (index >= 0) {
                    int type = actListAdapter.getItemViewType(position);
                    // View type 0 rows index guanggaoList, and that entry's own type picks the
                    // destination; type 1 rows index tcrList and are only logged.
                    if (type == 0) {
                        Intent intent = new Intent();
                        L.e("type type type ----->" + actListAdapter.getResult().guanggaoList.get(index).type);
                        if (actListAdapter.getResult().guanggaoList.get(index).type == 0) {
                            // For type 0 the address must be a numeric course id, since
                            // Integer.parseInt throws on anything else.
                            ActDetailActivity.startActivityForResult(getActivity(), Integer.parseInt(actListAdapter.getResult().guanggaoList.get(index).address));
                        } else if (actListAdapter.getResult().guanggaoList.get(index).type == 1) {
                            intent.setClass(getActivity(), ConformActivity.class);
                            intent.putExtra("tagtype", actListAdapter.getResult().guanggaoList.get(index).tagtype);
                            intent.putExtra("tagname", actListAdapter.getResult().guanggaoList.get(index).tagname);
                            startActivity(intent);
                        } else if (actListAdapter.getResult().guanggaoList.get(index).type == 2) {
                            BWebActivity.startActivity(getActivity(), 0, actListAdapter.getResult().guanggaoList.get(index).address, actListAdapter.getResult().guanggaoList.get(index).title, actListAdapter.getResult().guanggaoList.get(index).des);
                        } else if (actListAdapter.getResult().guanggaoList.get(index).type == 3) {
                            // An entry type other than 0 to 3 opens nothing.
                            SpecialActivity.startActivity(getActivity(), actListAdapter.getResult().guanggaoList.get(index).address, actListAdapter.getResult().guanggaoList.get(index).title);
                        }

                    } else if (type == 1) {
                        L.e("ActListFragment : course info----->" + actListAdapter.getResult().tcrList.get(index).toString());
                    }
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        L.e("liuhao-----> onDestroyView");
        // Called after super.onDestroyView; listview still refers to the old view here because
        // fields outlive the view hierarchy.
        listview.cancel();
    }

    public void scrollTop() {
        L.e("Common.isRefresh 3 : " + Common.isRefresh + " | " + (listview != null));
        // Can be called from outside before onCreateView has set listview, hence the null check.
        if (listview != null) {
            listview.smoothScrollToPosition(0);
        }
    }

    /**
     * Only resets the page counter and scrolls; no request is issued here.
     */
    public void onRefresh() {
        pageIndex = 1;
        scrollTop();
    }

    /**
     * Affects only later requests and cache keys; already loaded data is not reloaded.
     */
    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    Response.Listener<JSONObject> mainsListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            L.e("mainsListener : " + response);
            mainResult = new MainsResult();
            mainResult.parse(response);
            if (mainResult.success) {

                // An empty page beyond the first means the end was reached: the footer is removed
                // and pageIndex is kept. An empty first page falls to the else branch and is still
                // cached.
                if (mainResult.tcrList.isEmpty() && pageIndex != 1) {
                    listview.removeFooterView(footerTV);
                    Utils.showToast("没有更多的活动了");
                } else {
                    if (pageIndex == 1)
                        LocalInfo.getInstance().setCourseListInfo(tagId, response.toString(), System.currentTimeMillis());
                    L.e("addfooter 1");
                    // Guards against attaching the footer twice when several pages load in a row.
                    if (listview.getFooterViewsCount() == 0) {
                        listview.addFooterView(footerTV);
                    }

                }

                // Page 1 replaces the adapter's data, while later pages pass false, as the
                // existing comment on the same call in initData notes.
                actListAdapter.setData(mainResult, pageIndex == 1);// 第一页则更新所有数据

            } else {
                // Undoes the increment from loadMore, e.g. a failed request for page 3 leaves
                // pageIndex at 2 so the next load-more asks for page 3 again.
                if (pageIndex > 1) pageIndex--;
                Utils.showToast(mainResult.description);
            }
            // Runs on success and on failure, so the progress bar and the refresh indicator always
            // stop after a response.
            pbar.setVisibility(View.GONE);
            listview.completeRefresh();
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            pbar.setVisibility(View.GONE);
            // Same rollback as an unsuccessful response: page 1 stays at 1, and any later page
            // drops back by one.
            if (pageIndex > 1) pageIndex--;
            Utils.showToast("服务器异常，请稍后再试");
            listview.completeRefresh();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("onActivityResult list : requestCode = " + requestCode + " | resultCode = " + resultCode);
        // Stores the returned course id and collect flag in preferences, with -1 when an extra is
        // missing, for setFavStatus to pick up on the next resume.
        if (requestCode == ActDetailActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {//收藏课程
            SPUtil.putInt("courseidTmp", data.getIntExtra("courseid", -1));
            SPUtil.putInt("iscollectTmp", data.getIntExtra("iscollect", -1));
        }
    }

    /**
     * Consumes the values saved by onActivityResult once: when a course id is present and the
     * adapter exists, both keys are reset to -1 so a later resume does not see them again.
     */
    private void setFavStatus() {
        int courseidTmp = SPUtil.getInt("courseidTmp", -1);
        int iscollectTmp = SPUtil.getInt("iscollectTmp", -1);
        L.e("onActivityResult : setFavStatus() actListAdapter==null = " + (actListAdapter == null) + " | " + (listview == null) + " | " + courseidTmp + " | " + iscollectTmp);
        if (courseidTmp > -1 && actListAdapter != null) {
            L.e("onActivityResult : setFavStatus()");
            SPUtil.putInt("courseidTmp", -1);
            SPUtil.putInt("iscollectTmp", -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume when returning from the started activity, so the
        // stored values are ready by the time this is called.
        setFavStatus();
    }

}
