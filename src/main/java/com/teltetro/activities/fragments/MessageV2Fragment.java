/*
 * Shows the logged-in user's message categories and opens the matching screen on tap. onCreate
 * creates the IUserCenterServlet request object. onCreateView binds the list and, only when the
 * user is logged in, shows a progress dialog and calls sendLookMessageList. A success response is
 * parsed into result, and setupListView builds a new MessageV2Adapter over result.list, so each
 * reload replaces the adapter. clean() and refreshMessageInfo() are public hooks that let the host
 * empty the list or reload it without the dialog.
 */
package com.teltetro.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.activities.MyQuestV2Activity;
import com.teltetro.activities.SystemMessageV2Activity;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.adapters.MessageV2Adapter;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.LookMessageListModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.LookMessageListResult;

public class MessageV2Fragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private View view;
	private ListView listview;
	/**
	 * Null until the first successful response, which is why clean() checks it.
	 */
	LookMessageListResult result;
	MessageV2Adapter adapter;
	
	/**
	 * A single Intent is reused for every tap; only its target class changes.
	 */
	private Intent intent = new Intent();
	private IUserCenterServlet iUserCenterV2ServletRequest;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iUserCenterV2ServletRequest = new IUserCenterServlet();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message_v2, container, false);
		initView();
		if (LocalUserInfo.getInstance().isLogin()) {
			getMessageInfo();
		}
		return view;
	}

	private void initView() {
		findViewById();
	}
	
	private void setupListView() {
		adapter = new MessageV2Adapter(getActivity(), result.list);
		listview.setAdapter(adapter);
	}

	private void findViewById() {
		listview = (ListView) view.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
	}
	
	private void getMessageInfo() {
		BUtilities.showProgressDialog(getActivity(), "");
		iUserCenterV2ServletRequest.sendLookMessageList(lookMessageLisListener, errorListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter type 0 opens MyQuestV2Activity and type 1 opens SystemMessageV2Activity; any
		// other type does nothing.
		int type = adapter.getType(position);
		if (type == 0) {
			intent.setClass(getActivity(), MyQuestV2Activity.class);
			startActivity(intent);
		} else if (type == 1) {
			intent.setClass(getActivity(), SystemMessageV2Activity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// For request code 1, result 2 reloads the messages; any other result finishes the
			// host activity.
			if (resultCode == 2) {
				getMessageInfo();
			} else {
				getActivity().finish();
			}
			break;

		default:
			break;
		}
	}
	
	private Response.Listener<JSONObject> lookMessageLisListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			BLog.e("", "lookMessageLisListener : " + response);
			// A success code rebuilds the adapter from the parsed list; any other code toasts the
			// description. The dialog is dismissed afterwards in both cases.
			if ("success".equals(response.optString("code"))) {
				LookMessageListModel model = new LookMessageListModel(response);
				result = model.getResult();
				setupListView();
			} else {
				BUtilities.showToast(getActivity(), response.optString("description"));
			}
			BUtilities.dissmissDialog();
		}
	};
	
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
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	/**
	 * Empties the shown rows only after data has loaded: it clears result.list and the adapter,
	 * then notifies the ListView.
	 */
	public void clean() {
		if (result != null && result.list != null) {
			result.list.clear();
			adapter.clean();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reloads with the same listeners as getMessageInfo but without the progress dialog. It does
	 * nothing if onCreate has not yet created the request object.
	 */
	public void refreshMessageInfo() {
		if (iUserCenterV2ServletRequest != null) {
			iUserCenterV2ServletRequest.sendLookMessageList(lookMessageLisListener, errorListener);
		}
	}

}
