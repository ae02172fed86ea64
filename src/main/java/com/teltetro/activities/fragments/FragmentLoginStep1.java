/*
 * Runs a one-screen phone login. Entering a mobile number posts a "dynamic" request, and the first
 * run of digits in the reply's description is put into the verification box while a 300-second
 * countdown runs on txtCountdown. The next button then posts "dloginreg" with the number, the code
 * and device details. The flag isGetPassword is shared between onClick, sendRequest and
 * onResponse, and it decides which of the two replies onResponse is handling. Any login reply
 * other than code "error" saves mobile and code into BUser and sends message 2 with isnick to the
 * host.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.teltetro.MyApplication;
import com.teltetro.common.BUser;
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.BCommonTitle;
import com.teltetro.controls.BTabFragment;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.LoadingDialogFragment;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import sm.xue.R;

/**
 * 登录页1 ,手机验证
 */
public class FragmentLoginStep1 extends BTabFragment implements OnClickListener, OnEditorActionListener,
Listener<JSONObject>, ErrorListener, Runnable{
	/**
	 * Countdown length in seconds. Starting from 300, run() shows 299 down to 1 and then
	 * re-enables the text on the following tick.
	 */
	static final int WAIT_SECONDS = 300;
	IFragmentHost fragmentHost;
	LoadingDialogFragment progressDialog;
	TextView txtCountdown;
	
	EditText editMobile, editVerify;
	View btnNext;
	TelteTroJSONRequest questJsonRequest;
	
	/**
	 * Starts true, so the first IME done on the mobile field asks for a code. onClick sets the
	 * flag before each request, so the right onResponse branch runs.
	 */
	boolean isGetPassword = true;// true 如果是请求验证码，false 如果是验证验证码
	/**
	 * While it equals WAIT_SECONDS, no tick has run yet, and onResume uses that to decide whether
	 * to repost the countdown.
	 */
	int secondLeft = WAIT_SECONDS;
	/**
	 * mobile holds the last number that passed isMobile and is what gets saved as the username.
	 * verifyCode comes from the edit box or from a code-request reply.
	 */
	String mobile, verifyCode;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// fragmentHost stays null when the activity does not implement IFragmentHost.
		if (activity instanceof IFragmentHost) {
			fragmentHost = (IFragmentHost) activity;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		fragmentHost = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One dialog instance per fragment, shown before each request and dismissed in onResponse
		// or onErrorResponse.
		progressDialog = LoadingDialogFragment.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_step1, container, false);
		BCommonTitle btnTitle = (BCommonTitle) view.findViewById(R.id.fragment_login_step1_title);
		btnTitle.setLeftImgCallback(this);
		btnTitle.setTitle("登录");
		btnNext = view.findViewById(R.id.fragment_login_step1_next_btn);
		btnNext.setOnClickListener(this);
		
		editMobile = (EditText) view.findViewById(R.id.fragment_login_step1_mobile_edit);
		editMobile.setOnEditorActionListener(this);
		
		// The countdown text also acts as the resend control, and clicking it goes through the
		// third onClick branch.
		txtCountdown = (TextView) view.findViewById(R.id.fragment_login_step2_count_down_txt);
		editVerify = (EditText) view.findViewById(R.id.fragment_login_step2_verify_code_edit);
		
		txtCountdown.setOnClickListener(this);
		return view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String mobile = editMobile.getEditableText().toString().trim();
			sendRequest(mobile);
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_left_img) {
			fragmentHost.onFragmentMessage(1, null);
		} else if (id == R.id.fragment_login_step1_next_btn) {
			// Must be cleared before verify() so that the login reply takes the else branch of
			// onResponse.
			isGetPassword = false;
			verifyCode = editVerify.getEditableText().toString().trim();
			verify();
		} else if (id == R.id.fragment_login_step2_count_down_txt) {
			isGetPassword = true;
			// Reset before requesting, so the run() that onResponse starts counts down again from
			// 299.
			secondLeft = WAIT_SECONDS;
			String mobile = editMobile.getEditableText().toString().trim();
			sendRequest(mobile);
		}
	}

	private void sendRequest(String mobile) {
		if (BUtilities.isMobile(mobile)) {
			// If the next button was pressed earlier, the flag is false, and the IME done key
			// skips the code request and goes to verify() with the stored verifyCode.
			if (isGetPassword) {
				this.mobile = mobile;
				progressDialog.show(getFragmentManager());
				btnNext.setEnabled(false);
				
				// Cancels a still-pending code request, so that only the newest one reaches
				// onResponse.
				if (questJsonRequest != null && !questJsonRequest.isCanceled()) {
					questJsonRequest.cancel();
				}
				
				questJsonRequest = new TelteTroJSONRequest(Request.Method.POST, "http://www.app-service.example/IUserServlet", this, this);
				HashMap<String, String> params = new HashMap<String, String>();
				JSONObject jsonParams = new JSONObject();
				try {
					jsonParams.put("mobile", mobile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The server takes an operation name under "method" and its arguments as a JSON
				// string under "servicestr".
				params.put("method", "dynamic");
				params.put("servicestr", jsonParams.toString());
				questJsonRequest.setParams(params);
				TelteTroRequestManager.getInstance().getRequestQueue().add(questJsonRequest);
			} else {
				verify();
			}
		} else {
			BToast.toast("请输入正确的电话号码");
		}
	}

	private void verify() {
		// A code must be longer than three characters, so "1234" passes and "123" is rejected
		// before any network call.
		if (verifyCode.length() > 3) {
			// The number is read again from the edit box, so the number sent is whatever is typed
			// now, not necessarily the one the code was requested for.
			String mobile = editMobile.getEditableText().toString().trim();
			if (BUtilities.isMobile(mobile)) {
				this.mobile = mobile;
				progressDialog.show(getFragmentManager());
				btnNext.setEnabled(false);
				// Kept in a local rather than in questJsonRequest, so a later sendRequest does not
				// cancel this login request.
				TelteTroJSONRequest questJsonRequest = new TelteTroJSONRequest(Request.Method.POST, "https://www.app-service.example/IUserServlet", this, this);
				HashMap<String, String> params = new HashMap<String, String>();
				JSONObject jsonParams = new JSONObject();
				try {
					jsonParams.put("mobile", mobile);
					jsonParams.put("password", verifyCode);
					jsonParams.put("facility", BUtilities.getPhoneInfo(getActivity()));
					// facilityNum is the push client id reported by PushManager for this activity.
					jsonParams.put("facilityNum", PushManager.getInstance().getClientid(getActivity()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("method", "dloginreg");
				params.put("servicestr", jsonParams.toString());
				
				questJsonRequest.setParams(params);
				Log.e("", "url : " + questJsonRequest.getUrl());
				TelteTroRequestManager.getInstance().getRequestQueue().add(questJsonRequest);
			} else {
				BToast.toast("请输入正确的手机号");
			}
		} else {
			BToast.toast("请输入正确的验证码");
		}
	}
	
	@Override
	public void onResponse(JSONObject response) {
		if (isGetPassword) {
			progressDialog.dismiss();
			btnNext.setEnabled(true);
			Bundle data = new Bundle();
			data.putString("mobile", mobile);
			// Takes the first digit run, so a description of "code 4821 sent" yields "4821". With
			// no digits, verifyCode keeps its earlier value.
			String description = response.optString("description");
			Pattern pattern = Pattern.compile("(\\d+)");  
			Matcher matcher = pattern.matcher(description);  
			if(matcher.find()){  
				verifyCode = matcher.group();  
			}  
			txtCountdown.setEnabled(false);
			txtCountdown.setOnClickListener(this);
			editVerify.setText(verifyCode);
			txtCountdown.setTextColor(Color.GRAY);
			// Drops any pending tick before calling run() directly, so only one countdown chain
			// posts itself.
			MyApplication.removePost(this);
			run();
			return ;
		} else {
			// Only the code "error" counts as failure here. Any other code, including a missing
			// one, is handled as a login.
			if ("error".equals(response.optString("code"))) {
				BToast.toast("请输入正确的验证码");
				progressDialog.dismiss();
				btnNext.setEnabled(true);
				return ;
			}
			// isnick defaults to 0 when the reply lacks it and is handed to the host as the
			// message payload.
			int isnick = response.optInt("isnick", 0);
			BUser user = BUser.getUser();
			user.setField("username", mobile);
			user.setField("password", verifyCode);
			user.save();
			progressDialog.dismiss();
			if (fragmentHost != null) {
				fragmentHost.onFragmentMessage(2, isnick);
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Errors from both the code request and the login request land here. The countdown is not
		// started.
		progressDialog.dismiss();
		btnNext.setEnabled(true);
	}
	
	@Override
	public void run() {
		// Each tick decrements and reposts itself one second later. When secondLeft reaches 1 the
		// chain stops, and secondLeft stays 1 until the next resend click.
		if (secondLeft > 1) {
			secondLeft--;
			txtCountdown.setEnabled(false);
			txtCountdown.setText("再次获取"+secondLeft);
			MyApplication.postDelayed(this, 1000);
		} else {
			txtCountdown.setEnabled(true);
			txtCountdown.setText("获取验证码");
			txtCountdown.setTextColor(getResources().getColor(R.color.b_green_pressed));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reposts only once a countdown has begun. After it has finished, secondLeft is 1, so the
		// tick just redraws the enabled state.
		if (secondLeft < WAIT_SECONDS) {
			MyApplication.removePost(this);
			MyApplication.postDelayed(this, 1000);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the ticking while paused, so run() does not update views that are off screen.
		MyApplication.removePost(this);
	}
}
