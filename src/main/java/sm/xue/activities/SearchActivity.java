/*
 * Shows a search screen that starts as a grid of subject tags with weekend and nearby shortcuts,
 * and switches to a result list once the input box holds text. onCreate builds the views, then
 * loads tags from a week-long shared-preferences cache and asks the server for fresh tags when the
 * cache is missing or stale. Each edit is debounced through searchHandler for 500 ms, or sent at
 * once on the keyboard search action, and the Volley listener passes the parsed result to
 * listAdapter. Taps on tags, shortcuts or list rows all reuse the single intent field to open the
 * next screen.
 */
package sm.xue.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.teltetro.MyApplication;
import com.teltetro.activities.ConformActivity;
import com.teltetro.activities.FinderListV2Activity;
import com.teltetro.activities.SearchByTagActivity;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.teltetro.uitls.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;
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
 * 搜索标签
 *
 */
public class SearchActivity extends BaseActivity implements OnClickListener,
        OnItemClickListener, OnEditorActionListener, TextWatcher {

    /**
     * Shows tagResult.tags; a tapped position indexes that same list in onItemClick.
     */
    GridView tagGV;
    TagAdapter tagAdapter;

    SearchListAdapter listAdapter;
    ListView listview;
    /**
     * Used here only for the tag request; the hot-subject search goes through a static method of
     * the same class.
     */
    IRecommendServlet iRecommendServletRequest = new IRecommendServlet();
    /**
     * Sent as the page number of every search; nothing in this class changes it from 1.
     */
    private int pageIndex = 1;
    /**
     * Starts empty so the list adapter has data before the first search answers; each successful
     * search replaces it.
     */
    HotSubjectResult result = new HotSubjectResult();
    /**
     * Starts empty so setupTagGV can build the adapter before cached or fetched tags arrive.
     */
    SubjectForShowResult tagResult = new SubjectForShowResult();
    TextView nearTV, weekTV;
    View line;
    EditText inputET;

    /**
     * Looked up by class simple name; when it is null the nearby shortcut does nothing and
     * onResume skips location start-up.
     */
    BaiduMapPlug plug;

    /**
     * One intent is shared by every navigation: setClass and putExtra overwrite the target and
     * same-named extras, while extras under other keys stay from earlier taps.
     */
    Intent intent = new Intent();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.fragment_classify);
        plug = (BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class
                .getSimpleName());

        // initView must run before getTagInfo, because getTagInfo may call tagAdapter.setList on
        // the adapter that setupTagGV creates.
        initView();
        getTagInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.week_textview:

                intent.setClass(this, SearchByTagActivity.class);
                // Weekend results are requested with coursetype -1; nearby uses -2 and tag taps
                // pass the tag id.
                intent.putExtra("coursetype", -1);
                intent.putExtra("title", "本周末");
                startActivity(intent);
                break;
            case R.id.near_textview:

                try {
                    if (plug != null) {
                        BDLocation location = plug.getLocation();
                        if (location != null) {
                            // A latitude or longitude equal to Double.MIN_VALUE is treated as
                            // having no location, so a dialog offers the system settings instead
                            // of opening the nearby search. When plug or the location is null
                            // nothing happens, and any exception in this branch is swallowed.
                            if (location.getLatitude() == Double.MIN_VALUE
                                    || location.getLongitude() == Double.MIN_VALUE) {
                                // 检测是否打开位置信息
                                AlertDialog.Builder bulider = new AlertDialog.Builder(
                                        new ContextThemeWrapper(this,
                                                android.R.style.Theme_Holo_Light_Dialog));
                                bulider.setTitle("未获取到当前位置");
                                bulider.setMessage("请在系统设置中开启位置权限");
                                bulider.setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                bulider.setPositiveButton("设置",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Intent intent = new Intent(
                                                        Settings.ACTION_SETTINGS);
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        });
                                bulider.create().show();

                            } else {
                                intent.setClass(this, SearchByTagActivity.class);
                                intent.putExtra("coursetype", -2);
                                intent.putExtra("title", "附近");
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {

                }
                break;
        }
    }

    private void initView() {
        // Views must be bound first because setupTagGV and setupListView read tagGV and listview.
        findViewById();
        setupTagGV();
        setupListView();
    }

    private void setupTagGV() {
        tagAdapter = new TagAdapter(this, tagResult.tags);
        tagGV.setAdapter(tagAdapter);
        tagGV.setOnItemClickListener(this);
    }

    private void setupListView() {
        listAdapter = new SearchListAdapter(this, result);
        listview.setAdapter(listAdapter);
    }

    private void findViewById() {
        tagGV = (GridView) findViewById(R.id.tag_gridview);
        inputET = (EditText) findViewById(R.id.input_edittext);
        listview = (ListView) findViewById(R.id.listview);
        // The grid and the list share this activity as item listener; onItemClick tells them apart
        // by the parent's id.
        listview.setOnItemClickListener(this);

        inputET.addTextChangedListener(this);
        inputET.setOnEditorActionListener(this);
        weekTV = (TextView) findViewById(R.id.week_textview);
        nearTV = (TextView) findViewById(R.id.near_textview);
        line = findViewById(R.id.line);
        ((TextView) findViewById(R.id.week_textview)).setOnClickListener(this);
        ((TextView) findViewById(R.id.near_textview)).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            case R.id.listview:
                // The adapter mixes several row types; getIndex turns the flat position into an
                // index within the list for that type, such as the teacher list for type 1. Types
                // not matched below are ignored.
                int itemType = listAdapter.getItemViewType(position);
                int index = listAdapter.getIndex(itemType, position);
                switch (itemType) {
                    case 1:
                        TeacherModel teacher = listAdapter.getTeacherList().get(
                                index);
                        intent.setClass(this, FinderListV2Activity.class);
                        intent.putExtra("teacher", teacher);
                        startActivity(intent);
                        break;
                    case 3:
                    case 5:
                        // Types 3 and 5 both open the detail page with the id the adapter reports
                        // for that row.
                        ActDetailActivity.startActivity(this, listAdapter.getItemId(itemType,index));
                        break;

                    // Types 6, 7 and 8 open ConformActivity with tagtype 1, 2 and 3, passing the
                    // text currently typed as the tag name.
                    case 6:
                        intent.setClass(this, ConformActivity.class);
                        intent.putExtra("tagtype", 1);
                        intent.putExtra("tagname", getTagName());
                        startActivity(intent);
                        break;
                    case 7:
                        intent.setClass(this, ConformActivity.class);
                        intent.putExtra("tagtype", 2);
                        intent.putExtra("tagname", getTagName());
                        startActivity(intent);
                        break;
                    case 8:
                        intent.setClass(this, ConformActivity.class);
                        intent.putExtra("tagtype", 3);
                        intent.putExtra("tagname", getTagName());
                        startActivity(intent);
                        break;
                }
                break;
            case R.id.tag_gridview:

                intent.setClass(this, SearchByTagActivity.class);
                // tagId is a string and must hold a decimal integer, since Integer.parseInt throws
                // NumberFormatException otherwise and nothing here catches it.
                intent.putExtra("coursetype",
                        Integer.parseInt(tagResult.tags.get(position).tagId));
                intent.putExtra("title", tagResult.tags.get(position).tagName);
                startActivity(intent);
                break;
        }
    }

    private ToDetailResult getResult(TcrModel model){

        // Copies course fields into a new ToDetailResult, renaming headphoto to coursePhoto, title
        // to courseTitle, iscollect to courseIscollect and oldCourseprice to courseOldPrice.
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Debounce: each edit cancels the pending search and schedules a new one, so typing "a"
        // and then "b" 200 ms later replaces the search due at 500 ms with one due at 700 ms, and
        // only one request goes out. Clearing the box cancels without scheduling.
        searchHandler.removeMessages(0);
        if (!TextUtils.isEmpty(s.toString())) {
            searchHandler.sendEmptyMessageDelayed(0, 500);
        }
        // Runs on every edit, including the one that empties the box.
        setVisible();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;
        switch (actionId) {
            // The search key sends a request at once and returns true to consume the action; other
            // actions return false and get default handling.
            case EditorInfo.IME_ACTION_SEARCH:
                getHotSubject(getTagName());
                flag = true;
                break;
        }

        return flag;
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity. The message carries no text; handleMessage reads the box when it fires, so it
     * searches whatever is typed at that moment.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getHotSubject(getTagName());
        }
    };

    private void getHotSubject(String tagName) {
        // The first argument is fixed at 0 and the page comes from pageIndex.
        IRecommendServlet.sendHotSubjectV2(0, tagName, pageIndex,
                hotSubjectListener, errorListener);
    }

    private Listener<JSONObject> hotSubjectListener = new Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            // Only a "code" of "success" counts; any other code shows the server's "description"
            // as a toast. On success the parsed result replaces the field and is handed to the
            // adapter.
            if (response != null && "success".equals(response.optString("code"))) {
                HotSubjectModel model = new HotSubjectModel(response);
                result = model.getResult();
                listAdapter.setResult(result);
            } else {
                BUtilities.showToast(SearchActivity.this, response.optString("description"));
            }
        }
    };

    private Listener<JSONObject> findSubjectForShowListener = new Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            BLog.e("", "findSubjectForShowListener : " + response.toString());
            if (response != null) {
                if ("success".equals(response.optString("code"))) {
                    SubjectForShowModel model = new SubjectForShowModel(response);
                    tagResult = model.getResult();
                    // The cache timestamp, the cached JSON and the grid are only updated when the
                    // new list is non-empty, so an empty answer leaves the tags already on screen.
                    if (tagResult.tags.size() > 0) {
                        // Stores the raw response so that getTagInfo can rebuild the same model on
                        // the next launch without a request.
                        SharedPreferencesUtil.saveLongSharedPreference(
                                SearchActivity.this, "key_tag_time",
                                System.currentTimeMillis());
                        SharedPreferencesUtil.saveStringSharedPreference(
                                SearchActivity.this, "key_tag_info",
                                response.toString());
                        tagAdapter.setList(tagResult.tags);
                    }
                }
            }
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shared by the tag request and the search request, so either failure shows the same
            // toast.
            BUtilities.showToast(SearchActivity.this, "服务器异常，请稍后再试");
        }
    };

    private void getTagInfo() {
        try {
            long first = SharedPreferencesUtil.getLongSharedPreference(this,
                    "key_tag_time", 0);
            long second = System.currentTimeMillis();
            String tagInfo = SharedPreferencesUtil.getStringSharedPreference(
                    this, "key_tag_info", "");
            // Cached tags are shown at once, before any refresh answers.
            if (!TextUtils.isEmpty(tagInfo)) {
                JSONObject json = new JSONObject(tagInfo);
                SubjectForShowModel model = new SubjectForShowModel(json);
                tagResult = model.getResult();
                tagAdapter.setList(tagResult.tags);
            }
            // Refreshes when there is no timestamp or no cached text, or once a week has passed:
            // 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. For a cache saved eight days
            // ago the gap is 691,200,000 ms, so a request is sent while the cached tags stay
            // visible. A JSONException from bad cached text skips this request too, since both sit
            // in the same try.
            if (first == 0 || TextUtils.isEmpty(tagInfo)
                    || (second - first) >= 7 * 24 * 60 * 60 * 1000) {
                iRecommendServletRequest
                        .findSubjectForShow(findSubjectForShowListener,
                                errorListener);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Returns the current input text; every search and the ConformActivity taps use it.
     */
    private synchronized String getTagName() {
        return inputET.getText().toString();
    }

    private void setVisible() {
        // With text present the results list takes over, and the grid, both shortcuts and the
        // divider are hidden.
        if (BUtilities.stringIsNotNull(getTagName())) {
            listview.setVisibility(View.VISIBLE);
            tagGV.setVisibility(View.GONE);
            weekTV.setVisibility(View.GONE);
            nearTV.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            // Emptying the box also empties the adapter, so the list holds no old rows until the
            // next search answers. The list goes INVISIBLE, which keeps its layout space, while
            // the other views return.
            listAdapter.setResult(new HotSubjectResult());
            listview.setVisibility(View.INVISIBLE);
            tagGV.setVisibility(View.VISIBLE);
            weekTV.setVisibility(View.VISIBLE);
            nearTV.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The location client is initialised with the application context and started on each
            // resume, so that the nearby shortcut can read a location; any exception here is
            // ignored.
            if (plug != null) {
                plug.init(MyApplication.getContext());
                plug.getmLocationClient().start();
            }
        } catch (Exception e) {

        }
        // Paired with MobclickAgent.onPause in onPause for Umeng analytics session tracking.
        MobclickAgent.onResume(this);
    }

    /**
     * Launcher that needs only a Context; it puts no extras on the intent.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
