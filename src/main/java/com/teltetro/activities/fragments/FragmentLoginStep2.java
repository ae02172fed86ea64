/*
 * Second login screen. It takes the mobile number and a code from its arguments or saved state,
 * pre-fills the code, and posts "dloginreg" when the user confirms. A 30-second countdown on
 * txtCountdown ticks on every resume. When the countdown ends the text is enabled, and clicking it
 * restarts the wait and posts a "dynamic" request; the first digit run in that reply is put into
 * the code box. Only a "success" login reply saves the user and sends message 2 with isnick to the
 * host; otherwise the server's description is toasted.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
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
 * 登录页2
 */
public class FragmentLoginStep2 extends BTabFragment implements OnClickListener,
OnEditorActionListener, Listener<JSONObject>, ErrorListener, Runnable{
	/**
	 * Countdown length in seconds. run() shows 29 down to 1 and then enables the resend text.
	 */
	static final int WAIT_SECONDS = 30;
	IFragmentHost fragmentHost;
	LoadingDialogFragment progressDialog;
	TextView txtCountdown;

	EditText editVerify;
	View btnNext;
	
	/**
	 * mobile only ever comes from the bundle. verifyCode is refreshed from the edit box before
	 * each verify().
	 */
	String mobile, verifyCode;
	int secondLeft = WAIT_SECONDS;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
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
		// Saved state takes precedence over arguments, and both supply the keys "mobile" and
		// "verifyCode". With neither present, both fields stay null.
		Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
		if (bundle != null) {
			mobile = bundle.getString("mobile");
			verifyCode = bundle.getString("verifyCode");
		}
		progressDialog = LoadingDialogFragment.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_step2, container, false);
		BCommonTitle btnTitle = (BCommonTitle) view.findViewById(R.id.fragment_login_step2_title);
		btnTitle.setLeftImgCallback(this);
		btnNext = view.findViewById(R.id.fragment_login_step2_next_btn);
		btnNext.setOnClickListener(this);
		txtCountdown = (TextView) view.findViewById(R.id.fragment_login_step2_count_down_txt);
		// Disabled at first, because the countdown starts in onResume and only run() enables it.
		txtCountdown.setEnabled(false);
		txtCountdown.setOnClickListener(this);
		editVerify = (EditText) view.findViewById(R.id.fragment_login_step2_verify_code_edit);
		editVerify.setText(verifyCode);
		editVerify.setOnEditorActionListener(this);
		return view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			verifyCode = editVerify.getEditableText().toString().trim();
			verify();
			result = true;
		}
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// secondLeft is not reset here, so coming back to the screen continues the countdown from
		// where onPause stopped it.
		MyApplication.postDelayed(this, 1000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MyApplication.removePost(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_left_img) {
			fragmentHost.onFragmentMessage(1, null);
		} else if (id == R.id.fragment_login_step2_next_btn) {
			verifyCode = editVerify.getEditableText().toString().trim();
			verify();
		} else if (id == R.id.fragment_login_step2_count_down_txt) {
			// Restarts the wait. The pending tick is removed first, so only one chain decrements
			// secondLeft.
			secondLeft = WAIT_SECONDS;
			txtCountdown.setEnabled(false);
			MyApplication.removePost(this);
			MyApplication.postDelayed(this, 1000);
			// Uses its own listeners, so this reply never reaches the fragment's onResponse and
			// never touches the dialog or the next button.
			TelteTroJSONRequest questJsonRequest = new TelteTroJSONRequest(Request.Method.POST, "http://www.app-service.example/IUserServlet", new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// Only a "success" reply fills the box, with the first digit run: "code 4821"
					// gives "4821". Any other code toasts the description.
					if ("success".equals(response.optString("code"))) {
						String description = response.optString("description");
						Pattern pattern = Pattern.compile("(\\d+)");  
						Matcher matcher = pattern.matcher(description);  
						if(matcher.find()){  
							// A local variable, so the field verifyCode is only updated when the
							// next button or the IME done key reads the box.
							String verifyCode = matcher.group();  
							editVerify.setText(verifyCode);
						}  
					} else {
						BToast.toast(response.optString("description"));
					}
				}}, 
					new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					BToast.toast("获取验证码失败");
				}
			});
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonParams = new JSONObject();
			try {
				// The code is requested for the number received in the bundle.
				jsonParams.put("mobile", mobile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("method", "dynamic");
			params.put("servicestr", jsonParams.toString());
			questJsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(questJsonRequest);
		}
	}
	
	@Override
	public void run() {
		// Each tick decrements and reposts one second later. At 1 the chain stops and the text
		// becomes clickable.
		if (secondLeft > 1) {
			secondLeft--;
			txtCountdown.setEnabled(false);
			txtCountdown.setText("再次获取"+secondLeft);
			MyApplication.postDelayed(this, 1000);
		} else {
			txtCountdown.setEnabled(true);
			txtCountdown.setText("再次获取");
		}
	}
	
	private void verify() {
		// Codes of three characters or fewer are rejected with a toast, and nothing is sent.
		if (verifyCode.length() > 3) {
			progressDialog.show(getFragmentManager());
			btnNext.setEnabled(false);
			TelteTroJSONRequest questJsonRequest = new TelteTroJSONRequest(Request.Method.POST, "https://www.app-service.example/IUserServlet", this, this);
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonParams = new JSONObject();
			try {
				// Sends the bundle's mobile with the typed code, plus device info and the push
				// client id.
				jsonParams.put("mobile", mobile);
				jsonParams.put("password", verifyCode);
				jsonParams.put("facility", BUtilities.getPhoneInfo(getActivity()));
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
			BToast.toast("请输入正确的验证码");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		progressDialog.dismiss();
		btnNext.setEnabled(true);
	}

	@Override
	public void onResponse(JSONObject response) {
		// Restores the dialog and the button before checking the code, so both outcomes leave the
		// screen usable.
		progressDialog.dismiss();
		btnNext.setEnabled(true);
		if ("success".equals(response.optString("code"))) {
			// isnick defaults to 0 when the reply lacks it and is passed to the host with message
			// 2.
			int isnick = response.optInt("isnick", 0);
			BUser user = BUser.getUser();
			user.setField("username", mobile);
			user.setField("password", verifyCode);
			user.save();
			if (fragmentHost != null) {
				fragmentHost.onFragmentMessage(2, isnick);
			}
		} else {
			BToast.toast(response.optString("description"));
		}
	}
}
