/*
 * Shows the courses of one course type, loaded page by page into a pull-to-refresh list. The
 * arguments give the type and the title for the top bar. Pulling down reloads page 1 and pulling
 * up asks for the next page. The response listener replaces the shared list on page 1 and appends
 * to it otherwise; on any failure it steps pageIndex back so the next pull-up retries the same
 * page. Tapping a row opens that course's detail, and the top-bar left button sends message 0 to
 * SearchActivity's handler.
 */
package com.teltetro.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.SearchActivity;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.adapters.SearchByCourseTypeAdapter;
import sm.xue.model.SearchByCourseTypeModel;
import sm.xue.model.TcrModel;
import sm.xue.request.IRecommendServlet;
import sm.xue.result.SearchByCourseTypeResult;
import sm.xue.result.ToDetailResult;
import sm.xue.v3_3_0.bean.Course;

public class SearchByCourseTypeFragment extends Fragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener{
	
	private View view;
	private TextView leftTV;
	private TextView midTV;
	private PullToRefreshListView listview;
	private SearchByCourseTypeAdapter adapter;
	private List<Course> list;
	
	int courseType = 0;
	/**
	 * 1-based number of the last page requested; the listeners read it to decide between replacing
	 * and appending.
	 */
	int pageIndex = 1;
	IRecommendServlet iRecommendServletRequest;
	String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseType = getArguments().getInt("coursetype",0);
		title = getArguments().getString("title","");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search_by_course_type, container, false);
		initView();
		// The initial load shows the BUtilities dialog, which onComplete closes when either
		// listener runs.
		BUtilities.showProgressDialog(getActivity(), "");
		getInfoByCourseType(pageIndex);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_textview:
			((SearchActivity)getActivity()).getHandler().sendEmptyMessage(0);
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
		// The page number goes up before the request; if the request fails, both listeners step it
		// back. For example, a failed request for page 3 leaves pageIndex at 2, so the next
		// pull-up asks for page 3 again.
		pageIndex++;
		getInfoByCourseType(pageIndex);
	}
	
	/**
	 * The parameter shadows the field, but callers always pass the field, so the listeners see the
	 * same value.
	 */
	private void getInfoByCourseType(int pageIndex){
		iRecommendServletRequest = new IRecommendServlet();
		iRecommendServletRequest.sendSearchByCourseType(courseType, pageIndex, searchByCTListener, searchByCTErroeListener);
	}
	
	private void onComplete(){
		// Called first by both listeners, so the refresh indicator and the dialog stop whatever
		// the result.
		listview.onRefreshComplete();
        BUtilities.dissmissDialog();
	}
	
	private void initView(){
		findViewById();
		setupMidTV();
		setupListView();
	}
	
	private void setupMidTV(){
		midTV.setText(title);
	}
	
	private void setupListView(){
		list = new ArrayList<Course>();
		adapter = new SearchByCourseTypeAdapter(getActivity(), list);
		listview.setAdapter(adapter);
	}
	
	/** 初始化控件 */
	private void findViewById(){
		leftTV = (TextView) view.findViewById(R.id.topbar_left_textview);
		midTV = (TextView) view.findViewById(R.id.topbar_mid_textview);
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
		
		// BOTH lets the list be pulled down to reload and pulled up to load more.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
		leftTV.setOnClickListener(this);
	}
	
	/* 根据课程类型获取标题 */
	private int getTitle(int coursetype) {
		// Course types 1 to 5 have their own titles; any other value falls back to the "all"
		// title.
		int titleId = R.string.info_all_act;
		switch (coursetype) {
		case 1:
			titleId = R.string.info_eat_gather;
			break;
		case 2:
			titleId = R.string.info_water_full;
			break;
		case 3:
			titleId = R.string.info_play_good;
			break;
		case 4:
			titleId = R.string.info_enjoy_life;
			break;
		case 5:
			titleId = R.string.info_xue_sm;
			break;
		}
		return titleId;
	}
	
	private Response.Listener<JSONObject> searchByCTListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			onComplete();
			if(response != null && "success".equals(response.optString("code"))){
				SearchByCourseTypeModel odrModel = new SearchByCourseTypeModel();
				odrModel.praseJson(response);
				SearchByCourseTypeResult result = odrModel.getResult();
				// Page 1 replaces the current items, so a pull-down refresh drops everything
				// loaded before.
				if(pageIndex == 1){
					list.clear();
				}
				list.addAll(result.courseCourseTypeList);
				adapter.setList(list);
			}else{
				if(pageIndex > 1){
					pageIndex--;
				}
				BUtilities.showToast(getActivity(), response != null ? response.optString("description") : "服务器异常，请稍后再试");
			}
		}
	};
	
	private Response.ErrorListener searchByCTErroeListener = new Response.ErrorListener(){
		@Override
		public void onErrorResponse(VolleyError error) {
			onComplete();
			if(pageIndex > 1){
				pageIndex--;
			}
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		// 列表头占用第一个位置
		position = position - 1;
		// For example, tapping the first course gives position 1, which becomes index 0 in the
		// adapter's list.
		ActDetailActivity .startActivity(getActivity(), adapter.getList().get(position).id);
	}
	
	/** 把TCRModel转换成ToDetailResult */
	private ToDetailResult getResult(TcrModel model) {
		// Copies the course id, photo, title, site, count, collect flag and both prices from the
		// TcrModel into a new ToDetailResult.
		ToDetailResult result = new ToDetailResult();
		result.courseid = model.courseid;
		result.coursePhoto = model.headphoto;
		result.courseTitle = model.title;
		result.courseCoursesite = model.coursesite;
		result.courseHavecount = model.courseHavecount;
		result.courseIscollect = model.iscollect;
		result.coursePrice = model.courseprice;
		result.courseOldPrice = model.oldCourseprice;
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics times each visit to this fragment.
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

}
