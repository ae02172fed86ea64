/*
 * Shows system messages page by page in a pull-to-refresh list that can be pulled from both ends.
 * onCreate builds the request object and progress dialog, and onCreateView uses both: it inflates
 * the layout, wires the list to its adapter, shows the dialog and fetches page 1. Pulling down
 * resets pageindex to 1 and pulling up advances it. Each pull calls getSystemMessageInfo, and its
 * Volley listeners hand the results to the adapter and end the refresh. onResume and onPause
 * report page start and end to analytics.
 */
package com.teltetro.activities.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.adapters.SystemMessageV2Adapter;
import sm.xue.model.InforModel;
import sm.xue.model.LookMessageTwoModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.LookMessageTwoResult;
import sm.xue.util.Utils;

public class SystemMessageV2Fragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private View view;
	private PullToRefreshListView listview;
	private SystemMessageV2Adapter adapter;
	private List<InforModel> list;
	/**
	 * Page number sent with each request. It starts at 1, and the response listener treats page 1
	 * as a fresh load.
	 */
	private int pageindex = 1;
	private IUserCenterServlet iUserCenterV2ServletRequest;
	private ProgressDialog pglog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it exists before onCreateView calls getSystemMessageInfo.
		iUserCenterV2ServletRequest = new IUserCenterServlet();
		pglog = new ProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_system_message_v2, container,
				false);
		initView();
		// The dialog covers only the first load, and both listeners dismiss it.
		Utils.showProgressDialog(pglog);
		getSystemMessageInfo();
		return view;
	}

	private void initView() {
		// Must run before setupListView, which sets the adapter on the listview found here.
		findViewById();
		setupListView();

	}

	private void setupListView() {
		list = new ArrayList<InforModel>();
		adapter = new SystemMessageV2Adapter(getActivity(), list);
		listview.setAdapter(adapter);
	}

	private void findViewById() {
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
		listview.setOnRefreshListener(this);
		// BOTH turns on pull down, which reloads page 1, and pull up, which loads the next page.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageindex = 1;
		getSystemMessageInfo();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advanced before the request is sent; the listeners step it back if the load fails, so a
		// failed 2→3 returns to 2.
		pageindex++;
		getSystemMessageInfo();
	}

	private void getSystemMessageInfo() {
		iUserCenterV2ServletRequest.sendLookMessageTwo(pageindex,
				lookMessageTwoListener, errorListener);
	}

	private Response.Listener<JSONObject> lookMessageTwoListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				LookMessageTwoModel lookMessageTwoModel = new LookMessageTwoModel(
						response);
				LookMessageTwoResult result = lookMessageTwoModel.getResult();
				// The list field now points at the page just received, not at the list the adapter
				// was built with.
				list = result.inforList;
				// The flag is true only for page 1, so the adapter can tell a fresh load from a
				// further page.
				adapter.setList(list, pageindex == 1);
			} else {
				// Undo the pull-up increment so the next pull-up asks for the same page again;
				// page 1 is never lowered.
				if (pageindex > 1) {
					pageindex--;
				}
				BUtilities.showToast(getActivity(),
						response.optString("description"));
			}

			// Runs on both branches so the refresh indicator and dialog always stop.
			onRefreshListView();
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Same rollback as a rejected response, so a network failure does not skip a page.
			if (pageindex > 1) {
				pageindex--;
			}
			onRefreshListView();
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
			Utils.dissmissProgressDialog(pglog);
		}
	};

	private void onRefreshListView() {
		Utils.dissmissProgressDialog(pglog);
		listview.onRefreshComplete();
	}

	public void onResume() {
		super.onResume();
		// Uses the class's simple name, the same name onPause passes to onPageEnd, so start and
		// end match.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	};
}
