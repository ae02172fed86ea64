/*
 * Shows a paged, pull-to-refresh list of courses for one course type or, when the arguments carry
 * fromtype 1, for one tag id. onCreate reads the arguments, and onCreateView builds the list with
 * an empty adapter, shows a progress dialog and requests page 1. Pulling down reloads page 1 and
 * pulling up asks for the next page. One response listener and one error listener serve both kinds
 * of search: they end the refresh, fill the adapter, and step pageIndex back after a failed
 * load-more. Tapping a row opens the course detail screen.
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
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.adapters.CourseListAdapter;
import sm.xue.model.SearchByCourseTypeModel;
import sm.xue.request.IRecommendServlet;
import sm.xue.result.SearchByCourseTypeResult;
import sm.xue.util.L;
import sm.xue.v3_3_0.bean.Course;

public class SearchByTagFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private View view;
	private PullToRefreshListView listview;
	private CourseListAdapter adapter;
	private List<Course> list;
	
	IRecommendServlet iRecommendServletRequest;

	/**
	 * Request parameters come from the fragment arguments in onCreate; pageIndex is the last page
	 * requested, and the response listeners read it to decide whether the adapter list is
	 * replaced.
	 */
	int courseType = 0;
	int fromtype = 0;
	int tagid = 0;
	int pageIndex = 1;
	String title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseType = getArguments().getInt("coursetype", 0);
		fromtype = getArguments().getInt("fromtype", 0);
		// tagid is read only for tag searches, so it stays 0 when searching by course type.
		if (fromtype == 1) {
			tagid = getArguments().getInt("tagid", 0);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search_by_tag, container,
				false);
		initView();
		// The dialog is dismissed in onComplete, which both listeners call whatever the outcome.
		BUtilities.showProgressDialog(getActivity(), "");
		getInfoByCourseType(pageIndex);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_textview:
			// Back closes the host (SearchByTagActivity); the old search host with a handler is gone.
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		getInfoByCourseType(pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is raised before the request so the listeners see the page in flight; both
		// listeners undo this if the load fails.
		pageIndex = pageIndex + 1;
		getInfoByCourseType(pageIndex);
	}

	/*
	 * 获取标签内容
	 */
	private void getInfoByCourseType(final int pageIndex) {
		// The parameter shadows the field, but the listeners read the field, so callers must set
		// pageIndex first. fromtype 1 uses the static tag-id lookup; any other value sends a new
		// request keyed by course type.
		if (fromtype == 1) {
			IRecommendServlet.findCourseBySoftSubjectId(tagid, pageIndex,
					searchByCTListener, searchByCTErroeListener);
		} else {
			iRecommendServletRequest = new IRecommendServlet();
			iRecommendServletRequest.sendSearchByCourseType(courseType,
					pageIndex, searchByCTListener, searchByCTErroeListener);
		}
	}

	/*
	 * 结束刷新
	 */
	private void onComplete() {
		listview.onRefreshComplete();
		BUtilities.dissmissDialog();
	}

	private void initView() {
		findViewById();
		setupListView();
	}

	private void setupListView() {
		list = new ArrayList<Course>();
		adapter = new CourseListAdapter(getActivity(), list);
		listview.setAdapter(adapter);
	}

	private void findViewById() {
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
		// BOTH enables both pull directions, routed to onPullDownToRefresh and onPullUpToRefresh.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
	}
	
	/*
	 * 监听搜索内容返回
	 */
	private Response.Listener<JSONObject> searchByCTListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// The spinner and dialog are closed before parsing, so they close even when the
			// response is rejected.
			onComplete();
			L.e("searchByCTListener : fromtype = " + fromtype + " | " + response);
			if (response != null
					&& "success".equals(response.optString("code"))) {
				// 解析返回结果并赋值给adapter
				SearchByCourseTypeResult result = null;
				SearchByCourseTypeModel model = new SearchByCourseTypeModel();
				// Tag results and course-type results are parsed by different methods, chosen by
				// the same fromtype that picked the request.
				if (fromtype == 1) {
					result = model.praseHotJson(response);
				} else {
					result = model.praseJson(response);
				}
				// The flag is true only for page 1 (initial load or pull-down) and false for page
				// 2 and later.
				adapter.setList(result.courseCourseTypeList,
						pageIndex == 1 ? true : false);
			} else {
				// This rolls back the increment from a pull-up, never going below 1; for example,
				// a failed page 3 leaves pageIndex at 2, so the next pull-up asks for page 3
				// again.
				if (pageIndex > 1) {
					pageIndex--;
				}
				BUtilities.showToast(getActivity(),
						response != null ? response.optString("description") : "");
			}
		}
	};

	private Response.ErrorListener searchByCTErroeListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			onComplete();
			if (pageIndex > 1) {
				pageIndex--;
			}
			BUtilities.showToast(getActivity(),
					"\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
		}
	};

	/*
	 * 某一item被选
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is shifted down by one before indexing the adapter's list, so
		// position 1 maps to the first course.
		int realPosition = position - 1;
		ActDetailActivity.startActivity(getActivity(),
				((Course) adapter.getList().get(realPosition)).id);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing is keyed by the class name and paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
