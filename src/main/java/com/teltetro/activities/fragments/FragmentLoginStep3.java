/*
 * Nickname screen. The trimmed text of editNickname is sent as a "setNick" request, triggered by
 * either the next button or the IME done key. While the request is out, the loading dialog shows
 * and the next button is disabled; both are restored on any reply or error. A "success" code sends
 * message 2 with no payload to the host, and anything else toasts the server's description.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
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
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.BCommonTitle;
import com.teltetro.controls.BTabFragment;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.LoadingDialogFragment;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.json.JSONObject;

import sm.xue.R;

/**
 * 登录页3
 */
public class FragmentLoginStep3 extends BTabFragment implements OnClickListener, OnEditorActionListener,
Listener<JSONObject>, ErrorListener{

	/**
	 * fragmentHost is null unless the activity implements IFragmentHost.
	 */
	IFragmentHost fragmentHost;
	LoadingDialogFragment progressDialog;

	EditText editNickname;
	View btnNext;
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
		// One dialog instance, shown in setNickname and dismissed in both callbacks.
		progressDialog = LoadingDialogFragment.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_step3, container, false);
		BCommonTitle btnTitle = (BCommonTitle) view.findViewById(R.id.fragment_login_step3_title);
		btnTitle.setLeftImgCallback(this);
		
		btnNext = view.findViewById(R.id.fragment_login_step3_next_btn);
		btnNext.setOnClickListener(this);
		
		editNickname = (EditText) view.findViewById(R.id.fragment_login_step3_nickname_btn);
		editNickname.setOnEditorActionListener(this);
		return view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String nickname = editNickname.getEditableText().toString().trim();
			setNickname(nickname);
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_left_img) {
			// The title's back image sends message 1 to the host.
			fragmentHost.onFragmentMessage(1, null);
		} else if (id == R.id.fragment_login_step3_next_btn) {
			String nickname = editNickname.getEditableText().toString().trim();
			setNickname(nickname);
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		progressDialog.dismiss();
		btnNext.setEnabled(true);
		// Any code other than "success", including a missing one, toasts the description and keeps
		// the user on this screen.
		if (!"success".equals(response.optString("code"))) {
			BToast.toast("" + response.optString("description"));
		} else if (fragmentHost != null) {
			fragmentHost.onFragmentMessage(2, null);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A network error re-enables the button so that the nickname can be sent again.
		progressDialog.dismiss();
		btnNext.setEnabled(true);
	}
	
	/**
	 * There is no length check here, so an empty nickname is still posted and the server's reply
	 * decides the outcome.
	 */
	private void setNickname(String nickname) {
		progressDialog.show(getFragmentManager());
		btnNext.setEnabled(false);
		TelteTroJSONRequest questJsonRequest = new TelteTroJSONRequest(Request.Method.POST, "http://www.app-service.example/IUserServlet", this, this);
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonParams = new JSONObject();
		try {
			// The only argument is the nickname, wrapped as JSON under "servicestr".
			jsonParams.put("nickname", nickname);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("method", "setNick");
		params.put("servicestr", jsonParams.toString());
		
		questJsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(questJsonRequest);
	}
}
