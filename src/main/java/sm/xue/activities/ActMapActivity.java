/*
 * Shows all of the current city's activities as markers on a map, with a tappable list below.
 * onCreate shows a progress dialog and requests page 1 of the type-0 search. Each successful
 * response appends its courses to the shared list, adds a marker for each usable coordinate,
 * refreshes the list and the count text, and requests the next page while pages come back full.
 * The courses list is both the adapter's data and the lookup for item clicks, so list positions
 * and course indices stay aligned. The dialog stays up across the whole page chain and closes
 * after the last page, a failure or a network error.
 */
package sm.xue.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.model.SearchByCourseTypeModel;
import sm.xue.request.IRecommendServlet;
import sm.xue.result.SearchByCourseTypeResult;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.bean.Course;

/**
 * 地图找活动：把本城的活动标在地图上，下方列出（点击进入详情）。
 * 活动来自 searchByCourseType（coursetype 0 = 全部），逐页取完。
 */
public class ActMapActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * A page with at least this many items counts as full, which means another page may follow.
	 */
	private static final int PAGE_SIZE = 10;
	/** 最多取的页数，防止无休止地翻页 */
	private static final int MAX_PAGES = 10;

	private final IRecommendServlet iRecommendServlet = new IRecommendServlet();
	private final List<Course> courses = new ArrayList<Course>();
	/**
	 * 1-based number of the page to request next; it advances only after a full page arrives.
	 */
	private int pageIndex = 1;
	private BaiduMap baiduMap;
	private BitmapDescriptor markerIcon;
	private TextView countTV;
	private CourseAdapter adapter;
	/**
	 * Set once the first marker has moved the camera, so later markers and later pages don't
	 * recenter the map.
	 */
	private boolean centered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_map);
		baiduMap = ((MapView) findViewById(R.id.map_view)).getMap();
		baiduMap.setMyLocationEnabled(true);
		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		countTV = (TextView) findViewById(R.id.count_tv);
		findViewById(R.id.top_back_tv).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.list_view);
		adapter = new CourseAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		showProgressDialog();
		loadPage();
	}

	private void loadPage() {
		iRecommendServlet.sendSearchByCourseType(0, pageIndex, listener, errorListener);
	}

	private Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("ActMap searchByCourseType : " + response);
			SearchByCourseTypeResult result = new SearchByCourseTypeModel().praseJson(response);
			// A non-success code ends paging at once, and the server's description replaces the
			// count text, including any count from earlier pages.
			if (!"success".equals(result.code)) {
				dismissProgressDialog();
				countTV.setText(result.description);
				Utils.showToast(result.description);
				return;
			}
			for (Course course : result.courseCourseTypeList) {
				courses.add(course);
				addMarker(course);
			}
			adapter.notifyDataSetChanged();
			// Computed from the whole accumulated list, not just this page.
			countTV.setText(courses.isEmpty() ? "该地区暂无活动" : "共" + courses.size() + "个活动");
			// Example: page 1 returns 10 items, so pageIndex becomes 2 and page 2 is requested; if
			// page 2 returns 4, paging stops with 14 courses shown as 共14个活动. Page 10 never
			// advances, so at most 100 items are fetched.
			if (result.courseCourseTypeList.size() >= PAGE_SIZE && pageIndex < MAX_PAGES) {
				pageIndex++;
				loadPage();
			} else {
				dismissProgressDialog();
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissProgressDialog();
			// The count text is replaced only when nothing has loaded, so a failure on a later
			// page keeps the count from the pages already shown.
			if (courses.isEmpty()) {
				countTV.setText("服务器异常，请稍后再试");
			}
			Utils.showToaseNetError();
		}
	};

	private void addMarker(Course course) {
		// A course with a NaN coordinate, or with both coordinates exactly 0, gets no marker but
		// still appears in the list and the count.
		if (Double.isNaN(course.coursePlaceX) || Double.isNaN(course.coursePlaceY)
				|| (course.coursePlaceX == 0 && course.coursePlaceY == 0)) {
			return;
		}
		// coursePlaceX goes in as the latitude and coursePlaceY as the longitude, following the
		// LatLng constructor's argument order.
		LatLng point = new LatLng(course.coursePlaceX, course.coursePlaceY);
		baiduMap.addOverlay(new MarkerOptions().position(point).icon(markerIcon));
		if (!centered) {
			centered = true;
			baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(13F).build()));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes courses directly because the adapter is backed by the same list and the
		// list has no header rows.
		ActDetailActivity.startActivity(this, courses.get(position).id);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_back_tv) {
			finish();
		}
	}

	/** 两行：标题；时间、地点、距离 */
	private class CourseAdapter extends ArrayAdapter<Course> {

		CourseAdapter() {
			// Handing the adapter the activity's own courses list makes it read that list live, so
			// calling notifyDataSetChanged after appending is enough.
			super(ActMapActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, courses);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The superclass inflates or recycles the two-line row and fills text1 from toString;
			// both lines are then overwritten below.
			View view = super.getView(position, convertView, parent);
			Course course = courses.get(position);
			((TextView) view.findViewById(android.R.id.text1)).setText(course.title);
			StringBuilder sb = new StringBuilder();
			// Non-empty parts are joined with two spaces and empty or null ones are skipped, e.g.
			// time "A", an empty site and distance "C" give "A  C".
			for (String s : new String[] { course.time, course.site, course.distance }) {
				if (!TextUtils.isEmpty(s)) {
					sb.append(sb.length() > 0 ? "  " : "").append(s);
				}
			}
			((TextView) view.findViewById(android.R.id.text2)).setText(sb.toString());
			return view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		((MapView) findViewById(R.id.map_view)).onDestroy();
		super.onDestroy();
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, ActMapActivity.class);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
