/*
 * Paged, pull-to-refresh list of courses the logged-in user has taken part in, fetched with
 * IQueryCourseReleaseServlet.takepartCourseV3. On view creation, a logged-out user is sent to
 * LoginOrRegistActivity instead of a request being made. onActivityResult then loads the list or
 * finishes the host activity. Pulling down resets pageindex to 1 and pulling up increments it. The
 * shared listeners roll pageindex back when a later page is empty or fails, so it tracks the last
 * page that loaded. Tapping a course opens AssessActivity for status 1; any other status posts
 * message 14 with the course to the host's Handler.
 */
package com.teltetro.activities.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.AssessActivity;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.adapters.JoinedAdapter;
import sm.xue.model.CourseModel;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.TakepartCourseModel;
import sm.xue.request.IQueryCourseReleaseServlet;

public class JoinedV2Fragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private View view;
	
	private List<CourseModel> list;
	private JoinedAdapter adapter;
	private PullToRefreshListView listview;
	
	/**
	 * 1-based page of the latest request. The pull handlers change it and the listeners roll it
	 * back.
	 */
	private int pageindex = 1;
	
	private ProgressDialog pDialog;
	
	Intent intent; 
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = new Intent();
		pDialog = new ProgressDialog(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_joined_v2, container, false);
		initView();
		// Logged-out users get the login screen and no request, so the list stays empty until
		// onActivityResult loads it.
		if (!LocalUserInfo.getInstance().isLogin()) {
			LoginOrRegistActivity.startActivityForResult(getActivity());
		} else {
			BUtilities.showProgressDialog(pDialog, "");
			IQueryCourseReleaseServlet.takepartCourseV3(pageindex, takepartCourseListener, errorListener);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The code treats position 0 as a non-course row: position 3 maps to list index 2, and
		// position 0 is ignored.
		if (position - 1 >= 0) {
			// courseStatus 1 opens the assessment screen. Every other status goes to the host
			// Handler as message 14 with the CourseModel in obj.
			if (list.get(position - 1).courseStatus == 1) {
				AssessActivity.startActivity(getActivity(), list.get(position - 1));
			} else {
				Message msg = new Message();
				msg.what = 14;
				msg.obj = list.get(position - 1);
				getHandler().sendMessage(msg);
			}
		}
	}
	
	private void initView() {
		findViewById();
		setupListView();
	}

	private void setupListView() {
		list = new ArrayList<CourseModel>();
		adapter = new JoinedAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(this);
	}
	
	private void findViewById() {
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// For request code 1, result 2 loads the current page with the dialog shown; any other
			// result finishes the host activity.
			if (resultCode == 2) {
				BUtilities.showProgressDialog(pDialog, "");
				IQueryCourseReleaseServlet.takepartCourseV3(pageindex, takepartCourseListener, errorListener);
			} else {
				getActivity().finish();
			}
			break;
		default:
			
			break;
		}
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
	
	private Response.Listener<JSONObject> takepartCourseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				TakepartCourseModel takepartCourseModel = new TakepartCourseModel(response);
				if (!takepartCourseModel.getResult().courseList.isEmpty()) {
					// The flag passed to setList is true only when pageindex is 1. list is re-read
					// from the adapter so onItemClick indexes the adapter's current rows.
					adapter.setList(takepartCourseModel.getResult().courseList, pageindex == 1 ? true : false);
					list = adapter.getList();
				} else if (pageindex > 1) {
					pageindex--;
				}
			} else {
				BUtilities.showToast(getActivity(), response.optString("description"));
			}
			// Ends the refresh animation and dismisses the dialog whichever request (initial load,
			// pull down or pull up) produced this response.
			listview.onRefreshComplete();
			BUtilities.dissmissProgressDialog(pDialog);
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Same rollback as for an empty page, so a failed pull-up does not skip a page.
			if (pageindex > 1) {
				pageindex--;
			}
			listview.onRefreshComplete();
			BUtilities.dissmissProgressDialog(pDialog);
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts from page 1 without showing the progress dialog.
		pageindex = 1;
		IQueryCourseReleaseServlet.takepartCourseV3(pageindex, takepartCourseListener, errorListener);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageindex++;
		IQueryCourseReleaseServlet.takepartCourseV3(pageindex, takepartCourseListener, errorListener);
	}
	
}
