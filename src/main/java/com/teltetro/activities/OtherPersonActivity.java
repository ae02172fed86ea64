package com.teltetro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.BaseActivity;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.TeacherModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.GetOtherUserDetailV3Result;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.result.FavFocusResult;

/**
 * 他人主页：头像、昵称、类型、简介、发布的活动数、喜欢的数、喜欢TA的数，关注（喜欢）TA。
 * 与旧版 ProfileOtherActivity 同一职责，走新版接口 getOtherUserDetailV3。
 */
public class OtherPersonActivity extends BaseActivity implements View.OnClickListener {

	private static final String IMG_HOST = "http://img.example/";

	private int userId;
	private GetOtherUserDetailV3Result result;
	private TextView followTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_person);
		userId = getIntent().getIntExtra("userid", -1);
		followTV = (TextView) findViewById(R.id.follow_tv);
		followTV.setOnClickListener(this);
		findViewById(R.id.top_back_tv).setOnClickListener(this);
		findViewById(R.id.course_count_layout).setOnClickListener(this);
		findViewById(R.id.collect_count_layout).setOnClickListener(this);
		loadDetail();
	}

	private void loadDetail() {
		showProgressDialog();
		new IUserCenterServlet().sendGetOtherUserDetailV3(userId, detailListener, errorListener);
	}

	private Response.Listener<JSONObject> detailListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("getOtherUserDetailV3 : " + response);
			dismissProgressDialog();
			if ("success".equals(response.optString("code"))) {
				result = new GetOtherUserDetailV3Result();
				result.parse(response);
				setupView();
			} else {
				TextView stateTV = (TextView) findViewById(R.id.state_tv);
				stateTV.setText(response.optString("description"));
				Utils.showToast(response.optString("description"));
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissProgressDialog();
			if (result == null) {
				((TextView) findViewById(R.id.state_tv)).setText("服务器异常，请稍后再试");
			}
			Utils.showToaseNetError();
		}
	};

	private void setupView() {
		findViewById(R.id.state_tv).setVisibility(View.GONE);
		findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(IMG_HOST + result.teacherPhoto, (ImageView) findViewById(R.id.head_iv),
				AnimateFirstDisplayListener.getHeadOptions(), AnimateFirstDisplayListener.getListener());
		((TextView) findViewById(R.id.name_tv)).setText(result.teacherNickname);
		((TextView) findViewById(R.id.top_title_tv)).setText(result.teacherNickname);
		TextView typeTV = (TextView) findViewById(R.id.type_tv);
		if (TextUtils.isEmpty(result.teacherType)) {
			typeTV.setVisibility(View.GONE);
		} else {
			typeTV.setVisibility(View.VISIBLE);
			typeTV.setText(result.teacherType);
			BUtilities.setTextViewBg(typeTV, result.teacherType);
		}
		((TextView) findViewById(R.id.abstract_tv)).setText(result.teacherOneabstract);
		((TextView) findViewById(R.id.course_count_tv)).setText(result.teacherOvercourseCount + "");
		((TextView) findViewById(R.id.collect_count_tv)).setText(result.teacherMycollectCount + "");
		setupFollow();
	}

	private void setupFollow() {
		((TextView) findViewById(R.id.collectme_count_tv)).setText(result.teacherCollectmeCount + "");
		// 自己的主页不显示关注按钮
		if (result.teacherIsown == 1) {
			followTV.setVisibility(View.GONE);
			return;
		}
		followTV.setVisibility(View.VISIBLE);
		if (result.teacherIscollect == 1) {
			followTV.setText(R.string.info_already_like);
			followTV.setBackgroundColor(0xffcccccc);
		} else {
			followTV.setText(R.string.info_like_1);
			followTV.setBackgroundColor(0xff00c8c8);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_tv:
			finish();
			break;
		case R.id.follow_tv:
			if (result == null) {
				break;
			}
			if (!LocalUserInfo.getInstance().isLogin()) {
				LoginOrRegistActivity.startActivityForResult(this);
				break;
			}
			showProgressDialog();
			IUserCenterServlet.sendFavFocus(userId, 1, favListener, errorListener);
			break;
		case R.id.course_count_layout:
			if (result != null) {
				TeacherModel teacher = new TeacherModel();
				teacher.userid = userId;
				teacher.nickname = result.teacherNickname;
				Intent intent = new Intent(this, FinderListV2Activity.class);
				intent.putExtra("teacher", teacher);
				startActivity(intent);
			}
			break;
		case R.id.collect_count_layout:
			if (result != null) {
				Intent intent = new Intent(this, CollectionV2Activity.class);
				intent.putExtra("teacherid", userId);
				if (result.teacherIsown == 0) {
					intent.putExtra("teacherName", result.teacherNickname);
				}
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private Response.Listener<JSONObject> favListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("favListener : " + response);
			dismissProgressDialog();
			FavFocusResult favResult = new FavFocusResult(response);
			if (favResult.success) {
				if (favResult.isCollect != result.teacherIscollect) {
					result.teacherCollectmeCount = Math.max(0,
							result.teacherCollectmeCount + (favResult.isCollect == 1 ? 1 : -1));
				}
				result.teacherIscollect = favResult.isCollect;
				setupFollow();
			}
			Utils.showToast(response.optString("description"));
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录后重新加载：是否已关注、是否本人都与登录用户有关
		if (requestCode == 1 && resultCode == 2) {
			loadDetail();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	public static void startActivity(Context context, int userId) {
		Intent intent = new Intent(context, OtherPersonActivity.class);
		intent.putExtra("userid", userId);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
