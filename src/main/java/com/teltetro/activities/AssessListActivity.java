/*
 * Shows one course's reviews, page by page, in a pull-to-refresh list. onCreate reads the course
 * id, attaches an adapter to an empty list and asks for page 1. Pulling down resets pageindex to 1
 * and pulling up moves it forward, and both use the same pair of listeners. A successful reply
 * goes to the adapter together with a flag for whether it was page 1. A failure moves pageindex
 * back, so the next pull-up asks for the same page again.
 */
package com.teltetro.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.uitls.BUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.BaseActivity;
import sm.xue.adapters.AssessListAdapter;
import sm.xue.model.AssessModel;
import sm.xue.request.IQueryCourseReleaseServlet;
import sm.xue.result.FindAssessByCourseIdResult;
import sm.xue.util.Utils;

/**
 * 评论列表
 *
 */
public class AssessListActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView listview;
	private AssessListAdapter adapter;
	private List<AssessModel> list;
	private ProgressDialog pglog;
	/**
	 * pageindex holds the page number of the latest request; the listeners read it to tell a first
	 * page from a later one.
	 */
	private int courseid,pageindex=1;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview);
		courseid=getIntent().getExtras().getInt("courseid");
		title=getIntent().getExtras().getString("title");
		title="评价";
		pglog=new ProgressDialog(this);
		initView();
		// Only the first load shows the dialog; later refreshes rely on the list's own pull
		// indicator, although the listeners dismiss the dialog every time.
		Utils.showProgressDialog(pglog);
		IQueryCourseReleaseServlet.findAssessByCourseId(courseid, pageindex, findAssessByCourseIdListener , errorListener);
		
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
	
	private void initView() {
		findViewById();
		setupListView();
	}
	
	private void setupListView(){
		list=new ArrayList<AssessModel>();
		adapter=new AssessListAdapter(this,list);
		listview.setAdapter(adapter);
		// BOTH turns on pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(this);
	}

	private void findViewById() {
		listview=((PullToRefreshListView) findViewById(R.id.listview));
		((TextView) findViewById(R.id.topbar_mid_textview)).setText(title);
	}
	
	Response.Listener<JSONObject> findAssessByCourseIdListener=new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			String code=response.optString("code");
			if("success".equals(code)){
				FindAssessByCourseIdResult result=new FindAssessByCourseIdResult();
				result.parse(response);
				// The flag is true only for page 1. list then reads the adapter's list again so
				// the field stays in step with it.
				adapter.setList(result.assessArr, pageindex==1);
				list=adapter.getList();
			}else {
				BUtilities.showToast(AssessListActivity.this,response.optString("description"));
				// Undoes the increment from onPullUpToRefresh. If page 3 fails, pageindex goes
				// back to 2 and the next pull-up asks for 3 again; page 1 never goes below 1.
				if(pageindex>1) pageindex--;
			}
			Utils.dissmissProgressDialog(pglog);
			// Called on every path, here and in errorListener, so the list always leaves its
			// refreshing state.
			listview.onRefreshComplete();
		}
	};
	
	Response.ErrorListener errorListener=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			BUtilities.showToast(AssessListActivity.this, "服务器异常，请稍后再试");
			if(pageindex>1) pageindex--;
			Utils.dissmissProgressDialog(pglog);
			listview.onRefreshComplete();
		}
	};
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageindex=1;
		IQueryCourseReleaseServlet.findAssessByCourseId(courseid, pageindex, findAssessByCourseIdListener, errorListener);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request so the listener sees the new page. After page 1 has
		// loaded, a pull-up asks for page 2.
		pageindex++;
		IQueryCourseReleaseServlet.findAssessByCourseId(courseid, pageindex, findAssessByCourseIdListener, errorListener);
	}

	public static void startActivity(Context context,int courseid,String title){
		Intent intent=new Intent(context,AssessListActivity.class);
		intent.putExtra("courseid", courseid);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
}
