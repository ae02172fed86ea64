/*
 * Lists the activities the current user has marked as favourites and opens the detail screen for a
 * tapped row. onCreate gives the adapter an empty MyCollectionV2Result, shows the dialog and calls
 * IUserCenterServlet.findMyFaveActivity. On a "success" code the reply is wrapped in
 * MyCollectionV2Model and its result goes to the adapter; any other code shows the server's
 * description. A tapped row's CollectModel comes from the adapter's list, and its courseid opens
 * ActDetailActivity.
 */
package com.teltetro.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.uitls.BUtilities;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.activities.BaseActivity;
import sm.xue.adapters.AttentionActAdapter;
import sm.xue.model.CollectModel;
import sm.xue.model.MyCollectionV2Model;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.MyCollectionV2Result;
import sm.xue.util.Utils;

/**
 * 关注的活动
 *
 */
public class AttentionActActivity extends BaseActivity implements AdapterView.OnItemClickListener ,View.OnClickListener{

	private ListView listview;
	ProgressDialog pglog;
	AttentionActAdapter adapter;
	/**
	 * Starts empty and is replaced by each successful reply; the adapter gets every new value
	 * through setResult.
	 */
	MyCollectionV2Result result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_act);
		pglog = new ProgressDialog(this);
		initView();
		Utils.showProgressDialog(pglog);
		IUserCenterServlet.findMyFaveActivity(attentionActListener, errorListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_iv:
			finish();
			break;

		default:
			break;
		}
	}

	private void initView() {
		findViewById();
		setupListView();
	}

	private void findViewById() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);

		((TextView) findViewById(R.id.top_title_tv)).setText("关注的活动");
	}

	private void setupListView() {
		// An empty result lets the list draw before the network reply arrives.
		result = new MyCollectionV2Result();
		adapter = new AttentionActAdapter(this, result);
		listview.setAdapter(adapter);
	}

	private Response.Listener<JSONObject> attentionActListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			String responseCode = response.optString("code");
			if ("success".equals(responseCode)) {
				MyCollectionV2Model model = new MyCollectionV2Model(response);
				// Both the field and the adapter are set to the new result, so they point at the
				// same data.
				result = model.getResult();
				adapter.setResult(result);

			} else {
				BUtilities.showToast(AttentionActActivity.this, response.optString("description"));
			}
			// Runs after both branches, so the dialog closes whatever code comes back.
			Utils.dissmissProgressDialog(pglog);
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.dissmissProgressDialog(pglog);
			BUtilities.showToast(AttentionActActivity.this, "服务器异常，请稍后再试");
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's list, so the rows must match that list. Each entry is
		// cast to CollectModel.
		CollectModel model = (CollectModel) adapter.getList().get(position);
		int tagid = model.courseid;
		// The course id is what the detail screen receives.
		ActDetailActivity.startActivity(this, tagid);
	}
}
