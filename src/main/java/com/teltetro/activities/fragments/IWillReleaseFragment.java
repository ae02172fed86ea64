/*
 * Form screen that collects a name, a phone number and an introduction and sends them with
 * IUserCenterServlet.sendSaveReleaseMessage. onCreateView inflates the layout, keeps the three
 * edit fields and registers this fragment as the submit button's click listener. A click runs
 * check(); only when it passes does onClick show a progress dialog and send the request. The
 * success or error listener then dismisses that dialog and shows a toast.
 */
package com.teltetro.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.request.IUserCenterServlet;

public class IWillReleaseFragment extends Fragment implements View.OnClickListener {

	private View view;
	private EditText nameET;
	private EditText phoneET;
	private EditText introductionET;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_i_will_release, container, false);
		initView();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_textview:
			if (check()) {
				BUtilities.showProgressDialog(getActivity(), "");
				IUserCenterServlet iUserCenterV2ServletRequest = new IUserCenterServlet();
				iUserCenterV2ServletRequest.sendSaveReleaseMessage(getName(), getPhone(), getIntroduction(), saveReleaseMessageListener, errorListener);
			}
			break;
		default:
			break;
		}
	}
	
	private boolean check() {
		boolean flag = true;
		String msg = "";
		// Fields are checked in the order name, phone, introduction, and only the first one that
		// BUtilities.stringIsNull reports as empty sets msg. With both name and phone empty, the
		// toast asks only for the name.
		if (BUtilities.stringIsNull(getName())) {
			msg = getString(R.string.input_name_or_designation);
		} else if (BUtilities.stringIsNull(getPhone())) {
			msg = getString(R.string.input_phone);
		} else if (BUtilities.stringIsNull(getIntroduction())) {
			msg = getString(R.string.input_people_or_designation_introduction);
		}
		// A non-empty msg is the only way flag becomes false, so a single toast is shown per
		// failed check.
		if (BUtilities.stringIsNotNull(msg)) {
			BUtilities.showToast(getActivity(), msg);
			flag = false;
		}
		return flag;
	}
	
	private void initView() {
		findViewById();
	}
	
	private void findViewById() {
		nameET = (EditText) view.findViewById(R.id.name_edittext);
		phoneET = (EditText) view.findViewById(R.id.phone_edittext);
		introductionET = (EditText) view.findViewById(R.id.introduction_edittext);
		((TextView)view.findViewById(R.id.submit_textview)).setOnClickListener(this);
	}
	
	private String getName() {
		return nameET.getText().toString();
	}

	private String getPhone() {
		return phoneET.getText().toString();
	}
	
	private String getIntroduction() {
		return introductionET.getText().toString();
	}
	
	/**
	 * Success callback for the save request. It dismisses the dialog shown in onClick, then toasts
	 * the response's description whatever its code value is.
	 */
	private Response.Listener<JSONObject> saveReleaseMessageListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			BUtilities.dissmissDialog();
			if (response != null && "success".equals(response.optString("code"))) {
				
			}
			BUtilities.showToast(getActivity(), response.optString("description"));
		}
	};
	
	/**
	 * Any Volley failure also dismisses the dialog, then shows a fixed server-error toast.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			BUtilities.dissmissDialog();
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the page start to Umeng analytics under the class's simple name. onPause sends
		// the matching page end.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

}
