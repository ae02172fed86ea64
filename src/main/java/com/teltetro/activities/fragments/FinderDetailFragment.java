/*
 * Shows one user's profile summary (photo, name, type label, abstract and three counters) plus a
 * collect button, loaded for the courseTeacherId argument. onCreate reads the id and builds the
 * request object. onCreateView binds the views and starts the detail request, whose listener
 * stores result and then redraws the views through OnRefresh. Clicks do nothing until result is
 * set. After that, a click either sends a collect request, whose response updates teacherIscollect
 * and redraws only the button, or opens FinderListV2Activity with a TeacherModel or
 * CollectionV2Activity with the user id. One errorListener serves both requests.
 */
package com.teltetro.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.activities.CollectionV2Activity;
import com.teltetro.activities.FinderListV2Activity;
import com.teltetro.controls.graphy.CircleImageView;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.FavFocusModel;
import sm.xue.model.GetOtherUserDetailV2Model;
import sm.xue.model.TeacherModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.FavFocusResult;
import sm.xue.result.GetOtherUserDetailV3Result;

/**
 * 发现
 * 
 */
public class FinderDetailFragment extends Fragment implements View.OnClickListener {
	private View view;
	/**
	 * Set to -1 when the argument is missing, and that value is still sent as the user id in the
	 * detail request.
	 */
	private int courseTeacherId;
	private CircleImageView headIV;
	private TextView recommendNumTV;
	private TextView likeNumTV;
	private TextView likeTV;
	/**
	 * Reused for the recommend-count clicks; the collection click declares its own local Intent,
	 * which hides this field inside that case.
	 */
	Intent intent;
	private IUserCenterServlet iUserCenterV2ServletRequest;
	/**
	 * Null until the detail response succeeds; onClick returns early while it is null.
	 */
	private GetOtherUserDetailV3Result result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseTeacherId = getArguments().getInt("courseTeacherId", -1);
		iUserCenterV2ServletRequest = new IUserCenterServlet();
		intent = new Intent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_finder_detail, container, false);
		initView();
		getFinderDetail();
		return view;
	}

	@Override
	public void onClick(View v) {
		// Every branch below reads result, so taps before the profile loads, or after it failed to
		// load, are ignored.
		if (result == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.like_textview:
			BUtilities.showProgressDialog(getActivity(), "");
			// The progress dialog shown here is closed by favTeacherListener or, on a network
			// error, by errorListener.
			iUserCenterV2ServletRequest.sendFavFocus(result.teacherId, 1, favTeacherListener, errorListener);
			break;
		case R.id.recommend_num_textview:
		case R.id.recommend_title_textview:
			// Only the id and nickname are copied into the TeacherModel handed to the next screen.
			TeacherModel teacher = new TeacherModel();
			teacher.userid = result.teacherId;
			teacher.nickname = result.teacherNickname;
			intent.setClass(getActivity(), FinderListV2Activity.class);
			intent.putExtra("teacher", teacher);
			startActivity(intent);
			break;
		case R.id.like_num_textview:
		case R.id.like_title_textview:
			// This local Intent hides the intent field for the rest of this case.
			Intent intent = new Intent(getActivity(), CollectionV2Activity.class);
			intent.putExtra("teacherid", result.teacherId);
			BLog.e("", "teacherName 1 ： " + result.teacherIsown + " | " + result.teacherNickname);
			// The name extra is added only when teacherIsown is 0, so a user's own profile opens
			// the collection screen without it.
			if (result.teacherIsown == 0) {
				intent.putExtra("teacherName", result.teacherNickname);
			}
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void initView() {
		findViewById();
	}

	/**
	 * Redraws every view from result; it is called only after a successful detail response, so
	 * result is not null here.
	 */
	private void OnRefresh() {
		setupHeadIV();
		setupNameTV();
		setupTypeTV();
		setupInfoTV();
		setupRecommendNumTV();
		setupLikeNumTV();
		setupByLikeNumTV();
		setupLikeTV();
	}

	private void setupHeadIV() {
		// teacherPhoto is appended to a fixed base address to form the image location.
		ImageLoader.getInstance().displayImage("http://img.app.example/" + result.teacherPhoto, headIV, AnimateFirstDisplayListener.getHeadOptions(), AnimateFirstDisplayListener.getListener());
	}

	private void setupNameTV() {
		TextView nameTV = (TextView) view.findViewById(R.id.name_textview);
		nameTV.setText(result.teacherNickname);
	}

	private void setupTypeTV() {
		// An empty type hides the label with INVISIBLE rather than GONE, so it keeps its space in
		// the layout.
		if (BUtilities.stringIsNotNull(result.teacherType)) {
			((TextView) view.findViewById(R.id.type_textview)).setVisibility(View.VISIBLE);
			BUtilities.setTextViewBg(((TextView) view.findViewById(R.id.type_textview)), result.teacherType);
			((TextView) view.findViewById(R.id.type_textview)).setText(result.teacherType);
		} else {
			((TextView) view.findViewById(R.id.type_textview)).setVisibility(View.INVISIBLE);
		}
	}

	private void setupInfoTV() {
		TextView infoTV = (TextView) view.findViewById(R.id.info_textview);
		infoTV.setText(result.teacherOneabstract);
	}

	private void setupRecommendNumTV() {
		// Appending "" turns the count into a String; passing the int alone would call the setText
		// overload that takes a string resource id.
		recommendNumTV.setText(result.teacherOvercourseCount + "");
	}

	private void setupLikeNumTV() {
		likeNumTV.setText(result.teacherMycollectCount + "");
	}

	private void setupByLikeNumTV() {
		TextView byLikeNumTV = (TextView) view.findViewById(R.id.by_like_num_textview);
		byLikeNumTV.setText(result.teacherCollectmeCount + "");
	}

	private void setupLikeTV() {
		// The button is hidden for a teacherIsown value of 1; otherwise a teacherIscollect of 0
		// shows the blue state and any other value shows the gray "already liked" state.
		if (result.teacherIsown == 1) { // 自己
			likeTV.setVisibility(View.GONE);
		} else {
			likeTV.setVisibility(View.VISIBLE);
			if (result.teacherIscollect == 0) { // 0 -> 收藏 
				likeTV.setText(R.string.info_like_1);
				likeTV.setBackgroundResource(R.drawable.bg_corner_blue);
				likeTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_like_frame_white_l, 0, 0, 0);
			} else {
				likeTV.setText(R.string.info_already_like);
				likeTV.setBackgroundResource(R.drawable.bg_corner_gray);
				likeTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_like_white_l, 0, 0, 0);
			}
		}
	}

	private void findViewById() {
		headIV = (CircleImageView) view.findViewById(R.id.head_iamgeview);
		recommendNumTV = (TextView) view.findViewById(R.id.recommend_num_textview);
		likeNumTV = (TextView) view.findViewById(R.id.like_num_textview);
		likeTV = (TextView) view.findViewById(R.id.like_textview);
		recommendNumTV.setOnClickListener(this);
		likeNumTV.setOnClickListener(this);
		likeTV.setOnClickListener(this);
		
		((TextView) view.findViewById(R.id.recommend_title_textview)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.like_title_textview)).setOnClickListener(this);
	}

	
	private Response.Listener<JSONObject> favTeacherListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// On success only the collect flag is copied into the loaded result and the button is
			// redrawn, while the counters keep their old values. The server's description is shown
			// whether or not the request succeeded.
			if ("success".equals(response.optString("code"))) {
				FavFocusModel favFocusModel = new FavFocusModel(response);
				FavFocusResult result2 = favFocusModel.getResult();
				result.teacherIscollect = result2.iscollect;
				setupLikeTV();
			}
			BUtilities.dissmissDialog();
			BUtilities.showToast(getActivity(), response.optString("description"));
		}
	};
	
	/**
	 * 获取用户个人主页基本信息
	 */
	private void getFinderDetail() {
		// The same dialog is closed by getOtherUserDetailV2Listener or errorListener.
		BUtilities.showProgressDialog(getActivity(), "");
		iUserCenterV2ServletRequest.sendGetOtherUserDetailV2(courseTeacherId,
				getOtherUserDetailV2Listener, errorListener);
	}

	private Response.Listener<JSONObject> getOtherUserDetailV2Listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			BLog.e("", "getOtherUserDetailV2Listener : " + response);
			// On any other code, result keeps its previous value (null on the first load), so the
			// views stay as inflated and clicks stay ignored.
			if ("success".equals(response.optString("code"))) {
				GetOtherUserDetailV2Model getOtherUserDetailV2Model = new GetOtherUserDetailV2Model(
						response);
				result = getOtherUserDetailV2Model.getResult();
				OnRefresh();
			} else {
				BUtilities.showToast(getActivity(), response.optString("description"));
			}
			BUtilities.dissmissDialog();
		}
	};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Shared by both requests, so a collect request that fails leaves the button in its
			// previous state.
			BUtilities.dissmissDialog();
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
		}
	};

	@Override
	public void onResume() {
		// Paired with onPageEnd in onPause for page analytics.
		super.onResume();
		//友盟页面统计
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟页面统计
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
}
