/*
 * Shows the enrolment success screen and the other lessons of the same course, with two share
 * buttons. onCreate takes the ScheduleForPay from the "lessonInfo" extra, fills the fixed success
 * title, then posts a toDetail query to the course servlet. The success callback stores the parsed
 * CurrentResult in result. refreshView then uses it to write the lesson count line and inflate one
 * row per other lesson, graying out rows whose lesson fell on an earlier local day. Share buttons
 * and row clicks read both result and lessonInfo.
 */
package com.teltetro.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.teltetro.MyApplication;
import com.teltetro.bean.ScheduleForPay;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.teltetro.model.CurrentModel;
import com.teltetro.result.CurrentResult;
import com.teltetro.share.FriendZoneShare;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

public class PaySuccessActivity extends Activity implements View.OnClickListener, IWXAPIEventHandler {

	private TextView titleInfoTV, otherLessonTitleTV;
	private LinearLayout otherLayout;

	/**
	 * Schedule passed from the previous screen; its courseid and lesson feed the detail request
	 * and both share links.
	 */
	private ScheduleForPay lessonInfo;
	FriendZoneShare friendZoneShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		MyApplication.addActivity(this);
		lessonInfo = (ScheduleForPay) getIntent().getExtras().getSerializable("lessonInfo");
		initView();
		getLessonDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_friend_zone_textview://朋友圈
			// Both share buttons do nothing until the detail response has set result, since the
			// shared title comes from it.
			if (result == null) {
				break;
			}
			friendZoneShare = new FriendZoneShare(this, getIntent(), this);
			friendZoneShare.setInformation(result.coursetitle, "", "http://lessons.example/menu/courseDetail.html?lesson="
					+ lessonInfo.lesson + "&courseid=" + lessonInfo.courseid);
			friendZoneShare.sendUrlLinkReq(0);
			break;
		case R.id.share_weixin_textview://微信
			if (result == null) {
				break;
			}
			friendZoneShare = new FriendZoneShare(this, getIntent(), this);
			String desc = result.coursedesc;
			// The description is cut to its first 33 characters, so a 50-character description
			// keeps characters 0 to 32.
			if(desc.length() > 33)
			{
				desc = desc.substring(0, 33);
			}
			friendZoneShare.setInformation(result.coursetitle, desc, "http://lessons.example/menu/courseDetail.html?lesson="
					+ lessonInfo.lesson + "&courseid=" + lessonInfo.courseid);
			// The two share buttons differ only in the description and in the argument to
			// sendUrlLinkReq, 0 or 1.
			friendZoneShare.sendUrlLinkReq(1);
			break;
		case R.id.back_index_textview:
			MyApplication.exitActivity();
			break;
		}
	}

	/**
	 * Null until a successful toDetail response; refreshView, the share buttons and the row clicks
	 * read it.
	 */
	CurrentResult result;
	Response.Listener<JSONObject> currentCallback = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			Log.e("", "currentCallback : " + response.toString());
			// Success rebuilds the lesson list; any other code shows the server's description, and
			// the dialog is dismissed either way.
			if ("success".equals(response.optString("code"))) {
				CurrentModel model = new CurrentModel(response);
				result = model.getResult();
				refreshView();
			} else {
				BToast.toast(response.optString("description"));
			}
			BUtilities.dissmissDialog();
		}
	};
	Response.ErrorListener currentErrorCallback = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.i("", error.toString());
			BToast.toast(error.toString());
			BUtilities.dissmissDialog();
		}
	};

	private void getLessonDetail() {
		RequestQueue queue = TelteTroRequestManager.getInstance().getRequestQueue();
		TelteTroJSONRequest currentRequest = new TelteTroJSONRequest(com.android.volley.Request.Method.POST,
				"http://www.lessons.example/IQueryCourseReleaseServlet", currentCallback, currentErrorCallback);
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			// Location is optional: without a fix, only courseid and lesson are sent. Latitude
			// goes under nowx, longitude under nowy, and the lesson uses the key "lession".
			BaiduMapPlug plug = (BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
			BDLocation loc = plug.getLocation();
			if (loc != null) {
				json.put("nowx", loc.getLatitude());
				json.put("nowy", loc.getLongitude());
			}
			json.put("courseid", lessonInfo.courseid);
			json.put("lession", lessonInfo.lesson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("method", "toDetail");
		params.put("servicestr", json.toString());
		currentRequest.setParams(params);
		queue.add(currentRequest);
	}

	private void refreshView() {
		// Both steps read result, so this runs only from the success callback.
		setupOtherLessonTitleTV();
		setupOtherLessonLayout();

	}

	private void initView() {
		findViewById();
		setupTitleInfoTV();

	}

	private void findViewById() {
		titleInfoTV = (TextView) findViewById(R.id.title_info_textview);
		otherLayout = (LinearLayout) findViewById(R.id.other_lesson_layout);
		otherLessonTitleTV = (TextView) findViewById(R.id.other_lesson_title_textview);
		findViewById(R.id.back_index_textview).setOnClickListener(this);
		findViewById(R.id.share_friend_zone_textview).setOnClickListener(this);
		findViewById(R.id.share_weixin_textview).setOnClickListener(this);
	}

	private void setupTitleInfoTV() {
		// The span covers the whole success string, which is followed by a blank line and the
		// explanatory text.
		String first = getString(R.string.enroll_success);
		SpannableString sp = BUtilities.getSpanString(first, 0, first.length(), 3f, false, getResources().getColor(
				R.color.green_text), 0);
		titleInfoTV.append(sp);
		titleInfoTV.append("\n");
		titleInfoTV.append("\n");
		titleInfoTV.append(getString(R.string.enroll_success_info));
	}

	private void setupOtherLessonTitleTV() {
		// Appends the count line; for example, classcount 10 and haveclasscount 3 give '系列课程共10节
		// 还有3节未报名'.
		otherLessonTitleTV.append("系列课程共" + result.classcount + "节 还有" + result.haveclasscount + "节未报名");
	}

	private void setupOtherLessonLayout() {
		int size = result.otherLessonList.size();
		boolean isFinished;
		Date now = new Date();
		for (int i = 0; i < size; i++) {
			View view = View.inflate(this, R.layout.item_other_lesson, null);
			// The row index is kept as a tag so the click handler can find its entry in
			// result.otherLessonList.
			view.setTag(i);
			// coursetimedate is taken as epoch milliseconds.
			Date courseDate = new Date(result.otherLessonList.get(i).coursetimedate);
			isFinished = checkFinished(courseDate, now);
			setupOtherItemTitleTV(view, i, isFinished);
			setupStateOrDateTV(view, i, courseDate, now, isFinished);
			setupCommentcountOrTimeTV(view, i, courseDate, now, isFinished);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the chosen lesson's detail, passing courseid and lession, before
					// calling MyApplication.exitActivity.
					Intent intent = new Intent(PaySuccessActivity.this, CourseDetailActivity.class);
					int index = (Integer) v.getTag();
					intent.putExtra("courseid", result.otherLessonList.get(index).courseid);
					intent.putExtra("lession", result.otherLessonList.get(index).lession);
					startActivity(intent);
					MyApplication.exitActivity();
				}
			});
			otherLayout.addView(view);
		}
	}

	/**
	 * Compares local calendar days, not instants: each time is shifted by its zone offset and
	 * divided by millisOfDay. With a +8h offset, a lesson at 23:00 yesterday and now at 01:00 fall
	 * on day indexes one apart, so the lesson is finished. A lesson earlier today shares now's
	 * index and is not finished.
	 */
	private boolean checkFinished(Date courseDate, Date now) {
		TimeZone tz = TimeZone.getDefault();
		return (courseDate.getTime() + tz.getOffset(courseDate.getTime())) / millisOfDay
				< (now.getTime() + tz.getOffset(now.getTime())) / millisOfDay;
	}

	private void setupOtherItemTitleTV(View view, int index, boolean isFinished) {
		TextView titleTV = (TextView) view.findViewById(R.id.title_textview);
		titleTV.setText(result.otherLessonList.get(index).coursetitle);
		if (isFinished) {
			titleTV.setTextColor(getResources().getColor(R.color.gray_text));
		} else {
			titleTV.setTextColor(getResources().getColor(R.color.black));
		}
	}

	private void setupStateOrDateTV(View view, int index, Date courseDate, Date now, boolean isFinished) {
		TextView stateOrDateTV = (TextView) view.findViewById(R.id.state_or_date_textview);
		// Past lessons get a gray '已结束' badge instead of a date.
		if (isFinished) {
			stateOrDateTV.setText("已结束");
			stateOrDateTV.setTextColor(Color.WHITE);
			stateOrDateTV.setBackgroundResource(R.color.gray_text);
		} else {
			String date;
			// Lessons in the current year omit the year; Date.getYear counts from 1900, which is
			// enough for an equality test.
			if (courseDate.getYear() == now.getYear()) {
				date = dateFormat.format(courseDate);
			} else {
				date = dateFormat2.format(courseDate);
			}
			stateOrDateTV.setText(date);
			stateOrDateTV.setTextColor(getResources().getColor(R.color.gray_text));
			stateOrDateTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.date2), null,
					null, null);
		}
	}

	/**
	 * Shows the lesson start time, such as '19:30', with the time icon, in gray text.
	 */
	private void setupCommentcountOrTimeTV(View view, int index, Date courseDate, Date now, boolean isFinished) {
		TextView commentcountOrTimeTV = (TextView) view.findViewById(R.id.commentcount_or_time_textview);
		if (0 == 0) {
			String time = timeFormat.format(courseDate);
			commentcountOrTimeTV.setText(time);
			commentcountOrTimeTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time),
					null, null, null);
		} else {
			commentcountOrTimeTV.setText(result.otherLessonList.get(index).commentcount + "条推荐语");
		}
		commentcountOrTimeTV.setTextColor(getResources().getColor(R.color.gray_text));

	}

	final DateFormat dateFormat = new SimpleDateFormat("M月d日", Locale.getDefault());
	final DateFormat dateFormat2 = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
	final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, which checkFinished uses to turn times into day
	 * indexes.
	 */
	final long millisOfDay = 24l * 60 * 60 * 1000;

	/**
	 * This activity is passed to FriendZoneShare as its event handler; both callbacks ignore what
	 * they receive.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}
}
