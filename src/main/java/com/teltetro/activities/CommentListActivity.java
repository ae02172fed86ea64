/*
 * Shows a paged, pull-to-refresh list of assessments for the syllabus, course and teacher ids
 * passed in the intent extras. onCreate reads those ids, wires the views and adapter, then
 * requests page 1. A pull-down resets pageIndex to 1 and a pull-up advances it; both call
 * sendRequest, which posts the positive ids with the page number and a page size of 10. onResponse
 * replaces dataList on page 1 and appends to it on later pages, and MyCommentAdapter draws its
 * rows straight from that shared list. A failed request steps the page counter back.
 */
package com.teltetro.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.controls.BCommonTitle;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.graphy.CircleImageView;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.R;

public class CommentListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		Response.Listener<JSONObject>, Response.ErrorListener
{
	PullToRefreshListView listView;
	TelteTroJSONRequest request;
	List<JSONObject> dataList;
	/**
	 * Pages count from 1; onPullUpToRefresh raises this before sending, and onErrorResponse lowers
	 * it again on failure.
	 */
	int pageIndex = 1;
	private final int page_size=10;
	BCommonTitle commonTitle;
	BaseAdapter adapter;
	ProgressBar progressBar;
	/**
	 * These -1 defaults and any value of zero or less mean "not set": sendRequest leaves such an
	 * id out of the query.
	 */
	private int syllabusId=-1;
	private int courseId=-1;
	private int teacherId=-1;
	private TextView infoTV;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		// Bundle.getInt gives 0 for a missing key, and 0 is also left out of the request.
		syllabusId = getIntent().getExtras().getInt("syllabusid");
		courseId = getIntent().getExtras().getInt("courseid");
		try {
			// The teacher id may arrive as a String or an int; a String such as "42" is parsed to
			// 42, and a type mismatch falls back to parsing getString.
			Object teacherExtra = getIntent().getExtras().get("teacherId");
			teacherId = teacherExtra instanceof String ? Integer.parseInt((String) teacherExtra)
					: getIntent().getExtras().getInt("teacherId");
		} catch (ClassCastException e) {
			Log.d("CommentListActivity", e.getMessage());
			teacherId = Integer.parseInt(getIntent().getExtras().getString("teacherId"));
		}
		// Init must run first because it assigns listView and dataList, which the adapter and
		// sendRequest use.
		Init();
		adapter = new MyCommentAdapter();
		listView.setAdapter(adapter);
		sendRequest();
	}
	
	private void Init(){
		listView = (PullToRefreshListView) findViewById(R.id.activity_user_course_list);
		commonTitle= (BCommonTitle) findViewById(R.id.activity_user_course_list_title);
		progressBar = (ProgressBar) findViewById(R.id.activity_user_course_list_loading);
		listView.setOnRefreshListener(this);
		dataList=new ArrayList<JSONObject>();
		infoTV = (TextView) findViewById(R.id.info_textview);
   	    
	}
	private void sendRequest()
	{	
		try{
			// The spinner is hidden again in both onResponse and onErrorResponse.
			progressBar.setVisibility(View.VISIBLE);
			request = new TelteTroJSONRequest(Request.Method.POST,
					"http://www.courses.example/IQueryCourseReleaseServlet", this, this);
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject json = new JSONObject();
			// Example: syllabusId 5, courseId 0 and teacherId -1 with pageIndex 1 give
			// {"syllabusId":5,"pageNum":1,"pageSize":10}.
			if(syllabusId>0) json.put("syllabusId",syllabusId);
			if(courseId>0) json.put("courseId",courseId);
			if(teacherId>0) json.put("teacherId",teacherId);
			json.put("pageNum", pageIndex);
			json.put("pageSize", page_size);
			params.put("servicestr",json.toString());
			params.put("method","showAssessment");
			request.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(request);
		}catch(Exception e){}
	}
	@Override
	public void onErrorResponse(VolleyError error)
	{
		progressBar.setVisibility(View.GONE);
		listView.onRefreshComplete();
		// Undoes the pull-up increment so the next pull-up asks for the same page again; page 1 is
		// never lowered to 0.
		if (pageIndex > 1) pageIndex--;
		BToast.toast(error.toString());
	}

	@Override
	public void onResponse(JSONObject response)
	{
		progressBar.setVisibility(View.GONE);
		listView.onRefreshComplete();
		// The refresh label is updated on every response, including ones whose code is not
		// "success".
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(
				BUtilities.dateShortString(System.currentTimeMillis()));
		String responseCode = response.optString("code");
		if ("success".equals(responseCode))
		{
			// Page 1 replaces the list and later pages append. For example, a pull-down after
			// three loaded pages clears 30 rows and shows only the new first 10.
			if (pageIndex == 1) dataList.clear();
			
			JSONArray arrs = response.optJSONArray("assessmentArray");
			// A missing or empty array adds nothing, but the adapter is still notified, so a
			// cleared page 1 shows as empty.
			if (arrs != null && arrs.length() > 0)
			{
				int length = arrs.length();
				for (int i = 0; i < length; i++)
				{
					dataList.add(arrs.optJSONObject(i));
				}
			}
			adapter.notifyDataSetChanged();
		}
		else
		{
			BToast.toast(response.optString("description"));
		}
		// Runs after both branches, so a failed response leaves any earlier rows and the
		// empty-state text matching them.
		if (dataList.isEmpty()) {
			infoTV.setText("近期没有收到推荐语");
		}else {
			infoTV.setText("");
		}
			
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		pageIndex = 1;
		sendRequest();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		pageIndex++;
		sendRequest();
	}
	/**
	 * Rows map one to one onto dataList indexes, and getItemId returns the position itself.
	 */
	class MyCommentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its inflated layout; its child views are looked up again on
			// each call.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(R.layout.item_comment_list, parent,false);
			}
			ImageLoader imageLoader = TelteTroRequestManager.getInstance().getImageLoader();
			JSONObject item = dataList.get(position);
			final CircleImageView iv_head = (CircleImageView)convertView.findViewById(R.id.iv_head);
			final TextView tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			final TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			final TextView tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			final String imgUrl = item.optString("photo");
			// The default portrait is set before any load starts, so a recycled row does not keep
			// the previous row's photo while the new one is pending.
			iv_head.setImageResource(R.drawable.portrait);
			if (!TextUtils.isEmpty(item.optString("photo"))) {
				// The photo value is appended to a fixed image host prefix. Load errors are
				// ignored, which leaves the default portrait in place.
				imageLoader.get("http://img.courses.example/" + imgUrl, new ImageLoader.ImageListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
					}
					
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						// Volley's ImageLoader can call this at once with no bitmap while the
						// download is pending; only a non-null bitmap replaces the placeholder.
						if (response.getBitmap()!=null) {
							iv_head.setImageBitmap(response.getBitmap());
						}
						
					}
				});
			}
			if (!TextUtils.isEmpty(item.optString("username"))) {
				tv_name.setText(item.optString("username"));
			} else {
				tv_name.setText("");
			}
			// createTime holds epoch milliseconds as text and is shown in the device's time zone;
			// in UTC, for example, "0" would show 1970-01-01 00:00:00.
			if (!TextUtils.isEmpty(item.optString("createTime"))) {
				SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long tempCreateTime =Long.parseLong(item.optString("createTime"));
				String showTime=null;
				try {
					showTime=formatter.format(tempCreateTime);
				} catch (Exception e) {
				}
				
				// If formatting throws, showTime stays null.
				tv_time.setText(showTime);
			} else {
				tv_time.setText("");
			}
			if (!TextUtils.isEmpty(item.optString("assessmentContext"))) {
				tv_content.setText(item.optString("assessmentContext"));
			} else {
				tv_content.setText("");
			}
			return convertView;
		}
		
	}
}
