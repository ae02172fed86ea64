/*
 * Shows a search screen with a grid of subject tags and a result list that fills in as the user
 * types. When the view is created, the grid is filled from tags cached in shared preferences. A
 * fresh tag request is sent when that cache is missing or a week old, and a non-empty response
 * replaces both the cache and the grid. Each edit schedules a hot-subject search 500 ms after the
 * last keystroke, and the keyboard search action sends one at once; both read the query from the
 * edit text, and a successful response swaps the list adapter's result. Tapping a tag is forwarded
 * to the hosting SearchActivity's handler, while tapping a list row opens a screen chosen by that
 * row's view type.
 */
package com.teltetro.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.activities.ConformActivity;
import com.teltetro.activities.FinderListV2Activity;
import com.teltetro.activities.SearchActivity;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.teltetro.uitls.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.adapters.SearchListAdapter;
import sm.xue.adapters.TagAdapter;
import sm.xue.model.HotSubjectModel;
import sm.xue.model.SubjectForShowModel;
import sm.xue.model.TcrModel;
import sm.xue.model.TeacherModel;
import sm.xue.request.IRecommendServlet;
import sm.xue.result.HotSubjectResult;
import sm.xue.result.SubjectForShowResult;
import sm.xue.result.ToDetailResult;

public class SearchV2Fragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher {

    /**
     * Shared by the tag request and the hot-subject request.
     */
    IRecommendServlet iRecommendServletRequest = new IRecommendServlet();
    private View view;
    GridView tagGV;
    EditText inputET;
    ListView listview;

    /**
     * Sent as the page number with every hot-subject request; nothing in this class changes it
     * from 1.
     */
    private int pageIndex = 1;

    /**
     * Latest hot-subject result; each successful response replaces it and hands it to the list
     * adapter.
     */
    HotSubjectResult result = new HotSubjectResult();
    /**
     * Backs the tag grid; it starts as an empty result so setupTagGV has a list to build the
     * adapter on before cached or fetched tags arrive.
     */
    SubjectForShowResult tagResult = new SubjectForShowResult();

    SearchListAdapter listAdapter;
    TagAdapter tagAdapter;
    /**
     * Created on the first item click and reused for later clicks, with the target class and
     * extras set again each time.
     */
    Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);

        // Must run before getTagInfo, which calls setList on the tagAdapter that setupTagGV
        // creates.
        initView();

        getTagInfo();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the back text view is registered here, and it closes the host activity.
        switch (v.getId()) {
            case R.id.back_textview:
                getActivity().finish();
                break;
        }
    }

    private void initView() {
        findViewById();

        setupTagGV();

        setupListView();
    }

    private void setupTagGV() {

        // Later tag updates go through setList on this adapter rather than creating a new one.
        tagAdapter = new TagAdapter(getActivity(), tagResult.tags);

        tagGV.setAdapter(tagAdapter);
        tagGV.setOnItemClickListener(this);
    }

    private void setupListView() {

        listAdapter = new SearchListAdapter(getActivity(), result);
        listview.setAdapter(listAdapter);

    }

    private void findViewById() {

        tagGV = (GridView) view.findViewById(R.id.tag_gridview);
        inputET = (EditText) view.findViewById(R.id.input_edittext);
        listview = (ListView) view.findViewById(R.id.listview);
        // The list and the tag grid share this one item listener; onItemClick tells them apart by
        // the parent's id.
        listview.setOnItemClickListener(this);
        // Text changes drive the delayed search, while the editor action drives the immediate one.
        inputET.addTextChangedListener(this);
        inputET.setOnEditorActionListener(this);

        view.findViewById(R.id.back_textview).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        if (intent == null) {
            intent = new Intent();
        }

        switch (parent.getId()) {
            case R.id.listview: {
                // The view type picks the target screen. getIndex turns the flat row position into
                // an index inside that type's own list, which the teacher and detail cases use.
                int itemType = listAdapter.getItemViewType(position);
                int ItemIndex = listAdapter.getIndex(itemType, position);

                switch (itemType) {
                    // Rows of type 0, 2 and 4 all open ConformActivity with the current query as
                    // tagname and tagtype 1, 2 and 3 respectively. For example, a type-4 row sends
                    // tagtype 3.
                    case 0:
                        intent.setClass(getActivity(), ConformActivity.class);
                        intent.putExtra("tagtype", 1);
                        intent.putExtra("tagname", getTagName());
                        startActivity(intent);

                        break;
                    case 1: {

                        // The in-type index picks the teacher, who is passed whole to
                        // FinderListV2Activity.
                        TeacherModel teacher = (TeacherModel) listAdapter
                                .getTeacherList().get(ItemIndex);

                        intent.setClass(getActivity(), FinderListV2Activity.class);
                        intent.putExtra("teacher", teacher);
                        startActivity(intent);

                    }
                    break;
                    case 2:
                        intent.setClass(getActivity(), ConformActivity.class);
                        intent.putExtra("tagtype", 2);
                        intent.putExtra("tagname", getTagName());
                        startActivity(intent);
                        break;
                    case 4:
                        intent.setClass(getActivity(), ConformActivity.class);
                        intent.putExtra("tagtype", 3);
                        intent.putExtra("tagname", getTagName());
                        startActivity(intent);
                        break;
                    case 3:
                        // Types 3 and 5 open the detail screen with the id the adapter returns for
                        // that type and in-type index.
                        ActDetailActivity.startActivity(getActivity(), listAdapter.getItemId(itemType, ItemIndex));

                        break;
                    case 5:
                        ActDetailActivity.startActivity(getActivity(), listAdapter.getItemId(itemType, ItemIndex));

                }
            }
            break;
            case R.id.tag_gridview: {
                // what 1 tells the SearchActivity handler that a tag was picked. arg1 holds the
                // tag id parsed as an int, so a non-numeric id throws NumberFormatException, and
                // obj holds the tag name.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = Integer.parseInt(tagResult.tags.get(position).tagId);
                msg.obj = tagResult.tags.get(position).tagName;
                ((SearchActivity) getActivity()).getHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Copies the course id, photo, title, site, count, collect flag, price and old price from the
     * model into a new ToDetailResult.
     */
    private ToDetailResult getResult(TcrModel model) {
        ToDetailResult result = new ToDetailResult();
        result.courseid = model.courseid;
        result.coursePhoto = model.headphoto;
        result.courseTitle = model.title;
        result.courseCoursesite = model.coursesite;
        result.courseHavecount = model.courseHavecount;
        result.courseIscollect = model.iscollect;
        result.coursePrice = model.courseprice;
        result.courseOldPrice = model.oldCourseprice;
        return result;
    }

    /**
     * Searches with whatever text the field holds when the delayed message fires, not the text
     * present when it was scheduled.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getHotSubject(getTagName());
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit cancels the pending search and, if the field is non-empty, queues a new one
        // 500 ms out. A burst of keystrokes therefore yields one request 500 ms after the last,
        // and clearing the field only cancels.
        searchHandler.removeMessages(0);
        if (!TextUtils.isEmpty(s.toString())) {
            searchHandler.sendEmptyMessageDelayed(0, 500);
        }
        // Runs on every edit, including one that empties the field, so the grid comes back as soon
        // as the query is gone.
        setVisible();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true only for the search action consumes it; other actions keep their default
        // handling.
        boolean flag = actionId == EditorInfo.IME_ACTION_SEARCH;
        if (flag) {
            getHotSubject(getTagName());
        }
        return flag;
    }

    private Response.Listener<JSONObject> hotSubjectListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Only code "success" updates the list; any other code shows the server's description
            // instead.
            if (response != null && "success".equals(response.optString("code"))) {
                HotSubjectModel model = new HotSubjectModel(response);
                result = model.getResult();
                listAdapter.setResult(result);
            } else {
                BUtilities.showToast(getActivity(), response.optString("description"));
            }
        }
    };

    private void getHotSubject(String tagName){
        // The first argument is fixed at 0, and tagName is the raw edit-text content.
        iRecommendServletRequest.sendHotSubjectV2(0, tagName, pageIndex, hotSubjectListener, errorListener);
    }

    private void getTagInfo() {

        try {
            // A stored time of 0 means no tag fetch has been saved yet.
            long tagTime = SharedPreferencesUtil.getLongSharedPreference(getActivity(), "key_tag_time", 0L);
            long nowTime = System.currentTimeMillis();
            String tagInfo = SharedPreferencesUtil.getStringSharedPreference(getActivity(), "key_tag_info", "");

            // Cached tags are shown at once even when stale; the refresh below replaces them if it
            // returns tags.
            if (!TextUtils.isEmpty(tagInfo)) {
                // If the cached string fails to parse, the exception leaves the try before the
                // refresh check, so no fresh request is sent in that case.
                JSONObject json = new JSONObject(tagInfo);
                SubjectForShowModel model = new SubjectForShowModel(json);
                tagResult = model.getResult();
                tagAdapter.setList(tagResult.tags);
            }

            // refresh the cached tags when missing or older than one week
            if (tagTime == 0 || TextUtils.isEmpty(tagInfo) || (nowTime - tagTime) >= 604800000L) {
                // The request goes out when the time is unset, the cache is empty, or at least a
                // week has passed.
                iRecommendServletRequest.findSubjectForShow(findSubjectForShowListener, errorListener);
            }
        } catch (JSONException e) {
        }
    }

    private Response.Listener<JSONObject> findSubjectForShowListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            BLog.e("", "findSubjectForShowListener : " + response.toString());

            if (response != null){
                if ("success".equals(response.optString("code"))) {


                        SubjectForShowModel model = new SubjectForShowModel(response);
                        tagResult = model.getResult();
                        // The cache, its timestamp and the grid are updated only when the list is
                        // non-empty. The save time becomes the new baseline for the one-week check
                        // in getTagInfo.
                        if(tagResult.tags.size()>0){

                        SharedPreferencesUtil.saveLongSharedPreference(getActivity(), "key_tag_time", System.currentTimeMillis());
                        SharedPreferencesUtil.saveStringSharedPreference(getActivity(), "key_tag_info", response.toString());

                        tagAdapter.setList(tagResult.tags);
                        }

                }
            }
        }
    };

    /**
     * Source of the query for every search path and for setVisible.
     */
    private synchronized String getTagName() {
        return inputET.getText().toString();
    }

    private void setVisible() {
        // A non-empty query shows the list and hides the grid. An empty one gives the adapter an
        // empty result and brings the tag grid back. INVISIBLE keeps the list's layout space,
        // while GONE removes the grid's.
        if (BUtilities.stringIsNotNull(getTagName())) {
            listview.setVisibility(View.VISIBLE);
            tagGV.setVisibility(View.GONE);

        } else {
            listAdapter.setResult(new HotSubjectResult());
            listview.setVisibility(View.INVISIBLE);
            tagGV.setVisibility(View.VISIBLE);
        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            // One error handler serves both the tag request and the search request.
            BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same simple class name.
        MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
