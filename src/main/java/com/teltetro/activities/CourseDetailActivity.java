/*
 * Shows the detail page of one course: it fetches the course from the server, fills the scrolling
 * page from the reply, and handles every action the page offers. onCreate calls init to look up
 * the views and install the title-bar fade, then calls sendRequest to post a "toDetail" query. On
 * a "success" reply, onResponse stores the JSON in the response field and calls bindData, which
 * fills the views and attaches the click listeners. From then on, onClick reads that stored JSON
 * to handle enrolment, sharing, favouriting, navigation, and the teacher's edit and delete menu.
 * PriceAdapter renders the bulk price tiers and ClassAdapter renders the other classes of the
 * course. sendRequest and deleteCourse share currentRequest, so starting one cancels the other if
 * it is still pending.
 */
package com.teltetro.activities;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.location.BDLocation;
import com.teltetro.MyApplication;
import com.teltetro.activities.fragments.UnableEnrollFragment;
import com.teltetro.bean.AssessmentBean;
import com.teltetro.common.BNetworkWrapper;
import com.teltetro.common.BUser;
import com.teltetro.common.IAsyncDataCallback;
import com.teltetro.controls.BCommonTitle;
import com.teltetro.controls.BCustomScrollView;
import com.teltetro.controls.BDateTimeControl;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.LoadingDialogFragment;
import com.teltetro.controls.dialogs.MenuDialog;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.teltetro.share.FriendZoneShare;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

/**
 * 课程详情
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * View references are looked up once in init. Apart from the title bar, they are only filled
     * and given listeners in bindData, after a successful reply.
     */
    BCommonTitle commonTitle;
    BCustomScrollView scrollView;
    NetworkImageView imgCourseBg;
    TextView txtTitle1, txtTitle2, txtTitle3Count, txtTeacherName, txtTeacherDescription;
    View title3Container, teacherContainer;
    ImageView imgTeacherPortrait;
    TextView txtCourseDescription;
    Button btnCourseDescriptionMore;
    TextView txtPrice;
    ProgressBar progressBar;
    TextView txtStudentNumber, txtStudentLimitNumber;
    GridView priceGridView;
    TextView txtCourseDate, txtCourseTime, txtCourseDuration, txtCourseDistance, txtCourseLocation;
    NetworkImageView imgMap;
    View mapContainer;
    ViewGroup chatContainer, studentPortraitContainer;
    ImageView studentPortrait1, studentPortrait2, studentPortrait3, studentPortrait4;
    TextView txtChatPersonNumber;
    View recommendContainer;
    ImageView imgRecommendPortrait;
    TextView txtRecommendName, txtRecomendDate, txtRecomendDetail;
    Button btnRecommendMore;
    TextView txtRelatedCourseHeader, txtRelatedCourseFooter;
    ListView relatedCourseList;
    View otherContainer, relatedCourseFooter;
    ImageView imgShareIcon, imgLikeIcon;
    View btnShare, btnLike, btnRaisePrice;
    Button btnApply;
    
    /**
     * Each formatter uses the default locale and time zone. dateFormat gives a short month and
     * day, such as "3月5日" for March 5. dateFormat2 adds the year, and ClassAdapter uses it when a
     * class falls in a different year. timeFormat gives a 24-hour time such as "14:30".
     */
    final DateFormat dateFormat = new SimpleDateFormat("M月d日");
    final DateFormat dateFormat2 = new SimpleDateFormat("yyyy年M月d日");
    final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000. It is used to step to the next
     * day and to turn timestamps into day numbers.
     */
    final long millisOfDay = 24 * 60 * 60 * 1000;
    
    /**
     * Both adapters are created in bindData, and only when the reply holds price tiers or other
     * classes. Until then they stay null.
     */
    PriceAdapter priceAdapter;
    ClassAdapter classAdapter;
    
    /**
     * courseId and lession come from the intent extras and are sent with the detail query.
     * syllabusid starts from the extras but is replaced by the server's value in bindData.
     * downPrice is the last price tier's unit price and stays 0 when there are no tiers.
     */
    int courseId, lession, syllabusid, downPrice;

    /**
     * The last reply whose code was "success". It is null until then. A failed reply does not
     * replace it, so the page keeps showing the previous data.
     */
    JSONObject response;
    /**
     * Shown when a request starts, and dismissed by both the success and the error callbacks of
     * that request.
     */
    LoadingDialogFragment progressDailog;
    
    /**
     * The one in-flight request, either the detail query or the delete request. Each new request
     * cancels this one first if it has not been cancelled yet.
     */
    TelteTroJSONRequest currentRequest;
    
    /**
     * A new instance is made each time the title's right button is tapped. Its edit, delete and
     * close buttons report to this activity's onClick, which dismisses it.
     */
    MenuDialog menuDialog;
    
    /**
     * Hidden in bindData when the reply has no price tiers.
     */
    ImageView toShow;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in a fixed order. Extras are read first so the query carries the right
        // ids, and init must run before sendRequest because the reply callbacks write into the
        // views that init looks up.
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getIntent().getExtras();
        // With no extras, courseId, lession and syllabusid stay 0, and 0 is what the query sends.
        if(bundle != null) {
            courseId = bundle.getInt("courseid");
            lession = bundle.getInt("lession");
            syllabusid =bundle.getInt("syllabusid");
        }
        
        progressDailog = LoadingDialogFragment.getInstance();
        
        init();
        sendRequest();    
        
        // Registers this activity with the application object.
        MyApplication.addActivity(this);
    }
    
    
    @Override
    protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking. The onResume call here is paired with the onPause call
		// below.
		MobclickAgent.onResume(this);
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    /**
     * Builds a POST to the course servlet with two form parameters: method="toDetail", and
     * servicestr holding a JSON string of the ids plus the last known location if there is one.
     * The reply goes to this activity's onResponse or onErrorResponse.
     */
    private void sendRequest() {
        progressDailog.show(getSupportFragmentManager());

        // Cancelling an earlier query that is still pending keeps a late stale reply from
        // rebinding the page after this one.
        if(currentRequest != null && !currentRequest.isCanceled()) {
            currentRequest.cancel();
        }
        RequestQueue queue = TelteTroRequestManager.getInstance()
                .getRequestQueue();

        currentRequest = new TelteTroJSONRequest(Method.POST,
                "http://www.course-site.example/IQueryCourseReleaseServlet", this, this);

        HashMap<String, String> params = new HashMap<String, String>();
        
        JSONObject json = new JSONObject();
        
        try {
            // Reads the last fix from the Baidu map plugin. Before any fix exists, nowx and nowy
            // are left out and the server gets only courseid and lession.
            BaiduMapPlug plug = (BaiduMapPlug)PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
            BDLocation lastLocation = plug.getLocation();
            if(lastLocation != null) {
                // Coordinates are sent as strings, with latitude under nowx and longitude under
                // nowy. The reply uses the same convention for placex and placey.
                json.put("nowx", String.valueOf(lastLocation.getLatitude()));
                json.put("nowy", String.valueOf(lastLocation.getLongitude()));
            }
        	json.put("courseid", courseId);
        	json.put("lession", lession);
		} catch (JSONException e) {
			e.printStackTrace();
		}

        params.put("method", "toDetail");
        params.put("servicestr", json.toString());

        currentRequest.setParams(params);
        queue.add(currentRequest);
    }
    
    private void init() {
        // Inflates the layout first, because every findViewById below searches it.
        setContentView(R.layout.activity_course_detail);

        commonTitle = (BCommonTitle)findViewById(R.id.activity_course_detail_title);
        
        // The title's right button reports to onClick, which tells it apart by comparing view ids.
        commonTitle.setRightImgCallback(this);
        scrollView = (BCustomScrollView)findViewById(R.id.activity_course_detail_scrollview);
        imgCourseBg = (NetworkImageView)findViewById(R.id.activity_course_detail_course_bg);
        txtTitle1 = (TextView)findViewById(R.id.activity_course_detail_title1_txt);
        txtTitle2 = (TextView)findViewById(R.id.activity_course_detail_title2_txt);
        title3Container = findViewById(R.id.activity_course_detail_title3_txt);
        txtTitle3Count = (TextView)findViewById(R.id.activity_course_detail_title3_count_txt);
        imgTeacherPortrait = (ImageView)findViewById(R.id.activity_course_detail_teacher_portrait);
        txtTeacherName = (TextView)findViewById(R.id.activity_course_detail_teacher_name_txt);
        txtTeacherDescription = (TextView)findViewById(R.id.activity_course_detail_teacher_description_txt);
        teacherContainer = findViewById(R.id.activity_course_detail_teacher_container);
        txtCourseDescription = (TextView)findViewById(R.id.activity_course_detail_course_description_txt);
        btnCourseDescriptionMore = (Button)findViewById(R.id.activity_course_detail_course_description_btn);
        txtPrice = (TextView)findViewById(R.id.activity_course_detail_price_txt);
        progressBar = (ProgressBar)findViewById(R.id.activity_course_detail_progress_bar);
        txtStudentNumber = (TextView)findViewById(R.id.activity_course_detail_student_number_txt);
        txtStudentLimitNumber = (TextView)findViewById(R.id.activity_course_detail_student_number_limit_txt);
        priceGridView = (GridView)findViewById(R.id.activity_course_detail_price_gridview);
        txtCourseDate = (TextView)findViewById(R.id.activity_course_detail_course_date_txt);
        txtCourseTime = (TextView)findViewById(R.id.activity_course_detail_course_time_txt);
        txtCourseDuration = (TextView)findViewById(R.id.activity_course_detail_course_duration_txt);
        txtCourseDistance = (TextView)findViewById(R.id.activity_course_detail_course_distance_txt);
        imgMap = (NetworkImageView)findViewById(R.id.activity_course_detail_map);
        txtCourseLocation = (TextView)findViewById(R.id.activity_course_detail_course_location_txt);
        mapContainer = findViewById(R.id.activity_course_detail_course_location_container);
        chatContainer = (ViewGroup)findViewById(R.id.activity_course_detail_chat_container);
        studentPortraitContainer = (ViewGroup)findViewById(R.id.activity_course_detail_student_portrait_list);
        studentPortrait1 = (ImageView)findViewById(R.id.activity_course_detail_student_portrait1);
        studentPortrait2 = (ImageView)findViewById(R.id.activity_course_detail_student_portrait2);
        studentPortrait3 = (ImageView)findViewById(R.id.activity_course_detail_student_portrait3);
        studentPortrait4 = (ImageView)findViewById(R.id.activity_course_detail_student_portrait4);
        txtChatPersonNumber = (TextView)findViewById(R.id.activity_course_detail_chat_person_number_txt);
        recommendContainer = findViewById(R.id.activity_course_detail_recommend_container);
        imgRecommendPortrait = (ImageView)findViewById(R.id.activity_course_detail_recommend_portrait);
        txtRecommendName = (TextView)findViewById(R.id.activity_course_detail_recommend_name_txt);     
        txtRecomendDate = (TextView)findViewById(R.id.activity_course_detail_recommend_date_txt);
        txtRecomendDetail = (TextView)findViewById(R.id.activity_course_detail_recommend_detail_txt);
        btnRecommendMore = (Button)findViewById(R.id.activity_course_detail_recommend_more_btn);
        txtRelatedCourseHeader = (TextView)findViewById(R.id.activity_course_detail_course_list_header_txt);
        relatedCourseList = (ListView)findViewById(R.id.activity_course_detail_course_list);
        relatedCourseFooter = findViewById(R.id.activity_course_detail_course_list_footer);
        txtRelatedCourseFooter = (TextView)findViewById(R.id.activity_course_detail_course_list_footer_txt);
        otherContainer = findViewById(R.id.activity_course_detail_other_container);
        imgShareIcon = (ImageView)findViewById(R.id.activity_course_detail_share_icon);
        imgLikeIcon = (ImageView)findViewById(R.id.activity_course_detail_like_icon);
        btnShare =  findViewById(R.id.activity_course_detail_share_btn);
        btnLike = findViewById(R.id.activity_course_detail_like_btn);
        btnApply = (Button)findViewById(R.id.activity_course_detail_apply_btn);
        btnRaisePrice = findViewById(R.id.raisePrice);
        
        toShow = (ImageView) findViewById(R.id.toShow);
        
        // The page stays hidden until bindData makes it visible, so the empty layout is never
        // shown while the query is loading.
        scrollView.setVisibility(View.INVISIBLE);
        txtPrice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        
        
        // Fades the title bar and its divider between transparent and translucent black. The fade
        // runs only when the scroll offset crosses imageHeight. For example, with imageHeight 300,
        // scrolling from 280 to 310 fades to dark, scrolling from 310 to 350 changes nothing, and
        // scrolling back to 290 fades to clear.
        scrollView.setOnScrollListener(new BCustomScrollView.OnScrollListener() {
            
            // The colours are ARGB. 0 is fully transparent. 0xb2000000 is black with alpha 0xb2
            // (about 70%), and the divider's 0xe5000000 is black at about 90%.
            private int backgroundColor = 0;
            private int backgroundColor2 = 0xb2000000;
            
            private int dividerColor = 0;
            private int dividerColor2 = 0xe5000000;
            
            @Override
            public void onScroll(int scrollY) {
                // lastScrollY is updated on every change, so each crossing is detected exactly
                // once per direction.
                if(scrollY != lastScrollY) {
                    ObjectAnimator animator = null;
                    ObjectAnimator dividerAnimator = null;
                    
                    if(lastScrollY < imageHeight && scrollY >= imageHeight) {
                        // ObjectAnimator.ofInt with a single value animates from the property's
                        // current value to that value, so an interrupted fade continues from
                        // wherever the colour is.
                        animator = ObjectAnimator.ofInt(commonTitle, "backgroundColor",
                                new int[]{backgroundColor2});
                        dividerAnimator = ObjectAnimator.ofInt(commonTitle.getDivider(), "backgroundColor",
                                new int[]{dividerColor2});

                    } else if(lastScrollY >= imageHeight && scrollY < imageHeight) {
                        animator = ObjectAnimator.ofInt(commonTitle, "backgroundColor",
                                new int[]{backgroundColor});
                        dividerAnimator = ObjectAnimator.ofInt(commonTitle.getDivider(), "backgroundColor",
                                new int[]{dividerColor});
                    } 
                    lastScrollY = scrollY;
                    
                    if(animator != null) {
                        // Cancels a fade that is still running before starting the new one, so two
                        // animators never write the same background at once.
                        if(titleAnimator != null && titleAnimator.isRunning()) {
                            titleAnimator.cancel();
                        }
                        if(titleDividerAnimator != null && titleDividerAnimator.isRunning()) {
                            titleDividerAnimator.cancel(); 
                        }
                        
                        animator.setDuration(800);
                        // Without ArgbEvaluator the colour int would be interpolated as a plain
                        // number and flash through unrelated colours. ArgbEvaluator blends each
                        // channel separately.
                        animator.setEvaluator(new ArgbEvaluator());
                        animator.start();
                        
                        dividerAnimator.setDuration(800);
                        dividerAnimator.setEvaluator(new ArgbEvaluator());
                        dividerAnimator.start();
                        
                        titleAnimator = animator;
                        titleDividerAnimator = dividerAnimator;
                    }
                }
            }
        });
        
        // The scroll offset at which the title bar switches colour, read in pixels from a
        // dimension resource.
        imageHeight = getResources().getDimensionPixelSize(R.dimen.course_background_height2);
    }
    
    private void bindData() {
        // Runs only from onResponse after a "success" reply and reads everything from the response
        // field. Repeated calls rebind the same views.
        scrollView.setVisibility(View.VISIBLE);
        
        final ImageLoader imageLoader = TelteTroRequestManager.getInstance().getImageLoader();
        
        int isTeacher = response.optInt("isteacher");
        
        // A server flag of 1 marks the viewer as this course's teacher. The teacher gets the
        // "more" menu icon on the title bar; everyone else has the right image cleared with zeros.
        if(isTeacher == 1) {
            commonTitle.setRightImg(R.drawable.menu_more, R.string.app_name);
        } else {
            commonTitle.setRightImg(0, 0);
        }
        
        // The server's syllabusid overrides the one from the intent. Deleting, enrolling and the
        // comment list all use this value.
        syllabusid = response.optInt("syllabusid");
        
        // Bind Course Basis Data
        JSONArray tags = response.optJSONArray("tagarray");
        // Tags are joined with single spaces, so ["A","B","C"] becomes "A B C". The line is hidden
        // when the array is missing or empty.
        if(tags != null && tags.length() > 0) {
            txtTitle1.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder(tags.optString(0));
            for (int i = 1; i < tags.length(); i++) {
                sb.append(" ").append(tags.optString(i));
            }
            txtTitle1.setText(sb.toString());
        } else {
            txtTitle1.setVisibility(View.GONE);
        }
        
        courseTitle = response.optString("coursetitle");
        // optString returns an empty string for a missing key, so this one check covers both an
        // absent title and a blank one.
        if(TextUtils.isEmpty(courseTitle)) {
            txtTitle2.setText("课程标题标题尚未确定");
        } else {
            txtTitle2.setText(courseTitle);
        }
        
        // This local value shadows the field. It only sets the displayed class count, and a count
        // of 0 or less hides that row.
        int lession = response.optInt("lession");
        if(lession > 0) {
            txtTitle3Count.setText(""+lession);
            title3Container.setVisibility(View.VISIBLE);
        } else {
            title3Container.setVisibility(View.GONE);
        }
        
        String url = response.optString("coursephoto");
        // The background image shows while the photo loads or when loading fails. The reply holds
        // a relative path that is appended to the image host.
        imgCourseBg.setDefaultImageResId(R.drawable.bg);
        imgCourseBg.setErrorImageResId(R.drawable.bg);
        
        if(!TextUtils.isEmpty(url)) {
            imgCourseBg.setImageUrl("http://img.course-site.example/"
                    + url, imageLoader);
        }
        
        String teacherPortraitUrl = response.optString("teacherphoto");
        //老师头像
        if (TextUtils.isEmpty(teacherPortraitUrl)) {
            imgTeacherPortrait.setImageResource(R.drawable.icon);
        } else {
            imageLoader
                    .get("http://img.course-site.example/"
                            + teacherPortraitUrl,
                            new ImageLoader.ImageListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                 
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response,
                                        boolean isImmediate) {
                                    if (response.getBitmap() != null) {
                                        imgTeacherPortrait.setImageBitmap(response.getBitmap());
                                    } 
                                }
                            });
        }
        
        txtTeacherName.setText(response.optString("teachername"));
        txtTeacherDescription.setText(response.optString("teacherabstract"));
        
        String courseDesc = response.optString("coursedesc");
        txtCourseDescription.setText(courseDesc);
        // The expand button appears only when the description is longer than 70 characters.
        // onClick switches the text between 3 lines and unlimited lines.
        if(courseDesc != null && courseDesc.length() > 70) {
            btnCourseDescriptionMore.setVisibility(View.VISIBLE);
        } else {
            btnCourseDescriptionMore.setVisibility(View.GONE);
        }
        
        txtPrice.setText(response.optString("nowprice"));
        
        int currentCount = response.optInt("applaycount");
        int maxCount = response.optInt("maxcount");
        int minCount = response.optInt("mincount");
        
        // Progress is min(current, max) / max × 100. For example, 12 of 20 gives 60, and 25 of 20
        // is capped at 100. A max of 0 sets 0 instead of dividing by zero.
        if(maxCount == 0) {
            progressBar.setProgress(0);
        } else {
            progressBar.setProgress((int)(((float)Math.min(currentCount, maxCount) / maxCount) * 100));
        }
        
        // When the signup count equals the cap, only "N人报满" (full) is shown, in red. Otherwise the
        // page shows the signup count plus either the cap, once the minimum is reached, or the
        // minimum needed to open. For example, 3 signed up with a minimum of 5 gives "满5人开课".
        if(currentCount == maxCount) {
            txtStudentNumber.setVisibility(View.GONE);
            txtStudentLimitNumber.setText(maxCount + "人报满");
            txtStudentLimitNumber.setTextColor(getResources().getColor(R.color.red_text));
        } else {
            txtStudentNumber.setVisibility(View.VISIBLE);
            txtStudentNumber.setText(response.optString("applaycount") + "人报名");
        
            if(currentCount >= minCount) {
                txtStudentLimitNumber.setText(response.optString("maxcount") + "人上限");
            } else {
                txtStudentLimitNumber.setText("满" + response.optString("mincount") + "人开课");
            }
            
            txtStudentLimitNumber.setTextColor(0xff999999);
        }
        
        int isbulk = response.optInt("isbulk");
        final JSONArray pricesArr = response.optJSONArray("pricesarr");
        // The tier grid and its divider show only when isbulk is non-zero and tiers exist. The
        // share text in onClick reads downPrice, taken from the last tier's oneprice, as the
        // lowest price.
        if(isbulk == 0 || pricesArr == null || pricesArr.length() <= 0) {
            priceGridView.setVisibility(View.GONE);
            findViewById(R.id.activity_course_detail_price_gridview_division).setVisibility(View.GONE);
        } else {
            downPrice = pricesArr.optJSONObject(pricesArr.length() - 1).optInt("oneprice");
            priceAdapter = new PriceAdapter(pricesArr);
            priceGridView.setAdapter(priceAdapter);
        }
        
        long courseDatetime = response.optLong("coursetimedate");
        String courseDate = "待定";
        String courseTime = "待定";
        // A timestamp counts as set only when it is above 0 and below BDateTimeControl.DATE_TOBE.
        // Any other value leaves both texts at "待定" (to be determined).
        if(courseDatetime > 0 && courseDatetime < BDateTimeControl.DATE_TOBE) {
            Date date = new Date(courseDatetime);
            courseDate = dateFormat.format(date);
            courseTime = timeFormat.format(date);
        }
        
        String courseDuration = response.optString("duration");
        String courseDistance = response.optString("place");
        
        // Date and time are already defaulted above and so are never empty here. Duration and
        // place come straight from the reply and may be empty.
        if(TextUtils.isEmpty(courseDate)) {
            txtCourseDate.setText("待定");
        } else {
            txtCourseDate.setText(courseDate);
        }
        
        if(TextUtils.isEmpty(courseTime)) {
            txtCourseTime.setText("待定");
        } else {
            txtCourseTime.setText(courseTime);
        }
        
        if(TextUtils.isEmpty(courseDuration)) {
            txtCourseDuration.setText("待定");
        } else {
            txtCourseDuration.setText(courseDuration);
        }
        
        if(TextUtils.isEmpty(courseDistance)) {
            txtCourseDistance.setText("待定");
        } else {
            txtCourseDistance.setText(courseDistance);
        }
        
        String placex = response.optString("placex");//纬度
        String placey = response.optString("placey");//经度
        // The map row needs both coordinates. If either is missing the row is hidden, and its text
        // and image are left untouched.
        if(TextUtils.isEmpty(placex) || TextUtils.isEmpty(placey)) {
            mapContainer.setVisibility(View.GONE);
        } else {
            mapContainer.setVisibility(View.VISIBLE);
            
            // The static map is requested at the image view's current pixel size, capped at 1024
            // on each side.
            int width = imgMap.getWidth();
            int height = imgMap.getHeight();
            width = Math.min(width, 1024);
            height = Math.min(height, 1024);
                        
            String urlFormat = "http://api.map.baidu.com/staticimage?center=%s,%s&width=%d&height=%d&zoom=14";
            
            // The center parameter takes longitude first, so placey is passed before placex.
            String url2 = String.format(urlFormat, placey, placex, width, height);
            imgMap.setImageUrl(url2, imageLoader);
          
            txtCourseLocation.setText(response.optString("placeaddr"));
        }
        
        
        //课程互动
        final JSONArray photoarr = response.optJSONArray("photoarr");
        // Up to four student portraits are shown. optString returns "" past the array's end, so
        // unused slots are hidden. The count text uses the full array length: 6 photos show four
        // portraits and "6人已经参与课堂聊天".
        if(photoarr != null && photoarr.length() > 0)
        {
            ImageView [] portraits = new ImageView[4];
            portraits[0]=studentPortrait1;
            portraits[1]=studentPortrait2;
            portraits[2]=studentPortrait3;
            portraits[3]=studentPortrait4;
        
            for (int i = 0; i < portraits.length; i++)
            {   
                String portraitUrl = photoarr.optString(i);
                if(portraitUrl == null || portraitUrl.trim().length()==0){
                    portraits[i].setVisibility(View.GONE);
                }else{
                    // The loop index is copied into a final local so each async callback writes to
                    // its own portrait slot. A failed load shows the app icon.
                    final int index = i;
                    portraits[i].setVisibility(View.VISIBLE);
                    portraitUrl = "http://img.course-site.example/"
                            + portraitUrl;
                    imageLoader
                            .get(portraitUrl,
                                    new ImageLoader.ImageListener() {
                                        @Override
                                        public void onErrorResponse(
                                                VolleyError error) {
                                            portraits[index]
                                                    .setImageResource(R.drawable.icon);
                                        }

                                        @Override
                                        public void onResponse(
                                                ImageLoader.ImageContainer response,
                                                boolean isImmediate) {
                                            if (response.getBitmap() != null) {
                                                portraits[index]
                                                        .setImageBitmap(response
                                                                .getBitmap());
                                            } 
                                        }
                                    });
                    
                }
            }
            
            txtChatPersonNumber.setText(photoarr.length() + "人已经参与课堂聊天");
        }else{
            chatContainer.setVisibility(View.GONE);
        }
        
        JSONArray assessmentJSONArray = response.optJSONArray("assessment");
        // Only the first recommendation is shown. The button states the total from assessmentcount
        // and opens the full list.
        if(assessmentJSONArray != null && assessmentJSONArray.length() > 0) {
            AssessmentBean assessmentBean = new AssessmentBean();
            JSONObject assessmentJson = assessmentJSONArray.optJSONObject(0);
            
            assessmentBean.assesscontent = assessmentJson.optString("assesscontent");
            assessmentBean.assesstime = assessmentJson.optLong("assesstime");
            assessmentBean.studentname = assessmentJson.optString("studentname");
            assessmentBean.studentphoto = assessmentJson.optString("studentphoto");
            
                // The student photo is loaded asynchronously, and load errors are ignored, leaving
                // the previous image.
                imageLoader.get(
                        "http://img.course-site.example/"
                                + assessmentBean.studentphoto,
                        new ImageLoader.ImageListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer imageContainer,
                                    boolean isImmediate) {
                                if (imageContainer.getBitmap() != null) {
                                    imgRecommendPortrait.setImageBitmap(imageContainer.getBitmap());
                                } 
                            }
                        });
              
            txtRecommendName.setText(assessmentBean.studentname);
            txtRecomendDate.setText(BUtilities.getDate(assessmentBean.assesstime));
            txtRecomendDetail.setText(assessmentBean.assesscontent);

            btnRecommendMore.setText("查看本课程全部" + response.optInt("assessmentcount") + "条推荐语");
        
            btnRecommendMore.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // syllabusid is read when the button is tapped, so the list gets the server's
                    // value set above.
                    Intent intent = new Intent(CourseDetailActivity.this, CommentListActivity.class);
                    intent.putExtra("courseid", courseId);
                    intent.putExtra("syllabusid", syllabusid);
                    startActivity(intent);
                }
            });
        } else {
            recommendContainer.setVisibility(View.GONE);
        }
        
        int classCount = response.optInt("classcount");
        int haveclassCount = response.optInt("haveclasscount");
        // The header states the total number of classes and how many are still open for signup,
        // for example "课程共8节3节可报名".
        txtRelatedCourseHeader.setText(String.format("课程共%d节%d节可报名", classCount, haveclassCount));
        
        JSONArray otherCourses = response.optJSONArray("othercrarray");
        if(otherCourses != null && otherCourses.length() > 0) {
            // The list starts limited to 3 rows. The footer appears only when there are more than
            // 3 other classes, and onClick uses it to switch between all rows and the first three.
            classAdapter = new ClassAdapter(otherCourses, 3);
            relatedCourseList.setAdapter(classAdapter);
            relatedCourseList.setOnItemClickListener(this);
           
            if(otherCourses.length() > 3) {
                txtRelatedCourseFooter.setText(String.format("查看所有%d节课", classCount));
                relatedCourseFooter.setVisibility(View.VISIBLE);
            } else {
                relatedCourseFooter.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.activity_course_detail_course_list_container).setVisibility(View.GONE);
        }
        
        // A collect flag of 1 shows the filled favourite icon.
        imgLikeIcon.setImageResource(response.optInt("iscollect") == 1 ? R.drawable.favorite2 : R.drawable.favorite); 
        
        // Formatting the course time plus one day as a date and parsing it back gives local
        // midnight at the end of the course day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");    
        String tomorrowStr = formatter.format(courseDatetime+millisOfDay) ;  
        Date tomorrowDate = null;
        // Read once so every check below compares against the same instant.
        long nowTime = System.currentTimeMillis();  
        try {
        	tomorrowDate = formatter.parse(tomorrowStr);
        } catch (Exception e) {
        	
        }
        
        // The checks are tried in order and the first match wins. Enrolled (1) and closed (4) show
        // a disabled label. A past course day or an "课程结束" (course ended) description hides the
        // button. A full class shows "已报满", even when both counts are 0. Otherwise the button is
        // enabled only for states 0, 2 and 3.
        int isApply = response.optInt("isapply");  
        //报名添加判断
		if (isApply == 1) {
			btnApply.setVisibility(View.VISIBLE);
			btnApply.setText("已报名");
			btnApply.setBackgroundColor(Color.RED);
			btnApply.setEnabled(false);
		} else if (isApply == 4) {
			btnApply.setVisibility(View.VISIBLE);
			btnApply.setText("已关闭");
			btnApply.setBackgroundColor(getResources().getColor(R.color.red_text));
			btnApply.setEnabled(false);
		} else if (tomorrowDate != null && nowTime >= tomorrowDate.getTime() && nowTime > courseDatetime) {
			btnApply.setVisibility(View.GONE);
		} else if ("课程结束".equals(response.optString("isapplydes"))) {
			btnApply.setVisibility(View.GONE);
		} else if (maxCount <= currentCount) {
			btnApply.setVisibility(View.VISIBLE);
			btnApply.setText("已报满");
			btnApply.setBackgroundColor(Color.RED);
			btnApply.setEnabled(false);
		} else {
			btnApply.setVisibility(View.VISIBLE);
			if (isApply == 0 || isApply == 2 || isApply == 3) {
				btnApply.setEnabled(true);
			} else {
				btnApply.setEnabled(false);
			}
		}
		
		int isteacher = response.optInt("isteacher");  
		// The teacher never sees the apply button, whatever the branches above decided.
		if (isteacher == 1) {
			btnApply.setVisibility(View.GONE);
		}
		
		// Click listeners are attached only here, after data exists, because onClick reads the
		// response field.
		teacherContainer.setOnClickListener(this);
        btnCourseDescriptionMore.setOnClickListener(this);
        mapContainer.setOnClickListener(this);
        chatContainer.setOnClickListener(this);
        relatedCourseFooter.setOnClickListener(this);
        
        btnShare.setOnClickListener(this);
        btnLike.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        
        // The raise-price control is wired only when tiers exist; otherwise its icon is hidden.
        // This checks the tiers alone, not isbulk.
        if(pricesArr != null && pricesArr.length() > 0) {
        	btnRaisePrice.setOnClickListener(this);
        } else {
        	toShow.setVisibility(View.GONE);
        }
        
        // Scroll to top of scrollview
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 100);
    }
    
    @Override
    public void onClick(View v) {
        // One handler serves the page, the title's right button and the menu dialog's buttons,
        // telling them apart by view id.
        int id = v.getId();
              
        if(id == commonTitle.getRightButton().getId()) {           
            // The menu layout's edit, delete and close buttons come back to this method, as the
            // branches below show.
            menuDialog = new MenuDialog(this, R.layout.item_course_detail_menu, this, new int[] {R.id.edit_button, R.id.delete_button, R.id.close_button });
            menuDialog.show();
        } else if(id == R.id.activity_course_detail_teacher_container) {
        	//跳转老师信息
        	Intent intent = new Intent(this,ProfileOtherActivity.class);
        	intent.putExtra("userid", response.optInt("teacherid"));
        	startActivity(intent);
        } else if(id == R.id.activity_course_detail_course_description_btn) {
            // The tag holds the expanded state. Null means collapsed, so the tap expands to
            // unlimited lines and sets a non-null tag. The next tap restores 3 lines and clears
            // the tag. The value 3 only serves as a non-null marker.
            if(v.getTag() == null) {
                btnCourseDescriptionMore.setText("收起");
                txtCourseDescription.setMaxLines(Integer.MAX_VALUE);
                v.setTag(3);
            } else {
                btnCourseDescriptionMore.setText("查看完整");
                txtCourseDescription.setMaxLines(3);
                v.setTag(null);
            }
        }  else if(id == R.id.activity_course_detail_course_location_container) {
        	Intent intent = new Intent(this, MapActivity.class);
        	
        	String placex = response.optString("placex");//纬度
            String placey = response.optString("placey");//经度
            // Passes the raw coordinate strings. The map title falls back to "上课地点" (class
            // location) when the course has no title.
            intent.putExtra("title", TextUtils.isEmpty(courseTitle) ? "上课地点" : courseTitle);
            intent.putExtra("lat", placex);
            intent.putExtra("lng", placey);
            startActivity(intent);
        } else if(id == R.id.activity_course_detail_chat_container) { //课程互动
            // The message board needs a login. Otherwise the login screen opens with the extras
            // to_nxet_code=101 and the course id.
            if(BUser.isLogined()) {
                Intent intent = new Intent(this, MessageBoardActivity.class);
                intent.putExtra("courseid", courseId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("to_nxet_code", 101);
                intent.putExtra("id", courseId);
                startActivity(intent);
            }
         
        }else if(id == R.id.activity_course_detail_course_list_footer) {
            // The same tag toggle as the description. Expanding sets the limit to
            // Integer.MAX_VALUE so every row shows, and collapsing restores 3 rows and the footer
            // text.
            if(v.getTag() == null) {
                txtRelatedCourseFooter.setText("收起");
                classAdapter.setLimitTo(Integer.MAX_VALUE);
                v.setTag(3);
            } else {
                txtRelatedCourseFooter.setText(String.format("查看所有%d节课", response.optInt("classcount")));
                classAdapter.setLimitTo(3);
                v.setTag(null);
            }
        } else if(id == R.id.activity_course_detail_share_btn) {
            FriendZoneShare friendZoneShare = new FriendZoneShare(this, getIntent(),null);
            // The message includes the quoted title and downPrice, and the link carries the course
            // id with lesson=0.
            friendZoneShare.setInformation((courseTitle!=null?"'"+courseTitle+"'":"") + "课程非常棒,大家一起跟我众筹吧,最低只要" + downPrice + "元", "", "http://www.course-site.example/menu/courseDetail.html?lesson=0&courseid=" + courseId);
            friendZoneShare.sendUrlLinkReq(0);
        } else if(id == R.id.activity_course_detail_like_btn) {
            if(BUser.isLogined()) {
                // The server toggles the favourite and returns the new state. Code 0 means
                // success, and the icon and toast follow the returned isCollect rather than a
                // local guess.
                BNetworkWrapper.fav(courseId, 2, new IAsyncDataCallback<JSONObject>() {
                    
                    @Override
                    public void callback(int code, JSONObject data) {
                        if(code == 0) {
                            int isCollect = data.optInt("isCollect");
                            imgLikeIcon.setImageResource(isCollect == 1 ? R.drawable.favorite2 : R.drawable.favorite);
                            if(isCollect == 0){
                            BToast.toast("成功取消收藏");
                            }else{
                            BToast.toast("成功收藏");    
                            }
                        } else {
                            BToast.toast("操作失败");
                        }
                    }
                });
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        } else if(id == R.id.activity_course_detail_apply_btn) {
        	long courseDate = response.optLong("coursetimedate");
        	// Enrolment is blocked between 3 hours (3 × 3,600,000 ms) before the start and the
        	// midnight that ends the course day. For a 15:00 class, the blocked window runs from
        	// 12:00 until 00:00 the next day. The check applies only when the date is set and the
        	// state is 0 or 3.
        	if (courseDate != BDateTimeControl.DATE_TOBE) {
				if (response.optInt("isapply") == 0 || response.optInt("isapply") == 3) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					String tomorrowStr = formatter.format(courseDate
							+ millisOfDay);
					Date tomorrowDate = null;
					try {
						tomorrowDate = formatter.parse(tomorrowStr);
					} catch (Exception e) {

					}
					long tomorrow = tomorrowDate.getTime();
					long now = System.currentTimeMillis();
					if (now <= tomorrow && now >= (courseDate - 3 * 3600000)) {
						UnableEnrollFragment unableEnrollFragment = new UnableEnrollFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("syllabusid", syllabusid);
						bundle.putInt("isShow", 1);
						bundle.putInt("isapply", response.optInt("isapply"));
						unableEnrollFragment.setArguments(bundle);
						unableEnrollFragment
								.show(getSupportFragmentManager());
						// Returning here skips the payment flow below, so inside the window only
						// the notice fragment is shown.
						return;
					}
				}
			}
        	// States 0 and 3 go to payment if logged in, or to login otherwise, and the analytics
        	// event is logged either way. State 2 shows the server's isapplydes text in the notice
        	// fragment. Any other state does nothing.
        	if (response.optInt("isapply") == 0 || response.optInt("isapply") == 3) {
        		if(BUser.isLogined()) {
        			Intent intent = new Intent(this, PayConfirmationFirstActivity.class);
        			intent.putExtra("syllabusid", syllabusid);
        			MobclickAgent.onEvent(this, "131425");
        			startActivity(intent);
        		} else {
        			Intent intent = new Intent(this, LoginActivity.class);
        			startActivity(intent);
        			MobclickAgent.onEvent(this, "131425");
        		}
        	} else {
        		if (response.optInt("isapply") == 2) {
        			UnableEnrollFragment unableEnrollFragment = new UnableEnrollFragment();
        			Bundle bundle = new Bundle();
        			bundle.putString("isapplydes",response.optString("isapplydes"));
        			unableEnrollFragment.setArguments(bundle);
        			unableEnrollFragment.show(getSupportFragmentManager());
        		}
        	}
        } else if (id == R.id.close_button) {
            menuDialog.dismiss();
        } else if(id == R.id.edit_button) {
            menuDialog.dismiss();
            
            // Go to the edit activity
            Intent intent = new Intent(this, CourseReleaseActivity.class);
            intent.putExtra("isUpdate", true);
            intent.putExtra("currentStep", 2);
            intent.putExtra("isEditEmptyOnly", true);
            intent.putExtra("courseid", courseId);
            startActivity(intent);
        } else if(id == R.id.delete_button) {
            menuDialog.dismiss();
            
            // Deleting needs confirmation. Only the positive button calls deleteCourse, and cancel
            // or back just closes the dialog.
            new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle("提示信息")
                .setMessage("确定要删除当前课程吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCourse();
                    }
                }).setNegativeButton("取消", null)
                .create().show();
           
        } else if(id == R.id.raisePrice) {
            // The same fragment class is reused, and showRaisePrice=1 selects the raise-price
            // content.
            UnableEnrollFragment unableEnrollFragment = new UnableEnrollFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("showRaisePrice", 1);
            unableEnrollFragment.setArguments(bundle);
            unableEnrollFragment.show(getSupportFragmentManager());
        }
       
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Opens another instance of this screen for the tapped class with its courseid and
        // lession. syllabusid is not passed, so the new screen takes it from its own reply.
        JSONObject item = (JSONObject)classAdapter.getItem(position);
        Intent intent = new Intent(this, CourseDetailActivity.class);
        intent.putExtra("courseid", item.optInt("courseid"));
        intent.putExtra("lession", item.optInt("lession"));
        startActivity(intent);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any network failure only dismisses the loading dialog and toasts. The page stays as it
        // was, hidden if nothing has loaded yet.
        progressDailog.dismiss();
        BToast.toast(R.string.error_network);
    }

    @Override
    public void onResponse(JSONObject response) {
        progressDailog.dismiss();
        
        // Only a reply whose code is "success" replaces the stored response and rebinds the page.
        // Any other reply just toasts the server's description.
        if ("success".equals(response.optString("code"))) {
            this.response = response;
            Log.e("", "course response :" + response.toString());
            bindData();
        } else {
            BToast.toast("" + response.optString("description"));
        }
    }
    
    private void deleteCourse() {
        // Uses the same servlet with method "delCourseSyllabus" and the server's syllabusid. It
        // goes through currentRequest, so a pending detail query is cancelled. On success the
        // screen closes.
        progressDailog.show(getSupportFragmentManager());

        if(currentRequest != null && !currentRequest.isCanceled()) {
            currentRequest.cancel();
        }
        RequestQueue queue = TelteTroRequestManager.getInstance()
                .getRequestQueue();

        currentRequest = new TelteTroJSONRequest(Method.POST,
                "http://www.course-site.example/IQueryCourseReleaseServlet", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressDailog.dismiss();
                        if ("success".equals(response.optString("code"))) {
                            finish();
                        } else {
                            BToast.toast("" + response.optString("description"));
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDailog.dismiss();
                        BToast.toast(R.string.error_network);
                    }
                });
                
        HashMap<String, String> params = new HashMap<String, String>();

        JSONObject json = new JSONObject();

        try {
            json.put("syllabusid", syllabusid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("method", "delCourseSyllabus");
        params.put("servicestr", json.toString());

        currentRequest.setParams(params);
        queue.add(currentRequest);
    }

    /**
     * Feeds the price-tier grid. Each item is a JSON object with nowcount, oneprice and
     * isdiagonal, and its position is its index in the array.
     */
    class PriceAdapter extends BaseAdapter {
        
        JSONArray items;
        int lineWidth;
        
        public PriceAdapter(JSONArray items) {
            this.items = items;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            
            // The strike-through line width is scaled from 160 px at a 720 px reference screen
            // width. A 1080 px screen gives 240, and a 480 px screen gives 106.67, rounded to 107.
            lineWidth = Math.round(160.0f * dm.widthPixels / 720);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length();
        }

        @Override
        public Object getItem(int position) {
            return items.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item;

            // Recycled cells keep their ViewHolder in the tag, so lookups and the line width are
            // done only once per cell.
            if (convertView == null) {
                item = createListItem(parent);
            } else {
                item = convertView;
            }

            setData(item, position);
            return item;
        }

        @SuppressLint("InflateParams")
        private View createListItem(ViewGroup parent) {
            View listItem = getLayoutInflater().inflate(R.layout.item_price,
                    parent, false);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.fullText = (TextView) listItem
                    .findViewById(R.id.full_text);
            viewHolder.contentView = listItem.findViewById(R.id.content_view);
            viewHolder.countText = (TextView) listItem
                    .findViewById(R.id.count_text);
            viewHolder.labelText = (TextView) listItem
                    .findViewById(R.id.label_text);
            viewHolder.priceText = (TextView) listItem
                    .findViewById(R.id.price_text);
            viewHolder.yuanText = (TextView) listItem
                    .findViewById(R.id.yuan_text);
            viewHolder.strickoutView = listItem.findViewById(R.id.strickout_view);
            viewHolder.ellipsisView = listItem.findViewById(R.id.ellipsis_view);
            
            // The width is set once when the cell is created, which is why the constructor must
            // compute lineWidth before any cell is built.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.strickoutView.getLayoutParams();
            layoutParams.width = lineWidth;
            viewHolder.strickoutView.setLayoutParams(layoutParams);
            
            listItem.setTag(viewHolder);
            return listItem;
        }

        private void setData(View listItem, int position) {
            ViewHolder viewHolder = (ViewHolder) listItem.getTag();
            if (viewHolder != null) {
                JSONObject item = items.optJSONObject(position);
                int isdiagonal = item.optInt("isdiagonal");

                int count = item.optInt("nowcount");
                int price = item.optInt("oneprice");
                
                // A price of 0 or less shows only the ellipsis. The content is made INVISIBLE
                // rather than GONE, so the cell keeps its size in the grid.
                if(price <= 0) {
                    viewHolder.contentView.setVisibility(View.INVISIBLE);
                    viewHolder.strickoutView.setVisibility(View.GONE);
                    viewHolder.ellipsisView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.contentView.setVisibility(View.VISIBLE);
                    viewHolder.countText.setText(String.valueOf(count));
                    viewHolder.priceText.setText(String.valueOf(price));
                    // An isdiagonal of 1 marks a tier as struck through, and setTextViewStyle also
                    // fades and italicises its text.
                    viewHolder.strickoutView.setVisibility(isdiagonal == 1 ? View.VISIBLE : View.GONE);

                    // Every text is restyled on each bind because cells are recycled. A
                    // struck-through style left on a reused cell would otherwise carry over to a
                    // normal tier.
                    setTextViewStyle(viewHolder.fullText, isdiagonal, false);
                    setTextViewStyle(viewHolder.countText, isdiagonal, false);
                    setTextViewStyle(viewHolder.labelText, isdiagonal, false);
                    setTextViewStyle(viewHolder.priceText, isdiagonal, true);
                    setTextViewStyle(viewHolder.yuanText, isdiagonal, false);
                    viewHolder.ellipsisView.setVisibility(View.GONE);
                }
            }
        }

        private void setTextViewStyle(TextView textView, int style, boolean isBold) {
            // Style 1 gives 0.3 alpha and italic text. Any other style gives full alpha and
            // upright text. Only the price text is bold, in either style.
            if(style == 1) {
                textView.setAlpha(0.3f);
                textView.setTypeface(Typeface.defaultFromStyle(isBold ? Typeface.BOLD_ITALIC : Typeface.ITALIC));
            } else {
                textView.setAlpha(1f);
                textView.setTypeface(Typeface.defaultFromStyle(isBold ? Typeface.BOLD: Typeface.NORMAL));
            }
        }

        private class ViewHolder {
            public TextView labelText;
            public TextView countText;
            public TextView priceText;
            public TextView yuanText; //元
            public TextView fullText;
            public View ellipsisView;
            public View strickoutView;
            public View contentView;           
        }
    }
    
    /**
     * Feeds the other-classes list and shows at most limitTo rows. getOriginalCount always reports
     * the full array length.
     */
    class ClassAdapter extends BaseAdapter {
        
        JSONArray items;
        int limitTo;
        
        public ClassAdapter(JSONArray array, int limitTo) {
            this.items = array;
            this.limitTo = limitTo;
        }
        
        public int getOriginalCount() {
            return items == null ? 0 : items.length();
        }
        
        public void setLimitTo(int limitTo) {
            this.limitTo = limitTo;
            // notifyDataSetChanged makes the ListView ask getCount again, so the new limit takes
            // effect at once.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The row count is the smaller of the array length and the limit: 5 items with a limit
            // of 3 show 3.
            return items == null ? 0 : Math.min(items.length(), limitTo);
        }

        @Override
        public Object getItem(int position) {
            return items.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // Rows have no holder, so every bind repeats the findViewById lookups below.
                convertView = getLayoutInflater().inflate(R.layout.item_course_related, parent, false);
            }
            
            JSONObject item = items.optJSONObject(position);
            View divider = convertView.findViewById(R.id.item_course_related_divider);
            TextView txtTitle = (TextView)convertView.findViewById(R.id.item_course_related_title_txt);
            View imgDate = convertView.findViewById(R.id.item_course_related_date_img);
            View imgTime = convertView.findViewById(R.id.item_course_related_time_img);
            TextView txtDate = (TextView)convertView.findViewById(R.id.item_course_related_date_txt);
            TextView txtTime = (TextView)convertView.findViewById(R.id.item_course_related_time_txt);
            TextView txtFinished = (TextView)convertView.findViewById(R.id.item_course_related_finished_txt);
            TextView txtComment = (TextView)convertView.findViewById(R.id.item_course_related_comment_txt);
            
            String coursetitle = item.optString("coursetitle");
            if(TextUtils.isEmpty(coursetitle)) {
                txtTitle.setText("课程标题尚未确定");
            } else {
                txtTitle.setText(coursetitle);
            }
            
            long date = item.optLong("coursetimedate");
            Date courseDate = new Date(date);     
            Date now = new Date();
                
            // Compares whole local days. A course is finished only when its day is before
            // today's, so a course earlier today still counts as open.
            TimeZone tz = TimeZone.getDefault();
            // Adding the zone offset before dividing by millisOfDay turns each instant into a
            // local day number. A class at 23:00 local yesterday has a smaller day number than now
            // and is finished. A class at 08:00 today, seen at 20:00, has the same day number and
            // is not. A date of 0 is never finished.
            boolean finished =  (date > 0 && (date + tz.getOffset(date))/millisOfDay < (now.getTime() + tz.getOffset(now.getTime()))/millisOfDay);
            String dateStr = null, timeStr = null;
            
            if(!finished) { // don't display date and time if it has finished
                // Same-year classes show only month and day. Classes in any other year also show
                // the year.
                if(courseDate.getYear() == now.getYear()) {
                    dateStr = dateFormat.format(courseDate);
                } else {
                    dateStr = dateFormat2.format(courseDate);
                }
                
                timeStr = timeFormat.format(courseDate);
            }
            
            if(TextUtils.isEmpty(dateStr)) {
                imgDate.setVisibility(View.GONE);
                txtDate.setVisibility(View.GONE);
            } else {
                imgDate.setVisibility(View.VISIBLE);
                txtDate.setVisibility(View.VISIBLE);
                txtDate.setText(dateStr);
            }
            
            if(TextUtils.isEmpty(timeStr)) {
                imgTime.setVisibility(View.GONE);
                txtTime.setVisibility(View.GONE);
            } else {
                imgTime.setVisibility(View.VISIBLE);
                txtTime.setVisibility(View.VISIBLE);
                txtTime.setText(timeStr);
            }
            
            // An unset date (0) or one at or past DATE_TOBE keeps the visibility set above but has
            // its texts overwritten with "待定".
            if(date == 0 || date >= BDateTimeControl.DATE_TOBE) {
                txtDate.setText("待定");
                txtTime.setText("待定");
            }
            
            txtFinished.setVisibility(finished ? View.VISIBLE : View.GONE);

            int commentCount = item.optInt("commentcount");
            // The recommendation count is shown only for finished classes that have at least one.
            if(finished && commentCount > 0) {
                txtComment.setVisibility(View.VISIBLE);
                txtComment.setText(commentCount + "条推荐语");
            } else {
                txtComment.setVisibility(View.GONE);
            }

            txtTitle.setAlpha(finished ? 0.3f : 1f);
            
            // The last row drops its divider only when the whole list has 3 or fewer items. With 3
            // items, row 2 has none. With 5 items every row keeps one, because the footer follows.
            divider.setVisibility(position == getOriginalCount() - 1 && getOriginalCount() <= 3 ? View.GONE : View.VISIBLE);            
            return convertView;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    
    /**
     * The last scroll offset the title-bar listener saw, starting at 0. Each new offset is
     * compared with it to detect a crossing of imageHeight.
     */
    int lastScrollY;
    int imageHeight;
    /**
     * The running fades are kept here so a new crossing can cancel them before starting its own.
     */
    ObjectAnimator titleAnimator;
    ObjectAnimator titleDividerAnimator;
    
    /**
     * The course title from the last reply. It is used as the map screen's title and in the share
     * text.
     */
    String courseTitle;
}
