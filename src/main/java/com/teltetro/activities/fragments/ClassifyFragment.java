/*
 * Course-picking screen: it builds a tag grid, a search box, a result list and two shortcut
 * labels. It then fills the grid from a cached tag JSON and refetches the tags from the server
 * when the cache is missing or a week old. Each edit in the search box is debounced through
 * searchHandler, and either the delay or the keyboard search key opens SearchClassActivity with
 * the current text. Taps on grid tags, list rows and the two shortcuts launch search or detail
 * screens through one shared Intent field. The nearby shortcut first consults the Baidu location
 * plugin, which onResume starts each time the fragment resumes.
 */
package com.teltetro.activities.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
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
import com.baidu.location.BDLocation;
import com.teltetro.MyApplication;
import com.teltetro.activities.ConformActivity;
import com.teltetro.activities.FinderListV2Activity;
import com.teltetro.activities.SearchByTagActivity;
import com.teltetro.activities.SearchClassActivity;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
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

/**
 * 选课Fragment
 *
 */
public class ClassifyFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher {

    private View view;
    GridView tagGV;
    EditText inputET;
    ListView listview;
    SearchListAdapter listAdapter;
    TagAdapter tagAdapter;
    View line;
    /**
     * Page number passed to sendHotSubjectV2; starts at 1.
     */
    private int pageIndex = 1;
    /**
     * Both results start empty rather than null so setupListView and setupTagGV can build their
     * adapters before any response arrives; each is replaced whole when a response is parsed.
     */
    HotSubjectResult result = new HotSubjectResult();
    SubjectForShowResult tagResult = new SubjectForShowResult();

    /**
     * One Intent reused for every launch from this fragment; each branch sets its own target class
     * and writes its own extras before starting it.
     */
    Intent intent = new Intent();

    TextView weekTV, nearTV;
    /**
     * Location plugin looked up in onCreate; it stays null if the lookup throws, so every use
     * checks it first.
     */
    BaiduMapPlug plug;
    IRecommendServlet iRecommendServletRequest = new IRecommendServlet();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception from the lookup is swallowed, leaving plug null, which disables the
            // nearby shortcut and the location start in onResume.
            plug = (BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_classify, container, false);
        initView();
        // Runs after initView because getTagInfo pushes cached tags into tagAdapter, which
        // setupTagGV creates.
        getTagInfo();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.week_textview:
                intent.setClass(getActivity(), SearchByTagActivity.class);
                // Negative course types (-1 here, -2 for the nearby shortcut) are sent instead of
                // a grid tag id, each with a fixed title.
                intent.putExtra("coursetype", -1);
                intent.putExtra("title", "本周末");
                startActivity(intent);
                break;
            case R.id.near_textview:
                try {
                    if (null != plug) {
                        BDLocation bdLocation = plug.getLocation();
                        if (null != bdLocation) {
                            // The nearby search opens only when neither coordinate equals
                            // Double.MIN_VALUE; otherwise a dialog offers the system settings
                            // screen. A null plugin or a null location does nothing at all.
                            if (bdLocation.getLatitude() != Double.MIN_VALUE && bdLocation.getLongitude() != Double.MIN_VALUE) {
                                intent.setClass(getActivity(), SearchByTagActivity.class);
                                intent.putExtra("coursetype", -2);
                                intent.putExtra("title", "附近");
                                startActivity(intent);
                            } else {
                                AlertDialog.Builder bulider = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
                                bulider.setTitle("未获取到当前位置");
                                bulider.setMessage("请在系统设置中开启位置权限");
                                bulider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                bulider.setPositiveButton("设置", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //跳转到系统设置页面，
                                        Intent intent = new Intent("android.settings.SETTINGS");
                                        // Opens the general system settings action, not a
                                        // location-specific page.
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog dialog = bulider.create();
                                dialog.show();
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * findViewById must run first because both setup methods use the views it assigns.
     */
    private void initView() {
        findViewById();
        setupTagGV();
        setupListView();
    }

    private void setupTagGV() {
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
        // The list and the tag grid (wired in setupTagGV) both report taps to this fragment's
        // onItemClick, which tells them apart by view id.
        listview.setOnItemClickListener(this);
        inputET.addTextChangedListener(this);
        inputET.setOnEditorActionListener(this);

        weekTV = (TextView) view.findViewById(R.id.week_textview);
        nearTV = (TextView) view.findViewById(R.id.near_textview);
        line = view.findViewById(R.id.line);

        view.findViewById(R.id.week_textview).setOnClickListener(this);
        view.findViewById(R.id.near_textview).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        switch (adapter.getId()) {
            case R.id.listview: {
                // The adapter's view type chooses the action, and getIndex turns the overall
                // position into a position inside that type's own list. Types 1, 3, 5, 6, 7 and 8
                // are handled; any other type is ignored.
                int index = listAdapter.getItemViewType(position);
                int tempIndex = listAdapter.getIndex(index, position);
                switch (index) {
                    case 1:
                        TeacherModel teacherModel = (TeacherModel) listAdapter.getTeacherList().get(tempIndex);
                        intent.setClass(getActivity(), FinderListV2Activity.class);
                        intent.putExtra("teacher", teacherModel);
                        startActivity(intent);
                        break;
                    case 3:
                    case 5:
                        // Types 3 and 5 both open the activity detail screen with the id the
                        // adapter returns for that row.
                        ActDetailActivity.startActivity(getActivity(), listAdapter.getItemId(index, tempIndex));
                        break;
                    case 6:
                        // Types 6, 7 and 8 open ConformActivity with tagtype 1, 2 and 3, each
                        // carrying the current search text as the tag name.
                        intent.setClass(getActivity(), ConformActivity.class);
                        intent.putExtra("tagtype", 1);
                        intent.putExtra("tagname", getTagName());
                        startActivity(intent);
                        break;
                    case 7:
                        intent.setClass(getActivity(), ConformActivity.class);
                        intent.putExtra("tagtype", 2);
                        intent.putExtra("tagname", getTagName());
                        startActivity(intent);
                        break;
                    case 8:
                        intent.setClass(getActivity(), ConformActivity.class);
                        intent.putExtra("tagtype", 3);
                        intent.putExtra("tagname", getTagName());
                        startActivity(intent);
                        break;
                }
            }
            break;
            case R.id.tag_gridview:
                intent.setClass(getActivity(), SearchByTagActivity.class);
                // Grid positions index tagResult.tags directly, so the grid must be showing that
                // same list. tagId has to be numeric text for parseInt, and the parsed number
                // becomes the course type.
                intent.putExtra("coursetype", Integer.parseInt(tagResult.tags.get(position).tagId));
                intent.putExtra("title", tagResult.tags.get(position).tagName);
                startActivity(intent);
                break;
        }
    }

    /**
     * Copies the listed course fields of a TcrModel into a new ToDetailResult, mapping headphoto
     * to coursePhoto, iscollect to courseIscollect and the two price fields by name; every other
     * field keeps its default.
     */
    private ToDetailResult getResult(TcrModel hotSubject) {
        ToDetailResult result = new ToDetailResult();
        result.courseid = hotSubject.courseid;
        result.coursePhoto = hotSubject.headphoto;
        result.courseTitle = hotSubject.title;
        result.courseCoursesite = hotSubject.coursesite;
        result.courseHavecount = hotSubject.courseHavecount;
        result.courseIscollect = hotSubject.iscollect;
        result.coursePrice = hotSubject.courseprice;
        result.courseOldPrice = hotSubject.oldCourseprice;
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    /**
     * Debounce target: message 0 is posted from afterTextChanged and, when it fires, opens the
     * class search with the box's text. The getActivity check drops the message if the fragment
     * has been detached in the meantime.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == getActivity()) {
                return;
            }
            SearchClassActivity.startActivity(getActivity(), getTagName(), 0);
        }
    };

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit cancels the pending search and, if text remains, reschedules it 500 ms later.
        // Typing a at t=0 and b at t=300 first schedules for t=500 and then moves it to t=800, so
        // one search opens for ab; clearing the box cancels it.
        searchHandler.removeMessages(0);
        if (!TextUtils.isEmpty(s.toString())) {
            searchHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The keyboard search key cancels any pending debounce so the screen opens once. It
            // then launches immediately, even with empty text, and returns true to consume the
            // action; other actions return false as unhandled.
            searchHandler.removeMessages(0);
            SearchClassActivity.startActivity(getActivity(), getTagName(), 0);
            return true;
        }
        return false;
    }

    /**
     * 从网络获取数据
     *
     * @param tagName
     */
    private void getHotSubject(String tagName) {
        // The page index and a fixed first argument of 0 go straight to the static request; the
        // reply is handled by hotSubjectListener.
        IRecommendServlet.sendHotSubjectV2(0, tagName, pageIndex,
                hotSubjectListener, errorListener);
    }

    /**
     * 获取tag信息
     */
    private void getTagInfo() {
        try {
            // The cache is two preferences written together by findSubjectForShowListener: the raw
            // response JSON and the time it was saved.
            long lastTime = SharedPreferencesUtil.getLongSharedPreference(getActivity(), "key_tag_time", 0L);
            long nowTime = System.currentTimeMillis();
            String lastInfo = SharedPreferencesUtil.getStringSharedPreference(getActivity(), "key_tag_info", "");
            // Cached tags are shown first, so the grid fills without waiting for the network.
            if (!TextUtils.isEmpty(lastInfo)) {
                // If the cached text is not valid JSON, the JSONException jumps past the age check
                // below, so no request is sent on this pass.
                org.json.JSONObject json = new org.json.JSONObject(lastInfo);
                SubjectForShowModel subjectForShowModel = new SubjectForShowModel(json);
                tagResult = subjectForShowModel.getResult();
                tagAdapter.setList(tagResult.tags);
            }
            // Refetches when no time or text is cached, or when the cache is at least
            // 7*24*3600*1000 = 604,800,000 ms old; the product fits in an int. A cache saved
            // 600,000,000 ms ago is reused without a request.
            if (lastTime == 0L || TextUtils.isEmpty(lastInfo) || nowTime - lastTime >= 7 * 24 * 3600 * 1000) {
                iRecommendServletRequest.findSubjectForShow(findSubjectForShowListener, errorListener);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 热门课程的回调
     */
    private Response.Listener<org.json.JSONObject> hotSubjectListener = new Response.Listener<org.json.JSONObject>() {

        @Override
        public void onResponse(org.json.JSONObject response) {
            // Any code other than success shows the server's description as a toast and leaves the
            // current list unchanged.
            if (null == response || !"success".equals(response.optString("code"))) {
                BUtilities.showToast(getActivity(), response.optString("description"));
                return;
            }

            HotSubjectModel model = new HotSubjectModel(response);
            // The parsed result replaces both the field and the adapter's data, so the list shows
            // only this response rather than appending a page.
            result = model.getResult();
            listAdapter.setResult(result);

        }
    };

    /**
     * "找课程"的回调
     */
    private Response.Listener<org.json.JSONObject> findSubjectForShowListener = new Response.Listener<org.json.JSONObject>() {

        @Override
        public void onResponse(org.json.JSONObject response) {
            BLog.e("", "findSubjectForShowListener : " + response.toString());
            if (null == response || !"success".equals(response.optString("code"))) {
                return;
            }
            // Only a non-empty tag list is cached and shown. An empty one leaves the stored time
            // and JSON as they were, so the next getTagInfo still measures the old cache age.
            SubjectForShowModel subjectForShowModel = new SubjectForShowModel(response);
            tagResult = subjectForShowModel.getResult();
            if (tagResult.tags.size() > 0) {
                SharedPreferencesUtil.saveLongSharedPreference(getActivity(), "key_tag_time", System.currentTimeMillis());
                SharedPreferencesUtil.saveStringSharedPreference(getActivity(), "key_tag_info", response.toString());
                tagAdapter.setList(tagResult.tags);
            }
        }
    };

    /**
     * 网络错误回调。 本接口返回并非都是一个json串。会有返回出错则进入此方法。
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Every request in this fragment shares this handler, so each failure shows the same
            // generic toast and nothing is retried.
            BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
        }
    };

    /**
     * 获取tag
     *
     * @return
     */
    private synchronized String getTagName() {
        // Reads the live text of the search box on each call; nothing is cached.
        return inputET.getText().toString();
    }

    /**
     * With no usable text, clears the list and shows the tag grid, both shortcuts and the divider;
     * the list is set INVISIBLE, so it keeps its layout space. With text, the list shows and the
     * other four views are GONE.
     */
    private void setVisible() {
        if (!BUtilities.stringIsNotNull(getTagName())) {
            listAdapter.setResult(new HotSubjectResult());
            listview.setVisibility(View.INVISIBLE);
            tagGV.setVisibility(View.VISIBLE);
            weekTV.setVisibility(View.VISIBLE);
            nearTV.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.VISIBLE);
            tagGV.setVisibility(View.GONE);
            weekTV.setVisibility(View.GONE);
            nearTV.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (null != plug) {
                // Re-initialises the plugin with the application context and starts its location
                // client on every resume, so a position may be ready by the time the nearby
                // shortcut is tapped; any failure here is swallowed.
                plug.init(MyApplication.getContext());
                plug.getmLocationClient().start();
            }
        } catch (Exception e) {
        }
        // Page tracking is paired: onPageStart here and onPageEnd in onPause, both keyed by the
        // class's simple name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

}
