/*
 * Shows the signed-in user's privacy settings in a list and saves changed ones when the user
 * leaves. On creation it sends a user who is not logged in to the login screen first; otherwise it
 * shows a progress dialog and requests the current settings. A successful response is parsed into
 * result, and the list adapter is built on it. On leaving, by the back key or the top-bar button,
 * it compares the adapter's collect and order values with the fetched ones and sends an update
 * only if one differs, then finishes.
 */
package com.teltetro.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.BaseActivity;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.adapters.PrivacyAdapter;
import sm.xue.model.LocalUserInfo;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.GetUserPrivacyResult;
import sm.xue.util.L;
import sm.xue.util.Utils;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
	private PrivacyAdapter adapter;
	private ListView listview;
	private ProgressDialog pglog;
	/**
	 * Holds the server's values once getUserPrivacy succeeds; onBack compares against these to
	 * decide whether an update is needed.
	 */
	GetUserPrivacyResult result = new GetUserPrivacyResult();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_common_listview_1);
		pglog = new ProgressDialog(this);
		initView();

		// Not logged in: the fetch waits until onActivityResult reports a successful login.
		if (!LocalUserInfo.getInstance().isLogin()) {
			LoginOrRegistActivity.startActivityForResult(this);
		} else {
			Utils.showProgressDialog(pglog);
			IUserCenterServlet.getUserPrivacy(getUserPrivacyListener,
					errorListener);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_textview:
			onBack();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// The back key is consumed (returns true) so the superclass does not also handle it;
		// onBack finishes the activity itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	private void onBack() {
		// adapter stays null until a fetch succeeds, so leaving before that, or after a failed
		// fetch, sends nothing and just finishes.
		if (adapter != null) {
			// The save request is sent and the activity finishes without waiting;
			// setUserPrivacyListener only reacts when the code is not "success".
			if (result.privacyCollect != adapter.getCollect()
					|| result.privacyOrder != adapter.getOrder()) {
				IUserCenterServlet.setUserPrivacy(adapter.getCollect(),
						adapter.getOrder(), setUserPrivacyListener,
						errorListener);
			}
			// The chat setting is never sent to the server; it is only kept in a static field of
			// GetUserPrivacyResult.
			GetUserPrivacyResult.privacyChat = adapter.getChat();
		}
		this.finish();
	}

	private void initView() {
		findViewById();
	}

	private void setupListView() {
		adapter = new PrivacyAdapter(this, result);
		listview.setAdapter(adapter);
	}

	private void findViewById() {
		listview = (ListView) findViewById(R.id.listview);
		TextView title = (TextView) findViewById(R.id.topbar_mid_textview);
		title.setText(R.string.info_private);
	}

	/**
	 * Parses and shows the list only on code "success", otherwise toasts the server's description;
	 * the progress dialog is dismissed in both cases.
	 */
	private Response.Listener<JSONObject> getUserPrivacyListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("getUserPrivacyListener : " + getUserPrivacyListener);
			if ("success".equals(response.optString("code"))) {
				result.parse(response);
				setupListView();
			} else {
				Utils.showToast(response.optString("description"));
			}
			Utils.dissmissProgressDialog(pglog);
		}
	};

	private Response.Listener<JSONObject> setUserPrivacyListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (!"success".equals(response.optString("code"))) {
				Utils.showToast(response.optString("description"));
			}
		}
	};

	/**
	 * Shared by the fetch and the save request, so a failed save also calls dismiss on the
	 * progress dialog.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.dissmissProgressDialog(pglog);
			Utils.showToaseNetError();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled: result code 2 repeats the fetch, and any other result
		// finishes the activity.
		if (requestCode == 1) {
			if (resultCode == 2) {
				Utils.showProgressDialog(pglog);
				IUserCenterServlet.getUserPrivacy(getUserPrivacyListener,
						errorListener);
			} else {
				// 取消登陆
				finish();
			}
		}
	}

	/**
	 * Opens the screen with no extras; the login check in onCreate decides what happens next.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, PrivacyActivity.class);
		context.startActivity(intent);
	}
}
