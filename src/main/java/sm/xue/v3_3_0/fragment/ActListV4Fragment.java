/*
 * Shows one tag's list of ads and courses and keeps it in step with the server. On creation the
 * tag's cached first page is shown if it parses; otherwise page 1 is requested. Pull-to-refresh,
 * loadMore and the three sort methods all call IRecommendServlet.mains, and mainsListener applies
 * each reply, using pageIndex to choose between replacing and appending. Item clicks open a target
 * chosen by row type and ad type. Collect changes from the course detail page are kept under
 * SPUtil keys and applied to the matching course on each resume.
 */
package sm.xue.v3_3_0.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import sm.xue.v3_3_0.activity.ArticleInfoActivity;
import sm.xue.v3_3_0.activity.SpecialActivity;
import sm.xue.v3_3_0.bean.Course;
import sm.xue.view.RefreshListView;

public class ActListV4Fragment extends Fragment {

    private static final String TAG_ID = "tag_id";
    /**
     * Order keys sent as the orderBy request parameter; each sort method picks one of them.
     */
    public static final String ORDERBY_HOTSORT = "hotsort";
    public static final String ORDERBY_PRICE = "price";
    public static final String ORDERBY_SCOPE = "scope";
    /**
     * Tab position passed to newInstance; onCreate falls back to -1 if the key is missing.
     */
    int position = 0;

    private View view;

    private RefreshListView listview;
    private ActListNewAdapter actListAdapter;
    CityNewDialog cityDialog;
    RegistMoneyDialog registMoneyDialog;
    private ProgressBar pbar;
    /**
     * Latest parsed reply; each server reply replaces it with a new object, while item clicks and
     * collect updates read the adapter's result rather than this field.
     */
    MainsResult mainResult;
    private int tagId; // 标签Id
    private SmoothProgressBar loadMorePB;
    private CircleRefreshLayout refreshLayout;

    /**
     * Page last requested: at 1 a reply replaces the list, and higher values append. loadMore
     * raises it before asking, and a failed loadMore steps it back.
     */
    private int pageIndex = 1;//请求的页号
    private String orderBy = ORDERBY_HOTSORT;// 排序参数
    private int desc = 0;// 升序降序,1为降序

    ProgressDialog pglog;

    /**
     * Needs MainActivity as host. Every message, whatever its what value, schedules
     * showRegistMoney 3000 ms later; message 0 first sets Common.isRefresh and reruns the
     * activity's onResume.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Common.isRefresh = true;
                    ((MainActivity)getActivity()).onResume();
                    break;
                default:
                    break;
            }
            registMoneyHandler.sendEmptyMessageDelayed(0, 3000);
        }

    };

    /**
     * Calls showRegistMoney for any message; the handler above posts here after each message it
     * handles.
     */
    private Handler registMoneyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showRegistMoney();
        }
    };

    TextView footerTV;

    /**
     * Stores the tag id and position in arguments, so onCreate reads them back, also when the
     * system recreates the fragment.
     */
    public static ActListV4Fragment newInstance(int position, int id) {
        ActListV4Fragment fragment = new ActListV4Fragment();
        Bundle args = new Bundle();
        args.putInt(TAG_ID, id);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public ActListV4Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments were set by newInstance: getArguments() is used without a null
        // check, and a missing tag id reads as 0.
        tagId = getArguments().getInt(TAG_ID);
        position = getArguments().getInt("position", -1);
        mainResult = new MainsResult();
        pglog = new ProgressDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_act_list_new, container, false);
        // initView must run first, because initData uses pbar and the adapter that initView
        // creates.
        initView();
        initData();
        // The footer is added here only when the cached page holds courses; otherwise
        // mainsListener adds it after a successful reply that isn't an empty later page.
        if (mainResult != null && mainResult.tcrList != null && mainResult.tcrList.size() > 0) {
            listview.addFooterView(footerTV);
        }
        showCityDialog();
        return view;
    }

    // 排序方式--推荐
    public void sortRecommendRefresh() {
        // All three sorts pass desc 0, so only the order key differs between them.
        sortRefresh(ORDERBY_HOTSORT, 0);
    }

    // 排序方式--价格
    public void sortPriceRefresh() {
        sortRefresh(ORDERBY_PRICE, 0);
    }

    // 排序方式--距离
    public void sortScopeRefresh() {
        sortRefresh(ORDERBY_SCOPE, 0);
    }

    /**
     * Always requests page 1 with the new order, so the reply replaces the list. The order is
     * stored so later refresh and loadMore keep it.
     */
    private void sortRefresh(String orderBy, int desc) {

        Utils.showProgressDialog(pglog);

        this.orderBy = orderBy;
        this.desc = desc;
        pageIndex = 1;

        // Asks for page 1 directly; since pageIndex is now 1 too, mainsListener treats the reply
        // as a fresh first page, replaces the list and rewrites the cache.
        IRecommendServlet.mains(1, Utils.getChannelNo(getActivity()), tagId, orderBy, desc, mainsListener, errorListener);
    }

    private void showCityDialog() {
    }

    private void showRegistMoney() {
    }

    /**
     * Shows this tag's cached first page when the stored text parses as JSON. A JSONException from
     * the stored text falls back to a server request for page 1 and leaves the spinner showing
     * until a listener hides it.
     */
    private void initData() {
        try {
            pageIndex = 1;
            pbar.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject(LocalInfo.getInstance().getCourseListInfo(tagId));
            if (!TextUtils.isEmpty(json.toString())) {
                pbar.setVisibility(View.GONE);
                mainResult.parse(json);
                actListAdapter.setData(mainResult, pageIndex == 1 ? true : false);
            } else {
                IRecommendServlet.mains(pageIndex, Utils.getChannelNo(getActivity()), tagId, orderBy,
                        desc, mainsListener, errorListener);
            }
        } catch (JSONException e) {
            IRecommendServlet.mains(pageIndex, Utils.getChannelNo(getActivity()), tagId, orderBy,
                    desc, mainsListener, errorListener);
        }
    }

    private void initView() {
        refreshLayout = (CircleRefreshLayout) view.findViewById(R.id.refresh_layout);
        listview = (RefreshListView) view.findViewById(R.id.recyclerview);
        pbar = (ProgressBar) view.findViewById(R.id.progressbar);
        loadMorePB = (SmoothProgressBar) view.findViewById(R.id.load_more_progressbar);
        setupRecyclerView();
        setupFooterView();
        listview.setRefreshLayout(refreshLayout, loadMorePB, new RefreshCallback() {
            @Override
            public void refresh() {
                // Pull-to-refresh reloads page 1 with the current order and direction;
                // mainsListener then replaces the list and rewrites the cache.
                pageIndex = 1;
                IRecommendServlet.mains(pageIndex, Utils.getChannelNo(getActivity()), tagId, orderBy,
                        desc, mainsListener, errorListener);
            }

            @Override
            public void loadMore() {
                // Raised before sending. Example: with page 3 shown, this asks for page 4, and a
                // second pull while it loads asks for page 5.
                final int page = ++pageIndex;
                IRecommendServlet.mains(page, Utils.getChannelNo(getActivity()), tagId, orderBy,
                        desc, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A refresh or sort since this request started makes this page stale.
                                if (pageIndex >= page) {
                                    // mainsListener reads pageIndex, not page, to decide replace
                                    // or append, so an accepted page is always appended.
                                    mainsListener.onResponse(response);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Steps back only if no later load or refresh has moved pageIndex.
                                // Example: page 4 fails while pageIndex is still 4, so it returns
                                // to 3 and the next pull retries page 4.
                                if (pageIndex == page) {
                                    pageIndex--;
                                }
                                errorListener.onErrorResponse(error);
                            }
                        });
            }
        });
    }

    /**
     * 设置list底部的"推荐不合心意？继续上拉发现更多"
     */
    private void setupFooterView() {
        footerTV = new TextView(getActivity());
        footerTV.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        footerTV.setText("推荐不合心意？继续上拉发现更多");
        footerTV.setTextColor(getResources().getColor(R.color.text_gray));
        // Sizes scale with the screen. At 1080 px wide the text size is 16, which setTextSize
        // reads as sp. At 1920 px tall each vertical padding is 96 px.
        footerTV.setTextSize((int) (MyApplication.getScreenWidth() * 0.015));
        footerTV.setPadding(0, (int) (MyApplication.getScreenHeight() * 0.05), 0,
                (int) (MyApplication.getScreenHeight() * 0.05));
        footerTV.setGravity(Gravity.CENTER);
    }

    /**
     * 使用原生listview
     */
    private void setupRecyclerView() {
        actListAdapter = new ActListNewAdapter(getActivity(), mainResult, tagId);
        listview.setAdapter(actListAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getIndex maps the list row to an index into the ad list or the course list, as
                // chosen by the row's view type; rows that give a negative index are ignored.
                final int index = actListAdapter.getIndex(position);
                if (index >= 0) {
                    int type = actListAdapter.getItemViewType(position);
                    if (type == 0) { // 广告条目
                        Intent intent = new Intent();
                        L.e("type type type ----->" + actListAdapter.getResult().guanggaoList.get(index).type);
                        // The ad's type picks the target: 0 opens course detail with address as a
                        // numeric id, 1 a tag list by tagtype and tagname, 2 a web page, 3 a
                        // special page, and 4 or 5 an article. Other types do nothing.
                        if (actListAdapter.getResult().guanggaoList.get(index).type == 0) {
                            ActDetailActivity.startActivityForResult(getActivity(),
                                    Integer.parseInt(actListAdapter.getResult().guanggaoList.get(index).address));
                        } else if (actListAdapter.getResult().guanggaoList.get(index).type == 1) {
                            intent.setClass(getActivity(), ConformActivity.class);
                            intent.putExtra("tagtype", actListAdapter.getResult().guanggaoList.get(index).tagtype);
                            intent.putExtra("tagname", actListAdapter.getResult().guanggaoList.get(index).tagname);
                            startActivity(intent);
                        } else if (actListAdapter.getResult().guanggaoList.get(index).type == 2) {
                            BWebActivity.startActivity(getActivity(),
                                    0,
                                    actListAdapter.getResult().guanggaoList.get(index).address, actListAdapter.getResult().guanggaoList.get(index).title, actListAdapter.getResult().guanggaoList.get(index).des);
                        } else if (actListAdapter.getResult().guanggaoList.get(index).type == 3) {
                            SpecialActivity.startActivity(getActivity(),
                                    actListAdapter.getResult().guanggaoList.get(index).address,
                                    actListAdapter.getResult().guanggaoList.get(index).title);
                        } else if (actListAdapter.getResult().guanggaoList.get(index).type == 4 ||
                                actListAdapter.getResult().guanggaoList.get(index).type == 5) {
                            // For article ads, an exception from parsing the address is caught, so
                            // the click does nothing.
                            try {
                                ArticleInfoActivity.startActivity(getActivity(),
                                        Integer.parseInt(actListAdapter.getResult().guanggaoList.get(
                                                index).address));
                            } catch (Exception e) {

                            }
                        }
                    } else if(type == 1) { // 活动条目
                        // Opens course detail by course id; the collect state it returns reaches
                        // this list through setFavStatus on resume.
                        ActDetailActivity.startActivityForResult(getActivity(),
                                actListAdapter.getResult().tcrList.get(index).id);
                    }
                }
            }

        });
    }

    /**
     * Handles every list reply: first load, refresh, sort and accepted loadMore pages. An empty
     * later page drops the footer and shows a no-more toast. Otherwise page 1 is cached with the
     * current time and the footer is added once. A failed reply shows the server's description and
     * leaves the list unchanged.
     */
    Response.Listener<JSONObject> mainsListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            L.e("mainsListener : " + response);
            mainResult = new MainsResult();
            mainResult.parse(response);
            if (mainResult.success) {
                if (mainResult.tcrList.isEmpty() && pageIndex != 1) {
                    listview.removeFooterView(footerTV);
                    Utils.showToast("没有更多的活动了");
                } else {
                    if (pageIndex == 1) {
                        LocalInfo.getInstance().setCourseListInfo(tagId, response.toString(),
                                System.currentTimeMillis());
                    }
                    L.e("addfooter 1");
                    if (listview.getFooterViewsCount() == 0) {
                        listview.addFooterView(footerTV);
                    }
                }
                actListAdapter.setData(mainResult, pageIndex == 1 ? true : false);
            } else {
                Utils.showToast(((MainsResult) mainResult).description);
            }

            // These run after both success and failure, so the spinner, refresh state and dialog
            // are cleared whatever the outcome.
            pbar.setVisibility(View.GONE);
            listview.completeRefresh();
            Utils.dissmissProgressDialog(pglog);
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only clears the indicators and warns. It leaves pageIndex alone, and the loadMore
            // wrapper rolls it back itself.
            pbar.setVisibility(View.GONE);
            Utils.showToast("服务器异常，请稍后再试");
            listview.completeRefresh();
            Utils.dissmissProgressDialog(pglog);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        L.e("wanglinkun-----> onDestroyView");
        listview.cancel();
    }

    public void scrollTop() {
        L.e("Common.isRefresh 3 : " + Common.isRefresh + " | " + (listview != null));
        // listview is null until onCreateView has run, so the scroll is skipped before then.
        if (listview != null) {
            listview.smoothScrollToPosition(0);
        }
    }

    public void onRefresh() {
        // Sends no request. It only resets pageIndex, so the next loadMore asks for page 2, and
        // then scrolls to the top.
        pageIndex = 1;
        scrollTop();
    }

    public void setTagId(int tagId) {
        // Affects later requests and cache reads and writes only; rows already shown stay from the
        // old tag.
        this.tagId = tagId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("onActivityResult list : requestCode = " + requestCode + " | resultCode = " + resultCode);
        // Saves the returned course id and collect flag, or -1 when an extra is absent, under the
        // keys setFavStatus reads on resume.
        if (requestCode == ActDetailActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            SPUtil.putInt("courseidTmp", data.getIntExtra("courseid", -1));
            SPUtil.putInt("iscollectTmp", data.getIntExtra("iscollect", -1));
        }
    }

    /**
     * Runs on every resume. MainActivity stores the detail page's 1232 result under these keys;
     * the course, where this list holds it, takes the new collect state. The visible page clears
     * the keys.
     */
    private void setFavStatus () {
        int courseid = SPUtil.getInt("courseidTmp", -1);
        int iscollect = SPUtil.getInt("iscollectTmp", -1);
        L.e("onActivityResult : setFavStatus() actListAdapter==null = " + (actListAdapter == null)
                + " | " + (listview == null) + " | " +  courseid + " | " + iscollect );

        if (courseid > -1
                && actListAdapter != null) {
            L.e("onActivityResult : setFavStatus()");
            for (Course course : actListAdapter.getResult().tcrList) {
                // The count changes only when the flag differs, so a second resume before the keys
                // are cleared doesn't count twice. Example: count 10, stored 0, returned 1 gives
                // 11 and 1. Any returned value other than 1 subtracts one.
                if (course.id == courseid && course.isCollect != iscollect) {
                    course.collectCount += iscollect == 1 ? 1 : -1;
                    course.isCollect = iscollect;
                }
            }
            actListAdapter.notifyDataSetChanged();
            if (getUserVisibleHint()) {
                SPUtil.putInt("courseidTmp", -1);
                SPUtil.putInt("iscollectTmp", -1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies any collect change recorded while the detail page was open.
        setFavStatus();
    }

}
