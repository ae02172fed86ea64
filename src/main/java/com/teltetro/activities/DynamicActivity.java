/*
 * Shows a paged feed of activity items in a pull-to-refresh list. onCreate loads page 1 behind a
 * progress dialog, and pulling down reloads page 1 while pulling up requests the next page. Both
 * listeners share pageindex with the pull handlers: the response listener uses it to decide
 * whether the adapter starts over or appends, and on any failure it is stepped back so the same
 * page is asked for again. Every response ends the refresh animation and dismisses the dialog.
 */
package com.teltetro.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.bean.DynamicItemBean;
import com.teltetro.uitls.BUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.BaseActivity;
import sm.xue.adapters.DynamicAdapter;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.DynamicListResult;

/**
 * 动态
 */
public class DynamicActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{

	private PullToRefreshListView listview;

	private DynamicAdapter adapter;

	private List<DynamicItemBean> list;

	private ProgressDialog pDialog;
	/**
	 * Page currently requested or last loaded, starting at 1. It is raised before a pull-up
	 * request and lowered again if that request fails.
	 */
	private int pageindex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic);
		initView();
		// pDialog only exists after initView, so this must follow it.
		BUtilities.showProgressDialog(pDialog, "");
		IUserCenterServlet.findDynamicList(pageindex, findDynamicListListener, errorListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topbar_left_textview:
				finish();
				break;
			default:
				break;
		}

	}

	private void setupListView() {
		list = new ArrayList<DynamicItemBean>();
		adapter = new DynamicAdapter(this, list);
		listview.setAdapter(adapter);
		// BOTH turns on pull-down (reload) and pull-up (next page), and both reach the two
		// callbacks at the end of the class.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(this);
	}

	private void initView() {
		pDialog = new ProgressDialog(this);
		findViewById();
		setupListView();
	}

	private void findViewById() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		TextView tv = (TextView) findViewById(R.id.topbar_mid_textview);
		tv.setText(R.string.dynamic);
	}

	private Response.Listener<JSONObject> findDynamicListListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				DynamicListResult result = new DynamicListResult();
				result.parse(response);
				// The second argument is true only for page 1, so a reload is told to start over
				// while later pages are told to append. The field then takes the adapter's list so
				// both refer to the same data.
				adapter.setList(result.infoUserArr, pageindex == 1 ? true : false);
				list = adapter.getList();
			} else {
				BUtilities.showToast(DynamicActivity.this, response.optString("description"));
				// Undo the page bump from a pull-up so the next pull asks for the same page again,
				// for example 3 back to 2. Page 1 is never lowered.
				if (pageindex > 1) pageindex -= 1;
			}
			listview.onRefreshComplete();
			BUtilities.dissmissProgressDialog(pDialog);
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			listview.onRefreshComplete();
			BUtilities.showToast(DynamicActivity.this, "服务器异常，请稍后再试");
			// Same rollback as for a non-success code, so a network failure on page 3 leaves the
			// index at 2.
			if (pageindex > 1) pageindex -= 1;
			BUtilities.dissmissProgressDialog(pDialog);
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageindex = 1;
		IUserCenterServlet.findDynamicList(pageindex, findDynamicListListener, errorListener);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request. If it fails, either listener puts it back.
		pageindex += 1;
		IUserCenterServlet.findDynamicList(pageindex, findDynamicListListener, errorListener);
	}
}
