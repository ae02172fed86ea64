/*
 * Shows a paged, pull-to-refresh list of courses fetched as JSON from a remote service, either as
 * a main feed or filtered by one tag, with a header row for the tag that lets a logged-in user
 * follow or unfollow it. setFilter or a pull gesture sets pageIndex and calls sendRequest, which
 * cancels any pending request and queues a new one with this fragment as both listeners.
 * onResponse then rebuilds or extends dataList and notifies the adapter, while onErrorResponse
 * rolls pageIndex back. MyAdapter renders dataList by each row's itemType, and its follow buttons
 * flip the row's iscollect flag at once and flip it back if the follow call fails. setFilter,
 * sendRequest and both response callbacks use views found in onCreateView, so they must run only
 * after the view exists.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.CourseDetailActivity;
import com.teltetro.activities.LoginActivity;
import com.teltetro.common.BNetworkWrapper;
import com.teltetro.common.BUser;
import com.teltetro.common.IAsyncDataCallback;
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.BTabFragment;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

/**
 * Acts as its own item-click, button-click, refresh and Volley listener, so every callback runs on
 * this one instance and shares its fields, chiefly dataList, pageIndex, type and id.
 */
public class FragmentCourseList extends BTabFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Set in onAttach only when the activity implements IFragmentHost and cleared in onDetach;
     * while it is null, clicks on the title menus do nothing.
     */
    IFragmentHost       fragmentHost;
    PullToRefreshListView listView;
    MyAdapter           adapter;
    public static final int ACTIVITY_RESULT_SEARCH = 100;
    /**
     * Pixel height for one row, computed in onCreateView and used as the minimum height of header
     * rows and the height of course background images.
     */
    int                 itemHeight;
    /**
     * Rows in display order: for a tag list, the header object built in onResponse at index 0 on
     * page 1, then course objects; each carries an itemType key that MyAdapter reads.
     */
    List<JSONObject>    dataList;
    /**
     * One-based page of the latest request: reset to 1 by setFilter and pull-down, raised by
     * pull-up, and lowered again by onErrorResponse.
     */
    int                 pageIndex = 1;

    /**
     * onPageStart here and onPageEnd in onPause are paired under the same page label, so the
     * analytics library times each visible period of this list.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("列表页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("列表页");
    }

    @Override
    public void onAttach(Activity activity) {
        // The host is kept only if it implements IFragmentHost; otherwise the mismatch is logged
        // and the field stays null.
        super.onAttach(activity);
        BLog.d(TAG, "onAttach");
        if (activity instanceof IFragmentHost) {
            fragmentHost = (IFragmentHost) activity;
        } else {
            BLog.e(TAG, "fragment host is not IFragmentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BLog.d(TAG, "onCreate");
        // The adapter and list are created before any view exists, so setFilter can clear the list
        // at any time, and the adapter's non-null state marks that onCreate has run.
        adapter = new MyAdapter();
        dataList = new ArrayList<JSONObject>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BLog.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_course_list, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.fragment_course_list);
        txtTitle = (TextView) view.findViewById(R.id.fragment_course_list_title_txt);
        dividerView = view.findViewById(R.id.fragment_course_list_divider);
        progressBar = view.findViewById(R.id.fragment_course_loading);
        view.findViewById(R.id.fragment_course_list_left_menu).setOnClickListener(this);
        view.findViewById(R.id.fragment_course_list_right_menu).setOnClickListener(this);
        // Refresh callbacks and item clicks both route back to this fragment.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Starts with both pull directions; onResponse narrows this to pull-down only once a page
        // comes back short.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Each list item takes a third of the space below the status bar and title
        Activity activity = getActivity();
        int[] screenSize = BUtilities.getScreenSize(activity);
        view.findViewById(R.id.fragment_course_list_title);
        int titleHeight = activity.getResources().getDimensionPixelSize(R.dimen.title_height);
        // With a 1920 px screen, a 72 px status bar and a 144 px title, each row gets (1920 - 72 -
        // 144) / 3 = 568 px.
        itemHeight = (screenSize[1] - BUtilities.getStatusBarHeight(activity) - titleHeight) / 3;
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BLog.d(TAG, "onDetach");
        // Dropping the host here keeps onClick from messaging a detached activity.
        fragmentHost = null;
    }

    /**
     * Tag id for the current filter; it is sent as tagid in tag searches and is parsed as a
     * decimal int for follow calls, so it must hold digits when a follow button is pressed.
     */
    String id;
    TextView txtTitle;
    /**
     * 2 selects the main feed; any other value selects a tag search and is also sent as tagtype.
     */
    int                 type;

    /**
     * Switches the list to a new filter: cancels an in-flight request so its late reply cannot
     * fill the new list, shows the divider only for the main feed, clears the title and rows, and
     * starts again at page 1. dividerView and txtTitle must already be set, so this needs
     * onCreateView to have run.
     */
    public void setFilter(int type, String id) {
        BLog.d(TAG, "setFilter");
        if (currentRequest != null && !currentRequest.isCanceled()) {
            currentRequest.cancel();
        }
        dividerView.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        pageIndex = 1;
        this.type = type;
        this.txtTitle.setText("");
        this.id = id;
        dataList.clear();
        // The adapter is null only before onCreate, in which case the filter is stored but no
        // request is sent yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            sendRequest();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's reported position is shifted down by one before indexing dataList, so the
        // first list row is not treated as a data row.
        JSONObject item = dataList.get(position - 1);
        int type = item.optInt("itemType");
        // optInt yields 0 when courseid is missing or not numeric, and that 0 is passed on as is.
        int courseid = item.optInt("courseid");
        // Only course items open a detail page
        if (type == 2) {
            Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
            intent.putExtra("courseid", courseid);
            this.startActivity(intent);
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down always reloads the first page; onResponse then replaces dataList instead of
        // appending.
        pageIndex = 1;
        sendRequest();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up requests the next page; if it fails, onErrorResponse undoes this step so the
        // same page is asked for again.
        pageIndex++;
        sendRequest();
    }

    @Override
    public void onClick(View v) {
        // Menu clicks become host messages with fixed codes, one per side; nothing is sent while
        // detached.
        if (fragmentHost != null) {
            final int id = v.getId();
            if (id == R.id.fragment_course_list_left_menu) {
                fragmentHost.onFragmentMessage(31, null);
            } else if (id == R.id.fragment_course_list_right_menu) {
                fragmentHost.onFragmentMessage(32, null);

            }
        }
    }

    /**
     * Handles a page reply: on a "success" code it sets the title, clears dataList for page 1,
     * adds a header row for tag lists on page 1, appends each course and picks the pull mode; any
     * other code shows the server's description, and a null reply shows the network error text.
     */
    @Override
    public void onResponse(JSONObject response) {
        progressBar.setVisibility(View.GONE);
        // The spinner is hidden, the refresh label stamped and the pull animation ended before the
        // reply is inspected, so every outcome leaves the list idle.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(BUtilities.dateShortString(System.currentTimeMillis()));
        listView.onRefreshComplete();
        if (response != null) {
            if ("success".equals(response.optString("code"))) {
                txtTitle.setText(response.optString("tagname"));
                // Clearing only for page 1 makes a reload replace rows while later pages append to
                // them.
                if (this.pageIndex == 1) {
                    dataList.clear();
                }
                JSONArray courceArray = response.optJSONArray("tcrarr");
                int length = (courceArray == null) ? 0 : courceArray.length();
                // The header row exists only on page 1 of a tag list. The threshold for allowing
                // pull-up is 8 courses in that case and 9 otherwise; for example, a tag list's
                // first page with 7 courses turns pull-up off, while a main-feed page with 9
                // courses keeps both directions.
                if (type != 2 && pageIndex == 1) {
                    try {
                        JSONObject item = new JSONObject();
                        item.put("tagid", response.optString("tagid"));
                        int tagtype = response.optInt("tagtype");
                        item.put("tagtype", tagtype);
                        item.put("taghead", response.optString("taghead"));
                        item.put("iscollect", response.optString("iscollect"));
                        // The header's itemType is copied from tagtype, so the adapter draws it
                        // with the subject or teacher layout according to the server's tag type.
                        item.put("itemType", tagtype);
                        dataList.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (length < 8) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    if (length < 9) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }

                // A null or missing tcrarr gives length 0, so no course rows are added.
                for (int i = 0; i < length; i++) {
                    JSONObject item = courceArray.optJSONObject(i);

                    try {
                        // Every course row is marked with itemType 2 so the adapter draws it with
                        // the course layout and onItemClick opens its detail page.
                        item.put("itemType", 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dataList.add(item);
                }
                // One notify after the header and all courses are added redraws the list once per
                // reply.
                adapter.notifyDataSetChanged();

            } else {
                BToast.toast("" + response.optString("description"));
            }
        } else {
            BToast.toast(R.string.error_network);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(BUtilities.dateShortString(System.currentTimeMillis()));
        listView.onRefreshComplete();
        // Undoes the pull-up increment so a retry asks for the same page; for example, a failed
        // page 3 drops pageIndex back to 2 and the next pull-up requests 3 again. Page 1 is never
        // lowered.
        if (pageIndex > 1) {
            pageIndex--;
        }
        // In Volley a non-null networkResponse means the server answered with an error status,
        // while null means no answer arrived, such as on a timeout or a lost connection.
        if (error.networkResponse != null) {
            BToast.toast(R.string.error_server);
        } else {
            BToast.toast(R.string.error_network);
        }
    }
    /**
     * The latest queued page request, kept so the next sendRequest or setFilter can cancel it
     * before its reply lands.
     */
    TelteTroJSONRequest currentRequest;
    View dividerView;
    /**
     * Shown by sendRequest and hidden by both response callbacks.
     */
    View progressBar;

    /**
     * Builds and queues the page request: the POST-style params hold a method name and a
     * servicestr JSON string with the device location when known, the page index, and, for tag
     * searches, the tag id and type. Replies arrive in onResponse or onErrorResponse.
     */
    private void sendRequest() {
        progressBar.setVisibility(View.VISIBLE);
        // Cancelling the earlier request keeps an older page's reply from mixing into dataList
        // after the filter or page changes.
        if (currentRequest != null && !currentRequest.isCanceled()) {
            currentRequest.cancel();
        }
        final RequestQueue requestQueue = TelteTroRequestManager.getInstance().getRequestQueue();
        currentRequest = new TelteTroJSONRequest(1, "http://www.course-service.example/IRecommendServlet", this,
                this);
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        final JSONObject serviceStr = new JSONObject();
        try {
            BaiduMapPlug baiduMap = (BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class
                    .getSimpleName());
            BDLocation location = baiduMap.getLocation();
            // Location is optional; without a fix the nowx and nowy keys are left out, and
            // latitude goes in nowx and longitude in nowy, both as strings.
            if (location != null) {
                serviceStr.put("nowx", String.valueOf(location.getLatitude()));
                serviceStr.put("nowy", String.valueOf(location.getLongitude()));
            }
            serviceStr.put("pageindex", pageIndex);

            // Type 2 asks for the main feed with no tag fields; every other type runs a tag search
            // carrying tagid and tagtype.
            if (type == 2) {
                paramMap.put("method", "main");
            } else if (type == 1) {
                paramMap.put("method", "seachbytag");
                serviceStr.put("tagid", id);
                serviceStr.put("tagtype", type);
            } else {
                paramMap.put("method", "seachbytag");
                serviceStr.put("tagid", id);
                serviceStr.put("tagtype", type);
            }
        } catch (JSONException e) {
            // A JSONException only leaves out the fields not yet added; the request is still sent
            // with what servicestr holds.
            e.printStackTrace();
        }

        // The whole service payload travels as one string parameter next to the method name.
        paramMap.put("servicestr", serviceStr.toString());
        currentRequest.setParams(paramMap);
        requestQueue.add(currentRequest);

    }

    /**
     * Draws dataList rows in three layouts chosen by itemType and handles the follow buttons on
     * the two header layouts.
     */
    class MyAdapter extends BaseAdapter implements View.OnClickListener {

        // Item types: 0 subject header, 1 teacher header, 2 course

        @Override
        public int getCount() {
            // A null list counts as empty so the list view can ask before onCreate fills it.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three layouts, so every itemType must lie in 0 to 2 to be a valid view type index.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Rows without itemType default to 2 and are drawn as courses.
            return dataList.get(position).optInt("itemType", 2);
        }

        /**
         * Follow toggle for a header row: when logged in it flips iscollect on the row object at
         * once, redraws, and sends the follow call, flipping the flag back if the call fails or
         * the server reports a non-success code. When logged out it opens the login screen instead
         * and changes nothing.
         */
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.item_course_teacher_follow_btn || viewId == R.id.item_course_subject_follow_btn) {
                // The tag is the row's JSONObject, reset by getView on each bind, so the toggle
                // edits the row currently shown.
                final JSONObject item = (JSONObject) v.getTag();
                if (BUser.isLogined()) {
                    // Toggle the follow state right away; it is reverted if the request fails
                    try {
                        int iscollect = item.optInt("iscollect");
                        // optInt parses the stored value whether it is the string set in
                        // onResponse or the int set here, so "0" and 0 both count as not followed.
                        if (iscollect == 0) {
                            item.put("iscollect", 1);
                        } else {
                            item.put("iscollect", 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    IAsyncDataCallback<JSONObject> callback = new IAsyncDataCallback<JSONObject>() {

                        @Override
                        public void callback(int errorcode, JSONObject jsonData) {
                            // A non-zero errorcode means the call itself failed, so the optimistic
                            // flip is undone by flipping again and the list is redrawn.
                            if (errorcode != 0) {
                                // 失败
                                BToast.toast("关注失败");
                                try {
                                    int iscollect = item.optInt("iscollect");
                                    if (iscollect == 0) {
                                        item.put("iscollect", 1);
                                    } else {
                                        item.put("iscollect", 0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // On a success code the local flag keeps its optimistic value and
                                // only a message is shown, chosen by the server's isCollect field;
                                // a null reply or a null code leaves the flag as it is.
                                if (jsonData != null) {
                                    String code = jsonData.optString("code");
                                    if (code != null) {
                                        if (code.equals("success")) {
                                            int isCollect = jsonData.optInt("isCollect");
                                            if (isCollect == 1) {
                                                BToast.toast("关注成功");
                                            } else {
                                                BToast.toast("取消关注");
                                            }
                                        } else {
                                            BToast.toast(jsonData.optString("description"));
                                            try {
                                                // A non-success code also undoes the optimistic
                                                // flip, here in one step: 0 becomes 1 and anything
                                                // else becomes 0.
                                                item.put("iscollect", item.optInt("iscollect") == 0 ? 1 : 0);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    };
                    // The id sent is the fragment's current tag id, not a value from the row; the
                    // second argument is 1 for the teacher header and 0 for the subject header.
                    if (viewId == R.id.item_course_teacher_follow_btn) {
                        BNetworkWrapper.fav(Integer.parseInt(FragmentCourseList.this.id), 1, callback);
                    } else if (viewId == R.id.item_course_subject_follow_btn) {
                        BNetworkWrapper.fav(Integer.parseInt(FragmentCourseList.this.id), 0, callback);
                    }
                } else {
                    // The row's tagid is handed to the login screen together with a fixed code
                    // under the extra names as written.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("to_nxet_code", 100);
                    intent.putExtra("id", item.optInt("tagid"));
                    startActivity(intent);
                }
            }
        }

        /**
         * Binds a row by view type: 0 is the subject header, 1 the teacher header with a portrait,
         * and anything else a course card. Because getItemViewType separates layouts, a recycled
         * convertView always matches the type being bound.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject item = dataList.get(position);
            int type = getItemViewType(position);

            if (type == 0) {
                // Click listeners are set only when a view is first inflated, since a recycled
                // view keeps them; the row is found later through the button's tag.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_course_subject, parent,
                            false);
                    convertView.setMinimumHeight(itemHeight);
                    convertView.findViewById(R.id.item_course_subject_follow_btn).setOnClickListener(this);
                }
                View btnFollow = convertView.findViewById(R.id.item_course_subject_follow_btn);
                TextView txtTag = (TextView) convertView.findViewById(R.id.item_course_subject_tag_name);
                ImageView imgFollow = (ImageView) convertView.findViewById(R.id.item_course_subject_follow_img);
                TextView txtFollow = (TextView) convertView.findViewById(R.id.item_course_subject_follow_txt);
                // The tag is reset on every bind so a recycled button acts on the row now
                // displayed.
                btnFollow.setTag(item);
                // optInt turns a missing, empty or non-numeric tagid into 0, so such headers show
                // no follow button.
                if (item.optInt("tagid") < 1) {
                    btnFollow.setVisibility(View.GONE);
                } else {
                    btnFollow.setVisibility(View.VISIBLE);
                    // iscollect 0 draws the outlined "follow" style; any other value draws the
                    // filled "unfollow" style.
                    if (item.optInt("iscollect") == 0) {
                        btnFollow.setBackgroundResource(R.drawable.img_bt_bg_green_frame);
                        imgFollow.setImageResource(R.drawable.heart_full);
                        txtFollow.setText("关注");
                        txtFollow.setTextColor(getResources().getColor(R.color.green_text));
                    } else {
                        btnFollow.setBackgroundResource(R.drawable.img_bt_bg_green);
                        imgFollow.setImageResource(R.drawable.heart_empty);
                        txtFollow.setText("取消关注");
                        txtFollow.setTextColor(getResources().getColor(R.color.white));
                    }
                }
                // Missing taghead falls back to a fixed label; the fallback and two other fixed
                // labels are shown as is, and every other name gets a "#" prefix, so "java"
                // becomes "#java".
                String tagName = item.optString("taghead", "分类空");
                if (!tagName.equals("全部") && !tagName.equals("热门") && !tagName.equals("分类空")) {
                    tagName = "#" + tagName;
                }
                txtTag.setText(tagName);
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_course_teacher, parent,
                            false);
                    convertView.setMinimumHeight(itemHeight);
                    convertView.findViewById(R.id.item_course_teacher_follow_btn).setOnClickListener(this);
                }
                final ImageView imgPortrait = (ImageView) convertView.findViewById(R.id.item_course_teacher_portrait);
                ImageView imgFollow = (ImageView) convertView.findViewById(R.id.item_course_teacher_follow_img);
                TextView txtFollow = (TextView) convertView.findViewById(R.id.item_course_teacher_follow_txt);
                convertView.findViewById(R.id.item_course_teacher_follow_btn).setTag(item);
                // The teacher header follows the same visibility and style rules as the subject
                // header.
                if (item.optInt("tagid") < 1) {
                    convertView.findViewById(R.id.item_course_teacher_follow_btn).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.item_course_teacher_follow_btn).setVisibility(View.VISIBLE);
                    if (item.optInt("iscollect") == 0) {
                        txtFollow.setText("关注");
                        imgFollow.setImageResource(R.drawable.heart_full);
                        txtFollow.setTextColor(getResources().getColor(R.color.green_text));
                        convertView.findViewById(R.id.item_course_teacher_follow_btn)
                                .setBackgroundResource(R.drawable.img_bt_bg_green_frame);
                    } else {
                        txtFollow.setText("取消关注");
                        imgFollow.setImageResource(R.drawable.heart_empty);
                        convertView.findViewById(R.id.item_course_teacher_follow_btn).setBackgroundResource(
                                R.drawable.img_bt_bg_green);
                        txtFollow.setTextColor(getResources().getColor(R.color.white));
                    }
                }

                // The portrait URL is the image host plus taghead; an error or an empty bitmap
                // shows the app icon instead. This load is not cancelled when the view is
                // recycled.
                ImageLoader imageLoader = TelteTroRequestManager.getInstance().getImageLoader();
                imageLoader.get("http://img.course-service.example/" + item.optString("taghead"),
                        new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        imgPortrait.setImageResource(R.drawable.icon);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                        if (container.getBitmap() != null) {
                            imgPortrait.setImageBitmap(container.getBitmap());
                            if (isImmediate) {
                                BLog.d(TAG, "From L1:" + container.getRequestUrl());
                            }
                        } else {
                            imgPortrait.setImageResource(R.drawable.icon);
                        }
                    }
                });

            } else {
                // Course cards keep their child views in a CourseHolder stored as the view's tag,
                // so recycled cards skip repeated lookups.
                final CourseHolder holder;
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_course, parent, false);
                    holder = new CourseHolder();
                    holder.imgBg = (NetworkImageView) convertView.findViewById(R.id.item_course_bg);
                    holder.imgBg.setErrorImageResId(R.drawable.bg);
                    holder.imgBg.setDefaultImageResId(R.drawable.bg);
                    // The background image is sized to exactly one row height, which makes a
                    // course card fill a third of the list area.
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                    holder.imgBg.setLayoutParams(param);
                    holder.imgPortrait = (ImageView) convertView.findViewById(R.id.item_course_teacher_portrait);
                    holder.txtDate = (TextView) convertView.findViewById(R.id.item_course_date_lable);
                    holder.txtAttenders = (TextView) convertView.findViewById(R.id.item_course_attenders_lable);
                    holder.txtLocation = (TextView) convertView.findViewById(R.id.item_course_location_lable);
                    holder.txtTags = (TextView) convertView.findViewById(R.id.item_course_tag_lable);
                    holder.txtTitle = (TextView) convertView.findViewById(R.id.item_course_title);
                    holder.txtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    convertView.setTag(holder);
                } else {
                    holder = (CourseHolder) convertView.getTag();
                }

                final CourseHolder finalHolder = holder;
                holder.txtDate.setText(item.optString("startdate"));
                holder.txtAttenders.setText(item.optString("applaystatus"));
                holder.txtLocation.setText(item.optString("place"));
                holder.txtTitle.setText(item.optString("title"));
                JSONArray tagarray = item.optJSONArray("tagarray");
                // Tags are joined with single spaces, so ["art", "music"] becomes "art music";
                // with no tags the label is hidden.
                if (tagarray != null && tagarray.length() > 0) {
                    holder.txtTags.setVisibility(View.VISIBLE);
                    int lenght = tagarray.length();
                    StringBuilder builder = new StringBuilder(tagarray.optString(0));
                    for (int i = 1; i < lenght; i++) {
                        builder.append(" ").append(tagarray.optString(i));
                    }
                    holder.txtTags.setText(builder.toString());
                } else {
                    holder.txtTags.setVisibility(View.GONE);
                }
                ImageLoader imageLoader = TelteTroRequestManager.getInstance().getImageLoader();
                String bgURL = item.optString("headphoto");
                // An empty headphoto shows the default background instead of asking
                // NetworkImageView to load a bare host URL.
                if (TextUtils.isEmpty(bgURL)) {
                    holder.imgBg.setImageResource(R.drawable.bg);
                } else {
                    holder.imgBg.setImageUrl("http://img.course-service.example/" + bgURL, imageLoader);
                }
                String protraitURL = item.optString("teacherphoto");
                // Cancel a portrait request still pending for a recycled view
                if (finalHolder.imgPortrait.getTag() != null) {
                    ((ImageLoader.ImageContainer) finalHolder.imgPortrait.getTag()).cancelRequest();
                }
                if (TextUtils.isEmpty(protraitURL)) {
                    finalHolder.imgPortrait.setImageResource(R.drawable.portrait);
                } else {
                    // The returned container is stored on the portrait view, so the next bind of
                    // this recycled card can cancel it before a stale image arrives.
                    ImageLoader.ImageContainer imageContainer = imageLoader.get(
                            "http://img.course-service.example/" + protraitURL,
                            new ImageLoader.ImageListener() {

                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    finalHolder.imgPortrait.setImageResource(R.drawable.portrait);
                                }

                                @Override
                                public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                                    if (container.getBitmap() != null) {
                                        finalHolder.imgPortrait.setImageBitmap(container.getBitmap());
                                        if (isImmediate) {
                                            BLog.d(TAG, "From L1:" + container.getRequestUrl());
                                        }
                                    }
                                }
                            });
                    finalHolder.imgPortrait.setTag(imageContainer);
                }
            }
            return convertView;
        }
    }

    /**
     * Child views of one course card, filled once on inflate and reused on every bind of that
     * view.
     */
    class CourseHolder {
        NetworkImageView imgBg;
        ImageView        imgPortrait;
        TextView         txtDate;
        TextView         txtAttenders;
        TextView         txtLocation;
        TextView         txtTags;
        TextView         txtTitle;
    }

}
