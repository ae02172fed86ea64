/*
 * Shows the signed-in user's profile tab. When the view is created it posts a getUserInfo request,
 * with the fragment itself acting as both the Volley success and error listener. A successful
 * reply fills the counters and the nickname, writes the user id, name, recommend number and photo
 * back into BUser, saves them, and then loads the portrait through the shared ImageLoader. Every
 * click, from the title's left image to the menu rows, goes through one onClick, which either
 * starts another activity or, for logout, asks for confirmation and then calls
 * BNetworkWrapper.logout. One loading dialog, created in onCreate, covers both the info request
 * and logout, and each of their callbacks dismisses it.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.teltetro.activities.BWebActivity;
import com.teltetro.activities.CommentListActivity;
import com.teltetro.activities.CourseListActivity;
import com.teltetro.activities.MainActivity2;
import com.teltetro.activities.MessageSystemActivity;
import com.teltetro.activities.ProfileDetailActivity;
import com.teltetro.activities.RecommendActivity;
import com.teltetro.activities.SetupActivity;
import com.teltetro.activities.WalletActivity;
import com.teltetro.common.BNetworkWrapper;
import com.teltetro.common.BUser;
import com.teltetro.common.IAsyncDataCallback;
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.BCommonTitle;
import com.teltetro.controls.BTabFragment;
import com.teltetro.controls.dialogs.AlertDialogFragment;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.LoadingDialogFragment;
import com.teltetro.controls.dialogs.SimpleFragmentDialogCallback;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.json.JSONObject;

import sm.xue.R;

public class FragmentProfile extends BTabFragment implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener{
	
	/**
	 * Set in onAttach only when the activity implements IFragmentHost, and cleared again in
	 * onDetach, so it is null whenever no such host is attached.
	 */
	IFragmentHost fragmentHost;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof IFragmentHost) {
			fragmentHost = (IFragmentHost)activity;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		fragmentHost = null;
	}
	
	ImageView imgPortrait;
	TextView txtName;
	
	TextView txtTeachingCount;
	TextView txtLearningCount;
	TextView txtRecommend;
	TextView txtMessageCount;
	
	TextView txtDescription;
	
	/**
	 * Created once in onCreate so that sendRequest and the logout flow both show and dismiss the
	 * same dialog instance.
	 */
	LoadingDialogFragment progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = LoadingDialogFragment.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, container, false);
		BCommonTitle commonTitle = (BCommonTitle) view.findViewById(R.id.fragment_profile_title);
		// The title's left image reports its clicks here, where they arrive with the id
		// common_title_left_img.
		commonTitle.setLeftImgCallback(this);
		commonTitle.setTitle("我的");
		
		imgPortrait = (ImageView) view.findViewById(R.id.fragment_profile_user_portrait);
		txtName = (TextView) view.findViewById(R.id.fragment_profile_user_nick_name_txt);
		
		txtTeachingCount = (TextView) view.findViewById(R.id.fragment_profile_teaching_count_txt);
		txtLearningCount = (TextView) view.findViewById(R.id.fragment_profile_learning_count_txt);
		txtRecommend = (TextView) view.findViewById(R.id.fragment_profile_recommond_count_txt);
		txtMessageCount = (TextView) view.findViewById(R.id.fragment_profile_message_count_txt);
		// Only the badge's typeface is set here; whether it is visible is decided later in
		// onResponse from infocount.
		txtMessageCount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		view.findViewById(R.id.fragment_profile_user_detail_container).setOnClickListener(this);
		
		view.findViewById(R.id.fragment_profile_message_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_profile_wallet_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_profile_settings_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_profile_invite_friend_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_profile_encourage_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_profile_how_to_use_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_profile_how_to_post_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_profile_exit_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_profile_policy_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_profile_privacy_btn).setOnClickListener(this);
		
		view.findViewById(R.id.fragment_profile_teaching_count_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_profile_learning_count_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_profile_recommond_count_btn).setOnClickListener(this);
		
		// The info request is issued from onCreateView, so a new fetch starts each time this
		// fragment's view is created.
		sendRequest();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_left_img) {
			// Forwards message code 31 with no payload to the host; this needs fragmentHost to
			// have been set in onAttach.
			fragmentHost.onFragmentMessage(31, null);
			
		} else if (id == R.id.fragment_profile_user_detail_container) {
			Intent intent = new Intent(getActivity(), ProfileDetailActivity.class);
			startActivity(intent);

		} else if (id == R.id.fragment_profile_message_btn) {
			Intent intent = new Intent(getActivity(), MessageSystemActivity.class);
			startActivity(intent);
			// Hides the unread badge as soon as the message screen opens; it shows again only if a
			// later getUserInfo reply reports an infocount above zero.
			txtMessageCount.setVisibility(View.GONE);

		} else if (id == R.id.fragment_profile_wallet_btn) {
			Intent intent = new Intent(getActivity(), WalletActivity.class);
			startActivity(intent);

		} else if (id == R.id.fragment_profile_settings_btn) {
			Intent intent = new Intent(getActivity(), SetupActivity.class);
			startActivity(intent);

		} else if (id == R.id.fragment_profile_invite_friend_btn) {
			Intent intent = new Intent(getActivity(), RecommendActivity.class);
			startActivity(intent);

		} else if (id == R.id.fragment_profile_encourage_btn) {

		} else if (id == R.id.fragment_profile_how_to_use_btn) {
			Intent intent = new Intent(getActivity(), BWebActivity.class);
			intent.putExtra("title", "如何使用");
			intent.putExtra("url", "http://www.lessons.example/about/howUser.html?top=0");
			startActivity(intent);
			
		} else if (id == R.id.fragment_profile_how_to_post_btn) {
			Intent intent = new Intent(getActivity(), BWebActivity.class);
			intent.putExtra("title", "如何发布");
			intent.putExtra("url", "http://www.lessons.example/about/howRelease.html?top=0");
			startActivity(intent);
		} else if (id == R.id.fragment_profile_exit_btn) {
			// Only the positive button starts logout; the cancel button just closes the prompt.
			AlertDialogFragment prompt = AlertDialogFragment.getInstance("确定登出现有账户?", null, android.R.string.ok, android.R.string.cancel);	
			prompt.setCallback(new SimpleFragmentDialogCallback() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						progressDialog.show(getFragmentManager());
						BNetworkWrapper.logout(new IAsyncDataCallback<JSONObject>() {
							
							@Override
							public void callback(int info, JSONObject data) {
								// Whatever info code logout returns, this clears the stored user,
								// starts MainActivity2 and finishes the current activity with no
								// transition animation.
								progressDialog.dismiss();
								BUser.update(null);
								Intent intent = new Intent(getActivity(), MainActivity2.class);
								startActivity(intent);
								getActivity().finish();
								getActivity().overridePendingTransition(0, 0);
							}
						});
					}
				}
			});
			prompt.show(getFragmentManager());
		} else if (id == R.id.fragment_profile_policy_btn) {
			Intent intent = new Intent(getActivity(), BWebActivity.class);
			intent.putExtra("title", "服务条款");
			intent.putExtra("url", "http://www.lessons.example/about/service.html?top=0");
			startActivity(intent);
		} else if (id == R.id.fragment_profile_privacy_btn) {
			Intent intent = new Intent(getActivity(), BWebActivity.class);
			intent.putExtra("title", "隐私政策");
			intent.putExtra("url", "http://www.lessons.example/about/service.html?top=0");
			startActivity(intent);
			
		} else if (id == R.id.fragment_profile_teaching_count_btn) {
			Intent intent = new Intent(getActivity(), CourseListActivity.class);
			// The teaching counter opens the course list with type 1, and the learning counter
			// below opens it with type 0.
			intent.putExtra("type", 1);
			startActivity(intent);

		} else if (id == R.id.fragment_profile_learning_count_btn) {
			Intent intent = new Intent(getActivity(), CourseListActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);

		} else if (id == R.id.fragment_profile_recommond_count_btn) {
			Intent intent = new Intent(getActivity(), CommentListActivity.class);
			 // The stored userid is a string that is parsed here; Integer.parseInt throws
			 // NumberFormatException if it is empty or not numeric.
			 intent.putExtra("teacherId", Integer.parseInt(BUser.getUser().getString("userid")));
			startActivity(intent);

		}
	}
	
	/**
	 * Holds the most recent info request so that a repeat call can cancel one still in flight
	 * before queuing a new one.
	 */
	TelteTroJSONRequest request;
	private void sendRequest() {
		// The dialog is shown before the request is queued and is dismissed in onResponse or
		// onErrorResponse.
		progressDialog.show(getFragmentManager());
		if (request != null && !request.isCanceled()) {
			request.cancel();
		}
		request = new TelteTroJSONRequest(
				Request.Method.POST, "http://www.lessons.example/IUserCenterServlet", this, this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getUserInfo");
		request.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(request);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A failed request only dismisses the dialog, so every field keeps the text it already
		// had.
		progressDialog.dismiss();
	}
	
	String recommendNum;
	
	@Override
	public void onResponse(JSONObject response) {
		progressDialog.dismiss();
		Log.e("", "getUserInfo : " + response.toString());
		// Only a code of "success" updates the screen; any other code, including a missing one,
		// shows the generic network error toast instead.
		if ("success".equals(response.optString("code"))) {
			txtTeachingCount.setText(response.optString("overcoursecount"));
			txtLearningCount.setText(response.optString("listencoursecount"));
			txtRecommend.setText(response.optString("assessmentcount"));
			txtName.setText(response.optString("nickname"));
			// optInt returns 0 when the key is missing or not numeric, which hides the badge; an
			// infocount of 3 shows the badge with the text "3".
			int infocount = response.optInt("infocount");
			if (infocount > 0) {
				txtMessageCount.setText(""+infocount);
				txtMessageCount.setVisibility(View.VISIBLE);
			} else {
				txtMessageCount.setVisibility(View.GONE);
			}
			recommendNum = response.optString("recommendnum");
			
			// Merges the reply into the current BUser under its own keys, storing nickname as
			// "username", and save() persists the result.
			BUser user = BUser.getUser();
			user.setField("userid", response.optString("userid"));
			user.setField("username", response.optString("nickname"));
			user.setField("recommendnum", recommendNum);
			user.setField("userphoto", response.optString("userphoto"));
			user.save();
			
			String userPhoto = response.optString("userphoto");
			// The photo value is a path appended to the image host; an empty value leaves the
			// current portrait unchanged.
			if (!TextUtils.isEmpty(userPhoto)) {
				TelteTroRequestManager.getInstance().getImageLoader().get("http://img.lessons.example/" + userPhoto, new ImageLoader.ImageListener() {
					
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						// Volley's ImageLoader can call onResponse first with a null bitmap while
						// the image is still loading, so only a real bitmap replaces the portrait.
						if (response.getBitmap() != null) {
							imgPortrait.setImageBitmap(response.getBitmap());							
						}
					}
					
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});				
			}
			
		} else {
			BToast.toast(R.string.error_network);
		}
	}

}
