/*
 * Lists either the lessons the user takes part in or every lesson of the courses the user teaches,
 * chosen by the type extra. loadPage builds a POST with a method name and a JSON servicestr,
 * cancels any request still pending, and queues it on the shared request queue. onListResponse
 * parses the reply with parseLearning or parseTeaching into CourseItem rows held in list, which
 * CourseAdapter draws. Each path that ends a load calls onComplete to stop the spinner and dialog.
 * A missing login or an error_1 reply sends the user to LoginActivity and closes this screen.
 */
package com.teltetro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.bean.LessonItemBean;
import com.teltetro.common.BUser;
import com.teltetro.controls.BDateTimeControl;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;
import sm.xue.model.LocalUserInfo;

/**
 * 旧版的课程列表。启动参数 "type"：
 * <ul>
 * <li>0 我在学：我报名的课程，IQueryCourseReleaseServlet takepartCourseV3 {pageindex}，分页（每页 10 条）；</li>
 * <li>1 我在教：我发布的课程的每一节课，IUserCenterServlet lookCourseByTimes {teacherid, times:""}，一次取全。</li>
 * </ul>
 * 点一行打开那节课的 CourseDetailActivity（courseid、lession）。会话过期（error_1）或没有登录时转到
 * LoginActivity，登录后回到同一个列表。
 */
public class CourseListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	public static final int TYPE_LEARNING = 0;
	public static final int TYPE_TEACHING = 1;

	/** takepartCourseV3 每页的条数，等于服务器的页长；少于它即没有下一页 */
	private static final int PAGE_SIZE = 10;

	private int type = TYPE_LEARNING;
	/**
	 * The last page merged into list. It changes only on a success reply, so a failed load-more
	 * asks for the same page again on the next pull.
	 */
	private int pageIndex = 1;

	private PullToRefreshListView listview;
	private TextView emptyTV;
	private CourseAdapter adapter;
	private final List<CourseItem> list = new ArrayList<CourseItem>();

	/**
	 * The latest request. It is cancelled before a new one starts and in onDestroy, so a slow
	 * older reply cannot overwrite a newer list.
	 */
	private TelteTroJSONRequest currentRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		// Any value other than TYPE_TEACHING, including a missing or unknown one, falls back to
		// TYPE_LEARNING.
		type = getIntent().getIntExtra("type", TYPE_LEARNING) == TYPE_TEACHING ? TYPE_TEACHING : TYPE_LEARNING;
		initView();
		// The dialog is shown once at start; onComplete dismisses it on every outcome.
		BUtilities.showProgressDialog(this, "");
		loadPage(1);
	}

	private void initView() {
		TextView titleTV = (TextView) findViewById(R.id.topbar_mid_textview);
		titleTV.setText(type == TYPE_TEACHING ? "我在教的课程" : "我在学的课程");
		findViewById(R.id.topbar_left_textview).setOnClickListener(this);

		emptyTV = (TextView) findViewById(R.id.empty_textview);
		emptyTV.setText(type == TYPE_TEACHING ? "还没有发布课程" : "还没有报名课程");

		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// 我在教一次取全，只能下拉刷新；我在学可上拉取下一页
		listview.setMode(type == TYPE_TEACHING ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
		adapter = new CourseAdapter();
		listview.setAdapter(adapter);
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

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadPage(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: after pages 1 and 2 have loaded, pageIndex is 2 and this asks for page 3.
		loadPage(pageIndex + 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 下拉刷新的头占第 0 行
		int realPosition = position - listview.getRefreshableView().getHeaderViewsCount();
		// Clicks that land on header or footer rows fall outside the list bounds and are ignored.
		if (realPosition < 0 || realPosition >= list.size()) {
			return;
		}
		// For learning rows lession is 0, as set in parseLearning.
		LessonItemBean lesson = list.get(realPosition).lesson;
		Intent intent = new Intent(this, CourseDetailActivity.class);
		intent.putExtra("courseid", lesson.courseid);
		intent.putExtra("lession", lesson.lession);
		startActivity(intent);
	}

	/**
	 * 取第 page 页（我在教只有一页）。回答到来时 page 为 1 就替换列表，否则接在后面。
	 */
	private void loadPage(final int page) {
		if (currentRequest != null && !currentRequest.isCanceled()) {
			currentRequest.cancel();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		String url;
		try {
			if (type == TYPE_TEACHING) {
				String teacherId = getMyUserId();
				// Without a user id the teaching list cannot be requested, so the load ends and
				// the user is sent to login, which also finishes this screen.
				if (!BUtilities.stringIsNotNull(teacherId)) {
					onComplete();
					toLogin();
					return;
				}
				url = "http://www.lessons.example/IUserCenterServlet";
				// parseInt fails on a non-numeric id; the NumberFormatException branch below
				// treats that the same as not being logged in.
				json.put("teacherid", Integer.parseInt(teacherId));
				// 不限日期：全部课节
				json.put("times", "");
				params.put("method", "lookCourseByTimes");
			} else {
				url = "http://www.lessons.example/IQueryCourseReleaseServlet";
				// Only the learning request carries a page; the teaching request ignores it.
				json.put("pageindex", page);
				params.put("method", "takepartCourseV3");
			}
		} catch (JSONException e) {
			// Only the put calls can throw here; the load ends without a message.
			onComplete();
			return;
		} catch (NumberFormatException e) {
			onComplete();
			toLogin();
			return;
		}
		// The JSON body travels in params as the servicestr field, alongside method.
		params.put("servicestr", json.toString());
		currentRequest = new TelteTroJSONRequest(Request.Method.POST, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// page is captured so the reply knows whether to replace the list or
						// append to it.
						onListResponse(page, response);
					}
				}, errorListener);
		currentRequest.setParams(params);
		// Caching is off so every pull fetches fresh data.
		currentRequest.setShouldCache(false);
		TelteTroRequestManager.getInstance().getRequestQueue().add(currentRequest);
	}

	private void onListResponse(int page, JSONObject response) {
		BLog.e(TAG, "course list (type " + type + ", page " + page + ") : " + response);
		onComplete();
		String code = response.optString("code");
		if ("success".equals(code)) {
			List<CourseItem> items = type == TYPE_TEACHING ? parseTeaching(response) : parseLearning(response);
			// Page 1 replaces the rows, both on first load and on pull-down; later pages append to
			// them.
			if (page == 1) {
				list.clear();
			}
			list.addAll(items);
			pageIndex = page;
			adapter.notifyDataSetChanged();
			if (page > 1 && items.isEmpty()) {
				BToast.toast("没有更多了");
			}
			if (type == TYPE_LEARNING) {
				// 不足一页即已到最后一页
				listview.setMode(items.size() < PAGE_SIZE ? PullToRefreshBase.Mode.PULL_FROM_START
						: PullToRefreshBase.Mode.BOTH);
			}
			// The empty note follows the whole list, not just the last page.
			emptyTV.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		} else if ("error_1".equals(code)) {
			BToast.toast(response.optString("description"));
			// error_1 shows the server's description, then goes to login and closes this screen.
			toLogin();
		} else {
			BToast.toast(response.optString("description"));
		}
	}

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			onComplete();
			// On a network error the rows already shown stay as they were.
			BToast.toast(R.string.error_network);
		}
	};

	private void onComplete() {
		// Runs at the end of every load path, whether success, failure or early return.
		listview.onRefreshComplete();
		BUtilities.dissmissDialog();
	}

	/**
	 * lookCourseByTimes: timearr[]{courseid, lession, coursetitle, coursetimedate, commentcount}
	 */
	private List<CourseItem> parseTeaching(JSONObject response) {
		List<CourseItem> items = new ArrayList<CourseItem>();
		JSONArray arr = response.optJSONArray("timearr");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			if (o == null) {
				continue;
			}
			CourseItem item = new CourseItem();
			item.lesson.courseid = o.optInt("courseid");
			item.lesson.lession = o.optInt("lession");
			item.lesson.coursetitle = o.optString("coursetitle");
			item.lesson.coursetimedate = o.optLong("coursetimedate");
			item.lesson.commentcount = o.optInt("commentcount");
			// A lesson whose time is set and already past shows its review count, or 已结束 when it
			// has none. A future or unset (0) time shows its number instead; for example lession 3
			// at a future time reads 第3节.
			if (item.lesson.coursetimedate > 0 && item.lesson.coursetimedate < System.currentTimeMillis()) {
				item.state = item.lesson.commentcount > 0 ? item.lesson.commentcount + "条评价" : "已结束";
			} else {
				item.state = "第" + item.lesson.lession + "节";
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * takepartCourseV3: course_arr[]{courseid, course_title, course_datetime (毫秒的字符串),
	 * course_site, course_status_desc}
	 */
	private List<CourseItem> parseLearning(JSONObject response) {
		List<CourseItem> items = new ArrayList<CourseItem>();
		JSONArray arr = response.optJSONArray("course_arr");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			if (o == null) {
				continue;
			}
			CourseItem item = new CourseItem();
			item.lesson.courseid = o.optInt("courseid");
			// 0：由课程详情取下一节
			item.lesson.lession = 0;
			item.lesson.coursetitle = o.optString("course_title");
			try {
				// A missing or non-numeric course_datetime gives 0, which the adapter shows as
				// 时间未定.
				item.lesson.coursetimedate = Long.parseLong(o.optString("course_datetime"));
			} catch (NumberFormatException e) {
				item.lesson.coursetimedate = 0;
			}
			item.site = o.optString("course_site");
			item.state = o.optString("course_status_desc");
			items.add(item);
		}
		return items;
	}

	/** 旧版登录（BUser）的用户 id，没有时用当前版本的登录 */
	private String getMyUserId() {
		// Prefers the BUser login's userid and falls back to LocalUserInfo only when that is
		// empty; with neither logged in the result is empty.
		String userId = BUser.isLogined() ? BUser.getUser().getString("userid") : "";
		if (!BUtilities.stringIsNotNull(userId) && LocalUserInfo.getInstance().isLogin()) {
			userId = LocalUserInfo.getInstance().getUserId();
		}
		return userId;
	}

	/** 登录后由 LoginActivity 重新打开同类的列表 */
	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// Tells LoginActivity which list to reopen after login; finish removes this screen so the
		// new one replaces it.
		intent.putExtra("to_nxet_code", type == TYPE_TEACHING ? LoginActivity.NEXT_TEACHER_LIST_CODE
				: LoginActivity.NEXT_LEARN_LIST_CODE);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending reply so it cannot reach views of a destroyed activity.
		if (currentRequest != null) {
			currentRequest.cancel();
		}
	}

	/**
	 * No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity.
	 */
	public static void startActivity(Context context, int type) {
		Intent intent = new Intent(context, CourseListActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/** 一行：一节课，加上地点与状态 */
	static class CourseItem {
		/**
		 * Every row owns a fresh LessonItemBean that the parsers fill in place.
		 */
		final LessonItemBean lesson = new LessonItemBean();
		String site = "";
		String state = "";
	}

	class CourseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_course_list, parent, false);
				holder = new ViewHolder();
				holder.titleTV = (TextView) convertView.findViewById(R.id.item_course_list_title_txt);
				holder.timeTV = (TextView) convertView.findViewById(R.id.item_course_list_time_txt);
				holder.stateTV = (TextView) convertView.findViewById(R.id.item_course_list_state_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CourseItem item = list.get(position);
			holder.titleTV.setText(item.lesson.coursetitle);
			StringBuilder time = new StringBuilder();
			// A date is shown only when coursetimedate is positive and below
			// BDateTimeControl.DATE_TOBE; 0, or anything at or above that bound, reads 时间未定.
			if (item.lesson.coursetimedate > 0 && item.lesson.coursetimedate < BDateTimeControl.DATE_TOBE) {
				time.append(BUtilities.getDate(item.lesson.coursetimedate, "M月d日 HH:mm"));
			} else {
				time.append("时间未定");
			}
			if (BUtilities.stringIsNotNull(item.site)) {
				// Site text is filled only by parseLearning. Example: 3月5日 14:00 followed by two
				// spaces and the site.
				time.append("  ").append(item.site);
			}
			holder.timeTV.setText(time.toString());
			holder.stateTV.setText(item.state);
			return convertView;
		}
	}

	static class ViewHolder {
		TextView titleTV;
		TextView timeTV;
		TextView stateTV;
	}
}
