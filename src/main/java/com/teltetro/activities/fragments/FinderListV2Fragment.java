/*
 * Lists courses for the TeacherModel passed in the arguments, one page per request, and loads more
 * pages when the user pulls from the end of the list. onCreate reads the teacher, and onCreateView
 * binds an adapter over an empty SeachByTagResult, then requests page 1 under a progress dialog.
 * seachByTagListener hands each successful page to the adapter together with pageIndex. Tapping an
 * item opens the course detail screen by course id.
 */
package com.teltetro.activities.fragments;

import android.os.Bundle;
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
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.adapters.OtherListAdapter;
import sm.xue.model.SeachByTagModel;
import sm.xue.model.TcrModel;
import sm.xue.model.TeacherModel;
import sm.xue.request.IRecommendServlet;
import sm.xue.result.SeachByTagResult;
import sm.xue.result.ToDetailResult;
import sm.xue.v3_3_0.bean.Course;

/**
 * 发现
 * 
 */
public class FinderListV2Fragment extends Fragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private View view;
	private TeacherModel teacher;
	private PullToRefreshListView listview;
	private OtherListAdapter adapter;
	private SeachByTagResult result;
	/**
	 * 1-based page number; raised before each pull request and lowered back when a page above 1
	 * fails.
	 */
	private int pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getOthersList reads teacher.userid, so this argument must be present.
		teacher = (TeacherModel) getArguments().getSerializable("teacher");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_others_list_v2, container, false);
		initView();
		BUtilities.showProgressDialog(getActivity(), "");
		getOthersList();
		return view;
	}

	private Response.Listener<JSONObject> seachByTagListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// This onRefresh only stops the pull spinner and closes the dialog; it runs before the
			// code is checked, so both end on every response.
			onRefresh();
			BLog.e("", "seachByTagListener : " + response.toString());
			if (response != null && "success".equals(response.optString("code"))) {
				SeachByTagModel seachByTagModel = new SeachByTagModel(response);
				result = seachByTagModel.getResult();
				// The page number is passed so the adapter can tell the first page from later
				// ones.
				adapter.setResult(result, pageIndex);
			} else {
				// Example: a pull raised pageIndex to 3 and the server refused it; it drops back
				// to 2, so the next pull requests page 3 again.
				if (pageIndex > 1) {
					pageIndex--;
				}
				BUtilities.showToast(getActivity(), response.optString("description"));
			}
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			onRefresh();
			if (pageIndex > 1) {
				pageIndex--;
			}
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
		}
	};
	
	/**
	 * 标签搜索
	 * 
	 */
	private void getOthersList() {
		IRecommendServlet iRecommendServletRequest = new IRecommendServlet();
		// The passed teacher's user id is the search key.
		iRecommendServletRequest.sendSeachByTag(teacher.userid, pageIndex,
				seachByTagListener, errorListener);
	};

	private void onRefresh() {
		listview.onRefreshComplete();
		BUtilities.dissmissDialog();
	}

	private void initView() {
		findViewById();
		setupListView();
	}

	private void setupListView() {
		result = new SeachByTagResult();
		adapter = new OtherListAdapter(getActivity(), result);
		listview.setAdapter(adapter);
	}

	private void findViewById() {
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		listview.setOnRefreshListener(this);
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}
	
	// 列表头部占用的条目数
	private static final int TAG_COUNT_HEADVIEW = 2;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Two header rows come before the items, so position 2 is item 0; taps on the headers go
		// below zero and are ignored.
		position = position - TAG_COUNT_HEADVIEW;
		if (position >= 0) {
			// Here the adapter list holds Course objects, and the detail screen is opened by their
			// id.
			Course course = (Course) (adapter.getList().get(position));
			int id2 = course.id;
			ActDetailActivity.startActivity(getActivity(), id2);
		}
	}
	
	/**
	 * Copies a TcrModel's course fields into a new ToDetailResult, for example headphoto into
	 * coursePhoto.
	 */
	private ToDetailResult getResult(TcrModel t) {
		ToDetailResult result = new ToDetailResult();
		result.courseid = t.courseid;
		result.coursePhoto = t.headphoto;
		result.courseTitle = t.title;
		result.courseCoursesite = t.coursesite;
		result.courseHavecount = t.courseHavecount;
		result.courseIscollect = t.iscollect;
		result.coursePrice = t.courseprice;
		result.courseOldPrice = t.oldCourseprice;
		return result;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Raised before the request so the listener passes the new page to the adapter; the
		// failure paths undo it.
		pageIndex++;
		getOthersList();
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟页面统计
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟页面统计
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
}
