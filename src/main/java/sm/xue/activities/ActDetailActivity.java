/*
 * Loads one course's detail by the id passed in the intent, then fills the page from the parsed
 * result; every click handler returns early until that result exists. Collecting and asking need a
 * logged-in user; otherwise the login screen opens, and a successful login reloads the detail.
 * After each load and each successful collect request, the current status is set as RESULT_OK with
 * courseid and iscollect for a caller that used REQUEST_CODE. The shared errorListener serves the
 * detail, collect and question requests.
 */
package sm.xue.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.activities.AssessListActivity;
import com.teltetro.activities.MapActivity;
import com.teltetro.activities.OtherPersonActivity;
import com.teltetro.controls.dialogs.AdvisoryDialog;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.adapters.AssessListAdapter;
import sm.xue.adapters.MyQuestV2Adapter;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.PhotoModel;
import sm.xue.model.ToDetailModel;
import sm.xue.request.IQueryCourseReleaseServlet;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.ToDetailResult;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.callback.TopBarCollectAndShareClickCallback;
import sm.xue.v3_3_0.result.FavFocusResult;
import sm.xue.v3_3_0.view.TopBarCollectAndShareView;
import sm.xue.view.SharePopupWindow;

/**
 * 活动（课程）详情：展示、收藏、分享、咨询、提问、评价、报名
 */
public class ActDetailActivity extends BaseActivity implements View.OnClickListener, TopBarCollectAndShareClickCallback {

	/** 列表页以此请求码打开详情，返回 RESULT_OK 与 "courseid"、"iscollect" */
	public static final int REQUEST_CODE = 1232;

	/**
	 * Image paths from the server are appended to this prefix for the course photo, teacher head
	 * and every avatar.
	 */
	private static final String IMG_HOST = "http://img.example/";
	/**
	 * The course id is appended to build the link handed to the share window.
	 */
	private static final String SHARE_URL = "http://www.app.example/menu/courseDetail.html?lesson=0&courseid=";

	private int courseId;
	/** 服务器给出的第一个价格项，报名时交给 PayActivity */
	private int priceId = -1;
	private ToDetailResult result;

	private TextView stateTV;
	private ImageView collectIV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_detail);
		// -1 when the extra is missing; it is still sent to the server as is.
		courseId = getIntent().getIntExtra("courseid", -1);
		initView();
		loadDetail();
	}

	private void initView() {
		new TopBarCollectAndShareView(this, findViewById(R.id.top_bar_layout)).setClickCallback(this);
		stateTV = (TextView) findViewById(R.id.state_tv);
		collectIV = (ImageView) findViewById(R.id.collect_iv);
		TextView oldPriceTV = (TextView) findViewById(R.id.old_price_tv);
		// Adds strike-through to the original price while keeping the view's other paint flags.
		oldPriceTV.setPaintFlags(oldPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// All of these go to onClick; the assess count and "more" views both open the full assess
		// list.
		int[] ids = { R.id.place_layout, R.id.teacher_layout, R.id.ask_tv, R.id.assess_more_tv,
				R.id.assess_count_tv, R.id.advisory_tv, R.id.apply_tv };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	private void loadDetail() {
		showProgressDialog();
		// Each of the two listeners dismisses the progress dialog that was just shown.
		IQueryCourseReleaseServlet.toDetail(courseId, toDetailListener, errorListener);
	}

	private Response.Listener<JSONObject> toDetailListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("toDetailListener : " + response);
			dismissProgressDialog();
			// Only code "success" counts; any other reply shows its description both in the state
			// view and in a toast.
			if ("success".equals(response.optString("code"))) {
				result = new ToDetailModel(response).getResult();
				// When the server leaves courseid unset, the id that opened the page is used, so
				// later requests and the returned result carry a valid id.
				if (result.courseid <= 0) {
					result.courseid = courseId;
				}
				// course_price_id is read from the top level of the reply, not from the parsed
				// result; it is -1 when absent.
				priceId = response.optInt("course_price_id", -1);
				setupView();
				// Set immediately, so pressing back without any action still returns RESULT_OK
				// with the loaded collect status.
				setCollectResult();
			} else {
				showState(response.optString("description"));
				Utils.showToast(response.optString("description"));
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissProgressDialog();
			// The failure text appears only when nothing has loaded yet; a failed collect or
			// question after a good load leaves the page as it is.
			if (result == null) {
				showState("服务器异常，请稍后再试");
			}
			Utils.showToaseNetError();
		}
	};

	private void showState(String text) {
		stateTV.setVisibility(View.VISIBLE);
		stateTV.setText(TextUtils.isEmpty(text) ? "加载失败" : text);
	}

	// ---------------------------------------------------------------- 展示

	private void setupView() {
		stateTV.setVisibility(View.GONE);
		findViewById(R.id.content_sv).setVisibility(View.VISIBLE);
		findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);

		ImageLoader.getInstance().displayImage(IMG_HOST + result.coursePhoto,
				(ImageView) findViewById(R.id.photo_iv), AnimateFirstDisplayListener.getOptions(),
				AnimateFirstDisplayListener.getListener());
		((TextView) findViewById(R.id.top_title_tv)).setText(result.courseTitle);
		((TextView) findViewById(R.id.title_tv)).setText(result.courseTitle);
		setTextOrGone(R.id.vice_title_tv, result.courseViceTitle);
		setTextOrGone(R.id.time_tv, formatTime(result.courseDatetime));
		setupPrice();
		// The remaining slots show only when the count is above 0; the empty string hides the
		// view.
		setTextOrGone(R.id.havecount_tv, result.courseHavecount > 0 ? "剩余名额 " + result.courseHavecount : "");

		setTextOrGone(R.id.place_tv, result.courseCoursesite);
		setTextOrGone(R.id.detail_place_tv, result.courseDetailplace);
		setTextOrGone(R.id.distance_tv, result.courseDistance);

		setupTeacher();
		((TextView) findViewById(R.id.description_tv)).setText(result.courseDescription);
		((TextView) findViewById(R.id.hint_tv)).setText(result.courseHint);
		findViewById(R.id.hint_layout).setVisibility(TextUtils.isEmpty(result.courseHint) ? View.GONE : View.VISIBLE);

		((TextView) findViewById(R.id.students_title_tv)).setText("已报名的同学（" + result.courseStudentsPhotoList.size() + "）");
		findViewById(R.id.students_layout).setVisibility(result.courseStudentsPhotoList.isEmpty() ? View.GONE : View.VISIBLE);
		setupPhotos((LinearLayout) findViewById(R.id.students_photo_layout), result.courseStudentsPhotoList);

		setupLikes();
		setupQuests();
		setupAssess();
		setupCollectIV();
		setupApplyTV();
	}

	private void setTextOrGone(int id, String text) {
		TextView tv = (TextView) findViewById(id);
		tv.setText(text);
		// TextUtils.isEmpty treats null as empty, so missing fields hide their view.
		tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/** 服务器可能给毫秒时间戳，也可能给写好的文字 */
	private static String formatTime(String datetime) {
		// A string of ten or more digits is read as milliseconds and formatted; shorter digit
		// strings and any other text are shown unchanged.
		if (datetime != null && datetime.matches("\\d{10,}")) {
			return BUtilities.getDate(Long.parseLong(datetime), "yyyy-MM-dd HH:mm");
		}
		return datetime;
	}

	private void setupPrice() {
		String price = result.coursePrice;
		boolean free = TextUtils.isEmpty(price) || "0".equals(price);
		// "-1" hides the price, null, "" or "0" shows "免费", and "98" shows "¥98".
		setTextOrGone(R.id.price_tv, "-1".equals(price) ? "" : free ? "免费" : "¥" + price);
		String oldPrice = result.courseOldPrice;
		// Example: price "98" with old price "128" shows a struck "¥128"; an old price of "98",
		// "0" or empty hides the view.
		boolean showOld = !TextUtils.isEmpty(oldPrice) && !"0".equals(oldPrice) && !oldPrice.equals(price);
		setTextOrGone(R.id.old_price_tv, showOld ? "¥" + oldPrice : "");
	}

	private void setupTeacher() {
		ImageLoader.getInstance().displayImage(IMG_HOST + result.courseTeacherPhoto,
				(ImageView) findViewById(R.id.teacher_head_iv), AnimateFirstDisplayListener.getHeadOptions(),
				AnimateFirstDisplayListener.getListener());
		((TextView) findViewById(R.id.teacher_name_tv)).setText(result.courseTeacherNickname);
		TextView typeTV = (TextView) findViewById(R.id.teacher_type_tv);
		if (TextUtils.isEmpty(result.courseTeacherType)) {
			typeTV.setVisibility(View.GONE);
		} else {
			typeTV.setVisibility(View.VISIBLE);
			typeTV.setText(result.courseTeacherType);
			// The border and text color come from the type text's hash, so the same type always
			// gets the same color.
			BUtilities.setTextViewBg(typeTV, result.courseTeacherType);
		}
		setTextOrGone(R.id.teacher_abstract_tv, result.courseTeacherOneabstract);
	}

	/** 一排圆形头像（报名同学、点赞用户） */
	private void setupPhotos(LinearLayout layout, List<PhotoModel> photos) {
		// Cleared first, so a reload after login or a new question does not duplicate the avatars.
		layout.removeAllViews();
		// 36 dp in pixels with a fifth of that as spacing: at density 2 this gives 72 px heads and
		// 14 px gaps.
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		for (PhotoModel photo : photos) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = size / 5;
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(iv);
			ImageLoader.getInstance().displayImage(IMG_HOST + photo.photo, iv,
					AnimateFirstDisplayListener.getHeadOptions(), AnimateFirstDisplayListener.getListener());
		}
	}

	private void setupLikes() {
		((TextView) findViewById(R.id.like_count_tv)).setText(result.courseUserfaveCount + "人喜欢");
		setupPhotos((LinearLayout) findViewById(R.id.like_photo_layout), result.courseUserfavePhotoArr);
	}

	private void setupQuests() {
		((TextView) findViewById(R.id.quest_title_tv)).setText("问答（" + result.courseQuestreplyList.size() + "）");
		LinearLayout layout = (LinearLayout) findViewById(R.id.quest_layout);
		layout.removeAllViews();
		// The adapter only builds rows; each row is created once and added to a plain
		// LinearLayout, with no view recycling.
		MyQuestV2Adapter adapter = new MyQuestV2Adapter(this, result.courseQuestreplyList);
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, layout);
			// 行标题是本活动的名称，在详情页里不再重复
			row.findViewById(R.id.title_tv).setVisibility(View.GONE);
			layout.addView(row);
		}
	}

	private void setupAssess() {
		((TextView) findViewById(R.id.assess_count_tv)).setText("评价（" + result.courseAssessCount + "）");
		LinearLayout layout = (LinearLayout) findViewById(R.id.assess_layout);
		layout.removeAllViews();
		AssessListAdapter adapter = new AssessListAdapter(this, result.courseAssessArr);
		for (int i = 0; i < adapter.getCount(); i++) {
			layout.addView(adapter.getView(i, null, layout));
		}
		// "More" is shown only when the total count is above 0, whatever number of reviews the
		// reply embedded.
		findViewById(R.id.assess_more_tv).setVisibility(result.courseAssessCount > 0 ? View.VISIBLE : View.GONE);
	}

	private void setupCollectIV() {
		// 1 means collected and shows the filled heart; any other value shows the outline.
		collectIV.setImageResource(result.courseIscollect == 1 ? R.drawable.img_heart_green_new : R.drawable.img_heart_green);
	}

	/** course_isapply：0 可报名（缺省为 -100，也按可报名处理），其余按说明文字提示 */
	private boolean canApply() {
		return result.courseIsapply == 0 || result.courseIsapply == -100;
	}

	private void setupApplyTV() {
		TextView applyTV = (TextView) findViewById(R.id.apply_tv);
		if (canApply()) {
			applyTV.setText("立即报名");
			applyTV.setBackgroundColor(0xff2bb673);
		} else {
			applyTV.setText(TextUtils.isEmpty(result.courseIsapplydes) ? "暂不可报名" : result.courseIsapplydes);
			applyTV.setBackgroundColor(0xffcccccc);
		}
	}

	// ---------------------------------------------------------------- 点击

	@Override
	public void onClick(View v) {
		// Clicks before the detail has loaded are ignored.
		if (result == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.place_layout:
			// Both coordinates must be present; they are passed as strings, X under "lat" and Y
			// under "lng".
			if (TextUtils.isEmpty(result.coursePlaceX) || TextUtils.isEmpty(result.coursePlaceY)) {
				Utils.showToast("该活动暂无地点坐标");
				break;
			}
			Intent intent = new Intent(this, MapActivity.class);
			// The map title falls back to the course title when there is no site name.
			intent.putExtra("title", TextUtils.isEmpty(result.courseCoursesite) ? result.courseTitle : result.courseCoursesite);
			intent.putExtra("address", result.courseDetailplace);
			intent.putExtra("lat", result.coursePlaceX);
			intent.putExtra("lng", result.coursePlaceY);
			startActivity(intent);
			break;
		case R.id.teacher_layout:
			OtherPersonActivity.startActivity(this, result.courseTeacherId);
			break;
		case R.id.ask_tv:
			if (LocalUserInfo.getInstance().isLogin()) {
				showAskDialog();
			} else {
				LoginOrRegistActivity.startActivityForResult(this);
			}
			break;
		case R.id.assess_count_tv:
		case R.id.assess_more_tv:
			AssessListActivity.startActivity(this, result.courseid, result.courseTitle);
			break;
		case R.id.advisory_tv:
			if (result.advisoryList.isEmpty()) {
				Utils.showToast("暂无咨询电话");
			} else {
				AdvisoryDialog dialog = new AdvisoryDialog();
				dialog.setInfo(result.advisoryList);
				dialog.show(getSupportFragmentManager(), "");
			}
			break;
		case R.id.apply_tv:
			if (canApply()) {
				// priceId can still be -1 when the reply had no course_price_id; it is passed on
				// unchanged.
				PayActivity.startActivity(this, result.courseid, priceId);
			} else {
				Utils.showToast(TextUtils.isEmpty(result.courseIsapplydes) ? "该活动暂不可报名" : result.courseIsapplydes);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void backClick(View view) {
		finish();
	}

	@Override
	public void collectClick(View view) {
		if (result == null) {
			return;
		}
		if (!LocalUserInfo.getInstance().isLogin()) {
			LoginOrRegistActivity.startActivityForResult(this);
			return;
		}
		showProgressDialog();
		// The server decides the new state; favListener applies whatever isCollect it returns.
		IUserCenterServlet.sendFavFocus(result.courseid, 2, favListener, errorListener);
	}

	@Override
	public void shareClick(View view) {
		if (result == null) {
			return;
		}
		String url = SHARE_URL + result.courseid;
		// The share text is the subtitle when there is one, otherwise the formatted time followed
		// by the site.
		String content = TextUtils.isEmpty(result.courseViceTitle) ? formatTime(result.courseDatetime) + " " + result.courseCoursesite
				: result.courseViceTitle;
		SharePopupWindow sharePopupWindow = new SharePopupWindow(this);
		sharePopupWindow.setShareUrl(url);
		sharePopupWindow.setShareWxFriendTitle(result.courseTitle);
		sharePopupWindow.setShareWxFriendContent(content);
		sharePopupWindow.setShareWxFriendZoneTitle(result.courseTitle);
		sharePopupWindow.setShareSinaBlogTitle(result.courseTitle);
		sharePopupWindow.setShareSinaBlogContent(result.courseTitle + " - " + content + " " + url);
		sharePopupWindow.show(findViewById(R.id.main_layout));
	}

	private Response.Listener<JSONObject> favListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("favListener : " + response);
			dismissProgressDialog();
			FavFocusResult favResult = new FavFocusResult(response);
			if (favResult.success) {
				int old = result.courseIscollect;
				result.courseIscollect = favResult.isCollect;
				// The like count changes locally only when the status really changed and never
				// drops below 0: 5 becomes 6 on collecting, while uncollecting at 0 stays 0.
				if (old != result.courseIscollect) {
					result.courseUserfaveCount = Math.max(0,
							result.courseUserfaveCount + (result.courseIscollect == 1 ? 1 : -1));
				}
				setupCollectIV();
				setupLikes();
				setCollectResult();
			}
			// The server's description is toasted whether the request succeeded or not.
			Utils.showToast(response.optString("description"));
		}
	};

	/** 以当前收藏状态作为返回结果（请求码 1232 的调用方读取） */
	private void setCollectResult() {
		Intent data = new Intent();
		data.putExtra("courseid", result.courseid);
		data.putExtra("iscollect", result.courseIscollect);
		// Each call replaces the earlier result, so the caller sees the last status.
		setResult(RESULT_OK, data);
	}

	// ---------------------------------------------------------------- 提问

	private void showAskDialog() {
		final EditText editText = new EditText(this);
		editText.setHint("向老师提问");
		editText.setMinLines(3);
		new AlertDialog.Builder(this).setTitle("我要提问").setView(editText)
				.setNegativeButton("取消", null)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Input is trimmed, so a question of only spaces is rejected.
						String content = editText.getText().toString().trim();
						if (TextUtils.isEmpty(content)) {
							Utils.showToast("请输入问题");
							return;
						}
						showProgressDialog();
						IQueryCourseReleaseServlet.addQuest(result.courseid, content, addQuestListener, errorListener);
					}
				}).show();
	}

	private Response.Listener<JSONObject> addQuestListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			dismissProgressDialog();
			Utils.showToast(response.optString("description"));
			if ("success".equals(response.optString("code"))) {
				// On success the whole detail is reloaded so the new question appears; on failure
				// the page stays as it is.
				loadDetail();
			}
		}
	};

	// ---------------------------------------------------------------- 登录返回

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录后重新加载：收藏状态、能否报名都与用户有关
		if (requestCode == LoginOrRegistActivity.REQUEST_CODE && resultCode == LoginOrRegistActivity.RESULT_LOGIN) {
			loadDetail();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing is paired with onPause under the simple class name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	// ---------------------------------------------------------------- 入口

	public static void startActivity(Context context, int courseId) {
		Intent intent = new Intent(context, ActDetailActivity.class);
		intent.putExtra("courseid", courseId);
		// A non-Activity context needs NEW_TASK to start the screen.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Context context, int courseId) {
		// A non-Activity context cannot receive a result, so it falls back to a plain start and no
		// result comes back.
		if (!(context instanceof Activity)) {
			startActivity(context, courseId);
			return;
		}
		Intent intent = new Intent(context, ActDetailActivity.class);
		intent.putExtra("courseid", courseId);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
	}
}
