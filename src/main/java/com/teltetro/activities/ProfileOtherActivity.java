/*
 * Shows another user's profile and lets the viewer follow that user, message them, or open their
 * courses and recommendations. onCreate reads the "userid" extra, binds all views in init, then
 * posts one user-detail request while a loading dialog is shown. onResponse fills the header,
 * builds a media strip and a strip of time ranges, shows the first recommendation and lists
 * attestations. Choosing a time range posts a second request whose "timearr" result fills the
 * course list; only the latest such request is kept, so an earlier one is cancelled first. The
 * four inner adapters read and flip "selected" flags stored directly on the shared JSONObjects.
 */
package com.teltetro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.teltetro.activities.fragments.MessageDetailFragment;
import com.teltetro.adapters.MessageAdapter;
import com.teltetro.common.BStringUtils;
import com.teltetro.common.BUser;
import com.teltetro.controls.BCommonTitle;
import com.teltetro.controls.BDateTimeControl;
import com.teltetro.controls.BHorizontalListView;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.LoadingDialogFragment;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

/**
 * Acts as the click listener for its own views and as both listeners of the user-detail request;
 * the follow request and the course-list request use the separate callback fields further down,
 * though the follow request also reports errors here.
 */
public class ProfileOtherActivity extends BaseActivity implements View.OnClickListener, Response.Listener<JSONObject>,
        Response.ErrorListener {

    final static int DURATION_BUTTON_ID = 100;
    final static int IMAGE_BUTTON_ID = 101;

    /**
     * Id of the profile being shown, read once in onCreate and sent in every request and in the
     * intents this screen starts.
     */
    int userid;

    View container;
    ImageView imgPortrait;
    TextView txtName;
    TextView txtTitle;
    TextView txtTeachingCount;
    TextView txtLearningCount;
    TextView txtRecommendCount;
    ImageButton btnLike;
    ImageButton btnSendMessage;

    TextView txtDescription;

    BHorizontalListView pvListView;
    MessageAdapter adapter;
    /**
     * Media items with a null sentinel at index 0 and at the last index; PVListAdapter draws those
     * two positions as empty cells.
     */
    List<JSONObject> pvList;
    /**
     * Same items as pvList without the two sentinels, so a tapped list position p maps to index p
     * - 1 here.
     */
    JSONArray pvArray;
    PVListAdapter pvListAdapter;

    BHorizontalListView timeListView;
    /**
     * Time ranges for the course filter; index 0 is a null placeholder, and each later entry is a
     * JSONObject holding "time" and a "selected" flag.
     */
    List<JSONObject> timeList;
    TimeListAdapter timeListAdapter;

    View courseDivider;
    ListView courseListView;
    CourseListAdapter courseListAdapter;

    View recommendContainer;
    ImageView imgRecommendPortrait;
    TextView txtRecommendName;
    TextView txtRecommendDate;
    TextView txtRecommendBody;
    TextView txtRecommendMore;

    /**
     * The "assessment" array from the detail response; each object gets a "selected" flag that
     * both the detail area and RecommendListAdapter rely on.
     */
    JSONArray recommendList;

    ViewGroup attestationContainer;
    TextView txtTel;

    View ctnRecommend;
    View ctnRecommendList;
    View cntRecommendMore;
    ListView recommendListView;

    BCommonTitle commonTitle;
    /**
     * Shown once the detail request is queued and dismissed on every path that ends it: an error,
     * a non-success code, or the end of a successful onResponse.
     */
    LoadingDialogFragment progressDailog;

    /**
     * The starting intent must carry an int extra "userid"; getInt yields 0 when the key is
     * missing. init runs before sendRequest because the response handler writes into the views
     * that init looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_other);

        progressDailog = LoadingDialogFragment.getInstance();

        init();

        Bundle extras = getIntent().getExtras();
        userid = extras.getInt("userid");
        sendRequest();
    }

    @Override
    public void onClick(View v)
    {
        // Routes taps by view id: the teaching count and the recommend counters open other
        // screens, while follow and send-message first require a logged-in user.
        switch (v.getId()) {
        case R.id.activity_profile_other_teaching_count_txt: {
            Intent intent = new Intent(this, MainActivity2.class);
            intent.putExtra("type", 1);
            // The user id goes out as a String under "id" here, whereas CommentListActivity
            // receives it as an int under "teacherId".
            intent.putExtra("id", "" + userid);
            startActivity(intent);
        }
            break;
        case R.id.activity_profile_other_recommend_count_txt: {
            Intent intent = new Intent(this, CommentListActivity.class);
            intent.putExtra("teacherId", userid);
            startActivity(intent);
        }
            break;
        case R.id.activity_profile_other_following_btn: {
            // Without a login nothing is sent and the login screen opens instead; the icon changes
            // only when likeCallback later gets a success code.
            if (BUser.isLogined()) {
                try {
                    // Success responses go to likeCallback, but network errors reach this
                    // activity's onErrorResponse, which toasts the error and dismisses the loading
                    // dialog.
                    TelteTroJSONRequest likeRequest = new TelteTroJSONRequest(Request.Method.POST,
                            "http://www.music-school.example/IUserServlet", likeCallback, this);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("method", "favFocus");
                    JSONObject json = new JSONObject();
                    // The service string carries the profile id as "favid" and a fixed "tagtype"
                    // of 1, serialized to text and sent as a form parameter.
                    json.put("favid", userid);
                    json.put("tagtype", 1);
                    params.put("servicestr", json.toString());
                    likeRequest.setParams(params);
                    RequestQueue requestQueue = TelteTroRequestManager.getInstance().getRequestQueue();
                    requestQueue.add(likeRequest);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            break;
        }
        case R.id.activity_profile_other_send_message_btn:

            if (BUser.isLogined()) {
                // The message dialog receives the profile id through its arguments bundle under
                // the key "userid".
                MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
                Bundle b = new Bundle();
                b.putInt("userid", userid);
                messageDetailFragment.setArguments(b);
                messageDetailFragment.show(getSupportFragmentManager());
            }
            else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.activity_profile_other_recommend_more_container: {
            Intent intent = new Intent(this, CommentListActivity.class);
            intent.putExtra("teacherId", userid);
            startActivity(intent);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Binds every view field once, hides the content until data arrives, and wires the click
     * listeners. The course adapter starts with no items, so getCount returns 0 until
     * courseListCallback supplies an array.
     */
    private void init()
    {
        this.container = findViewById(R.id.activity_profile_other_container);
        this.imgPortrait = (ImageView) findViewById(R.id.activity_profile_other_portrait_img);
        this.txtName = (TextView) findViewById(R.id.activity_profile_other_name_txt);
        this.txtTitle = (TextView) findViewById(R.id.activity_profile_other_title_txt);
        this.txtTeachingCount = (TextView) findViewById(R.id.activity_profile_other_teaching_count_txt);
        this.txtLearningCount = (TextView) findViewById(R.id.activity_profile_other_learning_count_txt);
        this.txtRecommendCount = (TextView) findViewById(R.id.activity_profile_other_recommend_count_txt);
        this.btnLike = (ImageButton) findViewById(R.id.activity_profile_other_following_btn);
        this.btnSendMessage = (ImageButton) findViewById(R.id.activity_profile_other_send_message_btn);
        this.txtDescription = (TextView) findViewById(R.id.activity_profile_other_description_txt);
        this.pvListView = (BHorizontalListView) findViewById(R.id.activity_profile_other_picture_listview);
        this.timeListView = (BHorizontalListView) findViewById(R.id.activity_profile_other_time_listview);
        this.courseDivider = findViewById(R.id.activity_profile_other_course_divider);
        this.courseListView = (ListView) findViewById(R.id.activity_profile_other_course_list);
        this.recommendContainer = (ViewGroup) findViewById(R.id.activity_profile_other_recommend_container);
        this.imgRecommendPortrait = (ImageView) findViewById(R.id.activity_profile_other_recommend_portrait_img);
        this.txtRecommendName = (TextView) findViewById(R.id.activity_profile_other_recommend_name_txt);
        this.txtRecommendDate = (TextView) findViewById(R.id.activity_profile_other_recommend_date_txt);
        this.txtRecommendBody = (TextView) findViewById(R.id.activity_profile_other_recommend_body_txt);
        this.txtRecommendMore = (TextView) findViewById(R.id.activity_profile_other_recommend_more_txt);
        this.ctnRecommend = findViewById(R.id.activity_profile_other_recommend_view);
        this.ctnRecommendList = findViewById(R.id.activity_profile_other_recommend_list_container);
        this.cntRecommendMore = findViewById(R.id.activity_profile_other_recommend_more_container);
        this.recommendListView = (ListView) findViewById(R.id.activity_profile_other_recommend_list);
        this.attestationContainer = (ViewGroup) findViewById(R.id.activity_profile_other_attestation_container);
        this.txtTel = (TextView) findViewById(R.id.activity_profile_other_tel_txt);

        this.txtTeachingCount.setOnClickListener(this);
        this.txtRecommendCount.setOnClickListener(this);
        // Stays invisible if the detail request fails or returns a non-success code, because only
        // a successful onResponse makes it visible.
        this.container.setVisibility(View.INVISIBLE);
        this.cntRecommendMore.setOnClickListener(this);

        findViewById(R.id.activity_profile_other_following_btn).setOnClickListener(this);
        findViewById(R.id.activity_profile_other_send_message_btn).setOnClickListener(this);

        this.courseListAdapter = new CourseListAdapter();
        this.courseListView.setAdapter(courseListAdapter);
        this.courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The item comes from the array last set by courseListCallback; optInt gives 0 for
                // a missing "courseid" or "lession".
                JSONObject item = (JSONObject) courseListAdapter.getItem(position);
                Intent intent = new Intent(ProfileOtherActivity.this, CourseDetailActivity.class);
                intent.putExtra("courseid", item.optInt("courseid"));
                intent.putExtra("lession", item.optInt("lession"));
                startActivity(intent);
            }
        });

    }

    
    /**
     * Posts "getOtherUserDetail" with a service string of {"userid": id}; the result arrives in
     * onResponse or onErrorResponse of this activity.
     */
    private void sendRequest()
    {
        try {

            TelteTroJSONRequest userInfoRequest = new TelteTroJSONRequest(Request.Method.POST,
                    "http://www.music-school.example/IUserCenterServlet", this, this);
            HashMap<String, String> params = new HashMap<String, String>();
            JSONObject json = new JSONObject();
            json.put("userid", userid);
            params.put("method", "getOtherUserDetail");
            params.put("servicestr", json.toString());
            userInfoRequest.setParams(params);
            RequestQueue requestQueue = TelteTroRequestManager.getInstance().getRequestQueue();
            requestQueue.add(userInfoRequest);

            // The dialog is shown after the request is queued; Volley delivers the response later
            // on the main thread, so the dismiss cannot run before this show. If building the
            // request throws, the dialog is never shown.
            progressDailog.show(getSupportFragmentManager());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // Shared by the user-detail request and the follow request, so a failed follow also
        // reaches this toast and dismiss.
        BToast.toast(error.toString());

        progressDailog.dismiss();
    }

    /**
     * 获取老师信息
     */
    @Override
    public void onResponse(final JSONObject response)
    {
        // Any "code" other than "success" ends handling here: the description is toasted and the
        // profile content stays hidden.
        if (!"success".equals(response.optString("code"))) {
            BToast.toast(response.optString("description"));
            progressDailog.dismiss();
            return;
        }

        ImageLoader imageLoader = TelteTroRequestManager.getInstance().getImageLoader();

        // The photo field is a relative path that is joined to the image host; when it is empty
        // the layout's default portrait stays in place.
        String portraitUrl = response.optString("userphoto");
        if (!TextUtils.isEmpty(portraitUrl)) {
            portraitUrl = "http://img.music-school.example/" + portraitUrl;
            imageLoader.get(portraitUrl, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                {
                    // Volley's ImageLoader may call this at once with a null bitmap when the image
                    // is not cached, then again once it loads, so a null bitmap is skipped; load
                    // errors are ignored.
                    if (response.getBitmap() != null) imgPortrait.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error)
                {

                }
            });
        }

        this.container.setVisibility(View.VISIBLE);
        this.txtName.setText(response.optString("nickname"));
        this.txtTitle.setText(response.optString("oneabstract"));
        this.txtTeachingCount.setText(response.optString("overcoursecount"));
        this.txtLearningCount.setText(response.optString("listencoursecount"));
        this.txtRecommendCount.setText(response.optString("assessmentcount"));
        this.txtDescription.setText(response.optString("remark"));

        // An "iscollect" of 1 means the viewer already follows this user, so the button shows the
        // cancel-follow drawable.
        this.btnLike.setImageResource(response.optInt("iscollect") == 1 ? R.drawable.cancelfollow_text_selector : R.drawable.follow_text_selector);

        JSONArray pictureList = response.optJSONArray("userpiclist");
        JSONArray videoList = response.optJSONArray("videolist");
        int size;
        // A fresh list and adapter are built on each successful response; the adapter holds this
        // same list object, so later adds are visible to it.
        pvList = new ArrayList<JSONObject>();
        this.pvListAdapter = new PVListAdapter(pvList);

        // Leading sentinel; videos are added before pictures. With 2 videos and 3 pictures the
        // list becomes null, v0, v1, p0, p1, p2, null, which is size 7 with real items at
        // positions 1 to 5.
        pvList.add(null);

        if (videoList != null && videoList.length() > 0) {
            size = videoList.length();
            for (int i=0;i<size;++i) {
                pvList.add(videoList.optJSONObject(i));
            }
        }

        if (pictureList != null && pictureList.length() > 0) {
            size = pictureList.length();
            for (int i=0;i<size;++i) {
                pvList.add(pictureList.optJSONObject(i));
            }
        }
        pvList.add(null);

        pvListView.setAdapter(this.pvListAdapter);

        // A size of 2 means only the two sentinels are present, so the strip is hidden.
        if (pvList.size() == 2) {
            pvListView.setVisibility(View.GONE);
        }

        size = pvList.size();
        pvArray = new JSONArray();
        // Copies positions 1 to size - 2, dropping both sentinels. In the size 7 example pvArray
        // holds five items, and a tap on position 3 opens the preview at index 2.
        for (int i=1;i<size-1;++i) {
            pvArray.put(pvList.get(i));
        }

        pvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Taps on either sentinel cell are ignored.
                if (position > 0 && position < pvList.size() - 1) {
                    Intent intent = new Intent(ProfileOtherActivity.this, PVPreviewActivity.class);
                    intent.putExtra("pvList", pvArray.toString());
                    intent.putExtra("index", position - 1);
                    startActivity(intent);
                }
            }
        });

        // time list
        JSONArray timeArray = response.optJSONArray("syllabustimes");
        // The placeholder at index 0 is never drawn as text. A server time string such as "a|b"
        // becomes {"time": "a|b", "selected": false} at index 1 onward.
        timeList = new ArrayList<JSONObject>();
        timeListAdapter = new TimeListAdapter(timeList);

        timeList.add(null);
        // A missing "syllabustimes" array counts as zero entries, so only the placeholder is
        // added.
        size = timeArray == null ? 0 : timeArray.length();
        for (int i=0;i<size;++i) {
            String time = timeArray.optString(i);
            JSONObject item = new JSONObject();
            try {
                item.put("time", time);
                item.put("selected", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            timeList.add(item);
        }
        timeListView.setAdapter(timeListAdapter);
        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is the placeholder and carries no time, so it cannot be selected.
                if (position > 0) {
                    onCourseDurationChanged(position);
                }
            }
        });

        // With no time ranges the whole course section is hidden; otherwise the first real range
        // is selected, which also sends the first course request.
        if (size == 0) {
            findViewById(R.id.activity_profile_other_course_list_container).setVisibility(View.GONE);
        }
        else {
            onCourseDurationChanged(1);
        }

        // recommend list
        this.recommendList = response.optJSONArray("assessment");
        // A missing or empty "assessment" array hides the recommendation section.
        if (recommendList == null || recommendList.length() == 0) {
            ctnRecommend.setVisibility(View.GONE);
        }
        else {
            showRecommend(0);

            // The count comes from the response and can be larger than the number of items in
            // recommendList.
            int recommendCount = response.optInt("assessmentcount");
            String moreText = String.format("查看所有%d条推荐语", recommendCount);
            this.txtRecommendMore.setText(moreText);
            this.txtRecommendMore.setTag(moreText);
            this.recommendListView.setVisibility(View.GONE);
            size = recommendList.length();
            // Only the first object is marked selected, matching showRecommend(0), so
            // RecommendListAdapter hides that row rather than repeat what the detail area already
            // shows.
            for (int i=0;i<size;++i) {
                JSONObject recommend = recommendList.optJSONObject(i);
                boolean selected = i == 0;
                try {
                    recommend.put("selected", selected);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.recommendListView.setAdapter(new RecommendListAdapter(recommendList));

            this.recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Marks exactly the tapped item as selected, redraws so the tapped row
                    // collapses and the others expand, then shows the tapped item in the detail
                    // area.
                    RecommendListAdapter adapter = (RecommendListAdapter) recommendListView.getAdapter();
                    int count = adapter.getCount();
                    for (int i=0;i<count;++i) {
                        JSONObject recommend = (JSONObject) adapter.getItem(i);
                        try {
                            recommend.put("selected", i == position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    adapter.notifyDataSetChanged();

                    showRecommend(position);
                }
            });

        }

        // The phone number is trimmed here and may later be prefixed with the phone attestation's
        // status.
        String phone = response.optString("userphone");
        if (phone == null) phone = "";
        else phone = phone.trim();

        JSONArray attestations = response.optJSONArray("attestation");
        size = attestations == null ? 0 : attestations.length();
        // The attestation named as the phone entry is merged into txtTel; every other one becomes
        // a row added to attestationContainer. For a phone entry with isverify 1 and a number N,
        // txtTel reads the verified label, a space, and N.
        for (int i=0;i<size;++i) {
            JSONObject item = attestations.optJSONObject(i);
            String name = item.optString("name");
            int isverify = item.optInt("isverify");

            // Names are trimmed before the comparison, so surrounding spaces do not stop the phone
            // entry from matching.
            if (name == null) name = "";
            else name = name.trim();

            if (name.equals("电话")) {
                phone = (isverify == 1 ? "已验证" : "未验证") + (phone.length() == 0 ? "" : " " + phone);
            }
            else {
                // Inflated without attaching so the parent's layout params apply; addView then
                // appends the row in array order.
                View view = getLayoutInflater().inflate(R.layout.item_attestation, attestationContainer, false);
                TextView txtName = (TextView)view.findViewById(R.id.title_text);
                TextView txtVerify = (TextView)view.findViewById(R.id.verify_text);
                txtName.setText(name);
                txtVerify.setText(isverify == 1 ? "已验证" : "未验证");

                attestationContainer.addView(view);
            }

        }
        // With no phone attestation, this shows just the trimmed number, or nothing.
        this.txtTel.setText(phone);

        // Dismissed only after every section has been filled.
        progressDailog.dismiss();
    }

    /**
     * Marks the range at index as the only selected one and asks for that teacher's courses in it.
     * An index with no time, such as 0 or one past the end, clears every selection and cancels any
     * pending request, but sends no new one.
     */
    private void onCourseDurationChanged(int index)
    {
        int count = timeListAdapter.getCount();
        String duration = timeListAdapter.getTime(index);
        for (int i = 0; i < count; i++) {
            timeListAdapter.setSelected(i, i == index);
        }
        timeListAdapter.notifyDataSetChanged();

        // Only the latest course request may update the list; Volley does not deliver a response
        // to a cancelled request, so a slow answer for an earlier range cannot overwrite the
        // current one.
        if (this.courseListRequest != null && !this.courseListRequest.isCanceled()) {
            this.courseListRequest.cancel();
        }

        if (duration != null) {
            // Success goes to courseListCallback and failure to courseListErrorCallback, not to
            // this activity's listeners, so the loading dialog is not touched.
            this.courseListRequest = new TelteTroJSONRequest(Request.Method.POST,
                    "http://www.music-school.example/IUserCenterServlet", courseListCallback, courseListErrorCallback);
            HashMap<String, String> params = new HashMap<String, String>();
            JSONObject json = new JSONObject();
            try {
                json.put("teacherid", this.userid);
                // The raw time string is sent as "times", so the server receives the same
                // "start|end" text the range chip displays.
                json.put("times", duration);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            params.put("method", "lookCourseByTimes");
            params.put("servicestr", json.toString());
            this.courseListRequest.setParams(params);
            RequestQueue requestQueue = TelteTroRequestManager.getInstance().getRequestQueue();
            requestQueue.add(this.courseListRequest);
        }
    }

    /**
     * Fills the detail area from recommendList at the given index, which must be within the array.
     * The portrait falls back to the default drawable when the path is empty, when loading fails,
     * or while the bitmap is still null.
     */
    private void showRecommend(int index)
    {
        JSONObject recommend = this.recommendList.optJSONObject(index);
        String photoUrl = recommend.optString("studentphoto");
        if (!TextUtils.isEmpty(photoUrl)) {
            photoUrl = "http://img.music-school.example/" + photoUrl;
            ImageLoader imageLoader = TelteTroRequestManager.getInstance().getImageLoader();
            imageLoader.get(photoUrl, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                {
                    if (response.getBitmap() != null) {
                        imgRecommendPortrait.setImageBitmap(response.getBitmap());
                    }
                    else {
                        imgRecommendPortrait.setImageResource(R.drawable.portrait);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    imgRecommendPortrait.setImageResource(R.drawable.portrait);
                }
            });
        }
        else {
            imgRecommendPortrait.setImageResource(R.drawable.portrait);
        }

        txtRecommendName.setText(recommend.optString("studentname"));
        // "assesstime" is read as milliseconds and formatted by BStringUtils with a year, month
        // and day pattern; a missing value reads as 0.
        txtRecommendDate.setText(BStringUtils.formatDate(recommend.optLong("assesstime"), "yyyy年M月d日"));
        txtRecommendBody.setText(recommend.optString("assesscontent"));
    }

    /**
     * The most recent course request, kept so onCourseDurationChanged can cancel it before sending
     * the next one.
     */
    TelteTroJSONRequest courseListRequest;

    /**
     * Sets the follow icon from "isCollect" in the reply, written with a capital C unlike the
     * "iscollect" field of the detail response; a non-success code only toasts.
     */
    Response.Listener<JSONObject> likeCallback = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response)
        {
            if ("success".equals(response.optString("code"))) {
                if (response.optInt("isCollect") == 1) {
                	btnLike.setImageResource(R.drawable.cancelfollow_text_selector);
                }
                else {
                	btnLike.setImageResource(R.drawable.follow_text_selector);
                }
            }
            else {
                BToast.toast(response.optString("description"));
            }

        }
    };

    /**
     * On success, replaces the course data with "timearr" and shows the list; an empty or missing
     * array hides the list and divider. A non-success code toasts and leaves the previous list
     * unchanged.
     */
    Response.Listener<JSONObject> courseListCallback = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response)
        {
            if ("success".equals(response.optString("code"))) {
                JSONArray timearr = response.optJSONArray("timearr");
                if (timearr != null && timearr.length() > 0) {
                    courseListAdapter.setDateSet(timearr);
                    courseListAdapter.notifyDataSetChanged();
                    courseDivider.setVisibility(View.VISIBLE);
                    courseListView.setVisibility(View.VISIBLE);
                }
                else {
                    courseDivider.setVisibility(View.GONE);
                    courseListView.setVisibility(View.GONE);
                }
            }
            else {
                BToast.toast(response.optString("description"));
            }

        }
    };

    /**
     * Any network failure hides the course list and divider and toasts a fixed message.
     */
    Response.ErrorListener courseListErrorCallback = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error)
        {
            courseDivider.setVisibility(View.GONE);
            courseListView.setVisibility(View.GONE);
            BToast.toast("获取课程列表失败");
        }
    };


    /**
     * Lists every recommendation, but a row whose item is marked selected hides its content and
     * divider, since that item is already shown in the detail area. It reads the same JSONObjects
     * as recommendList, so the flags written in onResponse and in the click handler reach it.
     */
    class RecommendListAdapter extends BaseAdapter {

        private JSONArray items;

        public RecommendListAdapter(JSONArray items)
        {
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items == null ? 0 : items.length();
        }

        @Override
        public Object getItem(int position)
        {
            return items.optJSONObject(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_recommend, parent, false);
            }

            JSONObject item = items.optJSONObject(position);

            View context = convertView.findViewById(R.id.content);
            View divider = convertView.findViewById(R.id.divider);
            TextView txtContent = (TextView) convertView.findViewById(R.id.content_text);
            TextView txtName = (TextView) convertView.findViewById(R.id.name_text);
            TextView txtTime = (TextView) convertView.findViewById(R.id.time_text);

            // optBoolean returns false when "selected" is missing.
            boolean selected = item.optBoolean("selected");
            if (selected) {
                context.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
            else {
                txtContent.setText(item.optString("assesscontent"));
                txtName.setText(item.optString("studentname"));
                txtTime.setText(BStringUtils.formatDate(item.optLong("assesstime"), "yyyy年M月d日"));
                context.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Draws one row per course from the array set by setDateSet. A course whose local calendar day
     * is before today counts as finished: it shows no date or time, gets a finished label, may
     * show its comment count, and has a faded title.
     */
    class CourseListAdapter extends BaseAdapter {

        private final DateFormat dateFormat = new SimpleDateFormat("M月d日");
        private final DateFormat dateFormat2 = new SimpleDateFormat("yyyy年M月d日");
        private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        /**
         * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
         */
        private final long millisOfDay = 1000 * 60 * 60 * 24;

        private JSONArray items;

        public void setDateSet(JSONArray items)
        {
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items == null ? 0 : items.length();
        }

        @Override
        public Object getItem(int position)
        {
            return items.optJSONObject(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_course_related, parent, false);
            }

            JSONObject item = (JSONObject) items.optJSONObject(position);

            View divider = convertView.findViewById(R.id.item_course_related_divider);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.item_course_related_title_txt);
            View imgDate = convertView.findViewById(R.id.item_course_related_date_img);
            View imgTime = convertView.findViewById(R.id.item_course_related_time_img);
            TextView txtDate = (TextView) convertView.findViewById(R.id.item_course_related_date_txt);
            TextView txtTime = (TextView) convertView.findViewById(R.id.item_course_related_time_txt);
            TextView txtFinished = (TextView) convertView.findViewById(R.id.item_course_related_finished_txt);
            TextView txtComment = (TextView) convertView.findViewById(R.id.item_course_related_comment_txt);

            // title
            String coursetitle = item.optString("coursetitle");
            if (TextUtils.isEmpty(coursetitle)) {
                txtTitle.setText("课程标题尚未确定");
            }
            else {
                txtTitle.setText(coursetitle);
            }

            // date & time
            long dateValue = item.optLong("coursetimedate");
            Date courseDate = new Date(dateValue);
            Date now = new Date();
            TimeZone tz = TimeZone.getDefault();
            // Adding the zone offset before dividing by millisOfDay turns each instant into a
            // local day number, so only the calendar day is compared. With an offset of
            // 28,800,000, a course at 86,000,000 falls on day 1, and if now is on day 2 the course
            // is finished; a course earlier on the same day is not. A dateValue of 0 is never
            // finished.
            boolean finished = dateValue > 0 && (dateValue + tz.getOffset(dateValue)) / millisOfDay
                    < (now.getTime() + tz.getOffset(now.getTime())) / millisOfDay;

            String date = null;
            String time = null;

            if (!finished) {
                // A course in the current year shows month and day only; one in another year also
                // shows the year.
                if (courseDate.getYear() == now.getYear()) {
                    date = dateFormat.format(courseDate);
                }
                else {
                    date = dateFormat2.format(courseDate);
                }
                time = timeFormat.format(courseDate);
            }

            // An empty date, which only happens for finished courses here, hides both the icon and
            // the text.
            if (TextUtils.isEmpty(date)) {
                imgDate.setVisibility(View.GONE);
                txtDate.setVisibility(View.GONE);
            }
            else {
                imgDate.setVisibility(View.VISIBLE);
                txtDate.setVisibility(View.VISIBLE);
                txtDate.setText(date);
            }

            if (TextUtils.isEmpty(time)) {
                imgTime.setVisibility(View.GONE);
                txtTime.setVisibility(View.GONE);
            }
            else {
                imgTime.setVisibility(View.VISIBLE);
                txtTime.setVisibility(View.VISIBLE);
                txtTime.setText(time);
            }

            // A zero or far-future value overrides the text of both fields with a placeholder. For
            // 0 the course is not finished, so the date and time views were already made visible
            // above and now show the placeholder.
            if (dateValue == 0 || dateValue >= BDateTimeControl.DATE_TOBE) {
                txtDate.setText("待定");
                txtTime.setText("待定");
            }
            txtFinished.setVisibility(finished ? View.VISIBLE : View.GONE);

            // comment
            int commentCount = item.optInt("commentcount");
            // The comment count is shown only on finished courses that have at least one comment.
            if (finished && commentCount > 0) {
                txtComment.setVisibility(View.VISIBLE);
                txtComment.setText(commentCount + "条推荐语");
            }
            else {
                txtComment.setVisibility(View.GONE);
            }

            // alpha
            txtTitle.setAlpha(finished ? 0.3f : 1);
            // The last row draws no divider below it.
            divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

            return convertView;
        }
    }

    /**
     * Draws the time-range chips; position 0 is an empty placeholder and every other position
     * shows its range on a selected or unselected background.
     */
    class TimeListAdapter extends BaseAdapter {

        private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("M/d", Locale.CHINA);
        private final SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yy/M/d", Locale.CHINA);

        private List<JSONObject> list = null;

        public TimeListAdapter(List<JSONObject> list)
        {
            this.list = list;
        }

        @Override
        public int getCount()
        {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position)
        {
            int count = getCount();
            // Out-of-range positions return null instead of throwing, so getTime, isSelected and
            // setSelected accept any index, including 0 with its null placeholder.
            return position >= 0 && position < count ? this.list.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_syllabus_time, parent, false);
            }
            TextView timeText = (TextView) convertView.findViewById(R.id.time);

            if (position == 0) {
                timeText.setVisibility(View.GONE);
            }
            else {
                timeText.setVisibility(View.VISIBLE);
                timeText.setBackgroundResource(isSelected(position) ? R.drawable.rounded_rectangle_green2 : R.drawable.rounded_rectangle_gray3);
                showText(timeText, position);
            }

            return convertView;
        }

        public String getTime(int position)
        {
            String time = null;
            JSONObject item = (JSONObject) getItem(position);
            if (item != null) {
                String value = item.optString("time");
                // A missing or blank "time" is returned as null, which tells
                // onCourseDurationChanged not to send a request.
                if (value != null && value.trim().length() != 0) {
                    time = value;
                }
            }
            return time;
        }

        public boolean isSelected(int position)
        {
            boolean selected = false;
            JSONObject item = (JSONObject) getItem(position);
            if (item != null) {
                selected = item.optBoolean("selected", false);
            }
            return selected;
        }

        /**
         * A null item, such as the placeholder at 0, is skipped, so marking it selected does
         * nothing.
         */
        public void setSelected(int position, boolean selected)
        {
            JSONObject item = (JSONObject) getItem(position);
            if (item != null) {
                try {
                    item.put("selected", selected);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Expects "start|end" with both parts in milliseconds; each part must parse as a long, and
         * a string without exactly two parts is shown raw. If either end formats as empty, a
         * placeholder is shown instead of the range.
         */
        private void showText(TextView textView, int position)
        {
            SpannableStringBuilder ss;
            String time = getTime(position);
            if (time == null) {
                textView.setText("");
            }
            else {
                String[] duration = time.split("\\|");
                if (duration != null && duration.length == 2) {
                    String start = formatDate(Long.parseLong(duration[0]));
                    String end = formatDate(Long.parseLong(duration[1]));

                    if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                        textView.setText("待定");
                        return;
                    }

                    ss = new SpannableStringBuilder(start + "-" + end);
                    // In the short month/day form, the day part of each end is enlarged by 1.17.
                    // For start "3/15" and end "4/2" the text is "3/15-4/2": the start span covers
                    // 2 to 4, which is "15", and the end span covers 4 + 1 + 2 = 7 to 4 + 3 + 1 =
                    // 8, which is "2".
                    if (start.length() <= 5) {
                        int pos = start.indexOf("/");
                        ss.setSpan(new RelativeSizeSpan(1.17f), pos + 1, start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (end.length() <= 5) {
                        int pos = end.indexOf("/");
                        // The end offset adds start.length() plus 1 for the "-" between the two
                        // parts.
                        ss.setSpan(new RelativeSizeSpan(1.17f), start.length() + pos + 2, start.length() + end.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    textView.setText(ss);
                }
                else {
                    textView.setText(time);
                }
            }
        }

        /**
         * Uses the short form for the current year and the form with a two-digit year otherwise.
         * Date.getYear counts from 1900, so the second branch holds for years before 3000; later
         * years return an empty string, which showText turns into the placeholder.
         */
        private String formatDate(long dateValue)
        {
            Date date = new Date(dateValue);
            Date now = new Date();

            if (date.getYear() == now.getYear()) {
                return DATE_FORMAT.format(date);
            }
            else if (date.getYear() < 1100) {
                return DATE_FORMAT2.format(date);
            }
            return "";
        }
    }

    /**
     * Draws the media strip: the first position is a spacer, the last is an empty cell, and each
     * position between shows a thumbnail with a play overlay on videos.
     */
    class PVListAdapter extends BaseAdapter {

        private List<JSONObject> list = null;

        public PVListAdapter(List<JSONObject> list)
        {
            this.list = list;
        }

        @Override
        public int getCount()
        {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position)
        {
            int count = getCount();
            return position >= 0 && position < count ? this.list.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_pv_thumbnail, parent, false);
            }

            View spacer = convertView.findViewById(R.id.spacer);
            View playView = convertView.findViewById(R.id.play);
            final ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);

            if (position == 0) {
                spacer.setVisibility(View.VISIBLE);
                playView.setVisibility(View.GONE);
                thumbnail.setVisibility(View.GONE);
            }
            else if (position == getCount() - 1) {
                spacer.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                thumbnail.setVisibility(View.GONE);
            }
            else {
                // The play overlay appears only for items with a non-blank video address.
                playView.setVisibility(isVideo(position) ? View.VISIBLE : View.GONE);
                thumbnail.setVisibility(View.VISIBLE);

                String image = getImage(position);
                if (image == null) {
                    // Items without any image path show the default picture, fit to the centre
                    // rather than cropped.
                    thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    thumbnail.setImageResource(R.drawable.default_image);
                }
                else {
                    // A final copy of the view for the listener; the listener may run after
                    // getView returns, once the image has loaded.
                    final ImageView img = thumbnail;

                    image = "http://img.music-school.example/" + image;
                    ImageLoader imageLoader = TelteTroRequestManager.getInstance().getImageLoader();
                    imageLoader.get(image, new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                        {
                            // A null bitmap, which also comes on an immediate uncached call, shows
                            // the default image until the real one arrives.
                            if (response.getBitmap() != null) {
                                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                img.setImageBitmap(response.getBitmap());
                            }
                            else {
                                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                img.setImageResource(R.drawable.default_image);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            img.setImageResource(R.drawable.default_image);
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Takes the first non-blank of the video poster, small, middle and big picture paths, in
         * that order. An item where all four are blank gives null, and any other result is
         * trimmed.
         */
        private String getImage(int position)
        {
            String image = null;
            JSONObject item = (JSONObject) getItem(position);
            if (item != null) {
                image = item.optString("videopicurl");
                if (image == null || image.trim().length() == 0) {
                    image = item.optString("picsmallurl");
                }
                if (image == null || image.trim().length() == 0) {
                    image = item.optString("picmiddleurl");
                }
                if (image == null || image.trim().length() == 0) {
                    image = item.optString("picbigurl");
                }
                if (image != null && image.trim().length() == 0) {
                    image = null;
                }
            }
            return image == null ? null : image.trim();
        }

        /**
         * An item counts as a video only when "videovidurl" holds a non-blank value; a null item
         * at a sentinel position is never a video.
         */
        private boolean isVideo(int position)
        {
            boolean video = false;
            JSONObject item = (JSONObject) getItem(position);
            if (item != null) {
                String url = item.optString("videovidurl");
                if (url != null && url.trim().length() > 0) {
                    video = true;
                }
            }
            return video;
        }

    }

}
