/*
 * Paged, pull-to-refresh list of the user's question replies, fetched with
 * IUserCenterServlet.sendLookMessageOne for pageindex. onCreateView sets up an empty list and
 * adapter, shows the progress dialog and loads page 1. Pulling down resets to page 1 and pulling
 * up asks for the next page. The success listener hands each page to the adapter, and the failure
 * paths roll pageindex back. Every response ends in onRefreshListView, which dismisses the dialog
 * and stops the refresh animation.
 */
package com.teltetro.activities.fragments;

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
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.adapters.MyQuestV2Adapter;
import sm.xue.model.LookMessageOneModel;
import sm.xue.model.QuestreplyModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.LookMessageOneResult;

public class MyQuestV2Fragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private View view;
	private IUserCenterServlet iUserCenterV2ServletRequest;
	
	PullToRefreshListView listview;
	MyQuestV2Adapter adapter;
	
	List<QuestreplyModel> list;
	
	/**
	 * 1-based page of the latest request. The pull handlers change it, and failures roll it back.
	 */
	private int pageindex = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iUserCenterV2ServletRequest = new IUserCenterServlet();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_quest_v2, container, false);
		initView();
		// Only the first load shows the dialog; pull requests rely on the list's own refresh
		// state.
		BUtilities.showProgressDialog(getActivity(), "");
		getMyQuestInfo();
		return view;
	}

	private void initView() {
		findViewById();
		setupListView();
	}
	
	private void setupListView() {
		list = new ArrayList<QuestreplyModel>();
		adapter = new MyQuestV2Adapter(getActivity(), list);
		listview.setAdapter(adapter);
	}

	private void findViewById() {
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
		listview.setOnRefreshListener(this);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void getMyQuestInfo() {
		iUserCenterV2ServletRequest.sendLookMessageOne(pageindex, lookMessageOneListener, errorListener);
	}
	
	private Response.Listener<JSONObject> lookMessageOneListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			BLog.e("", "lookMessageOneListener 1 : " + response);
			if ("success".equals(response.optString("code"))) {
				LookMessageOneModel model = new LookMessageOneModel(response);
				LookMessageOneResult result = model.getResult();
				BLog.e("", "lookMessageOneListener size 4: " + result.courseQuestreplyList.size());
				// list holds only this page's rows, not the accumulated ones. The adapter receives
				// true only when pageindex is 1.
				list = result.courseQuestreplyList;
				adapter.setList(list, pageindex == 1 ? true : false);
			} else {
				BUtilities.showToast(getActivity(), response.optString("description"));
				// A failure code undoes the pull-up increment; for example, a failed request for
				// page 4 leaves pageindex at 3. A successful but empty page is not rolled back.
				if (pageindex > 1) pageindex--;
			}
			onRefreshListView();
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Same rollback as for a failure code, so the next pull-up asks for the failed page
			// again.
			if (pageindex > 1) pageindex--;
			onRefreshListView();
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
		}
	};
	
	/**
	 * Shared finish step for success, failure code and network error, so neither the dialog nor
	 * the refresh animation is left running.
	 */
	private void onRefreshListView() {
		BUtilities.dissmissDialog();
		listview.onRefreshComplete();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts from page 1, which also makes the next success pass true to
		// setList.
		pageindex = 1;
		getMyQuestInfo();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up asks for the next page; the listeners undo this increment if the request fails.
		pageindex++;
		getMyQuestInfo();
	}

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
	
}
