/*
 * Lets the user search teachers and subject tags, then returns the chosen one to the caller as an
 * activity result. Every search goes through sendRequest, which posts the trimmed query to the
 * "hotsubject" service method over Volley. The first call, from onCreate, carries no name. Each
 * edit re-posts this activity as a Runnable 300 ms ahead, and the keyboard's Done key searches at
 * once. onResponse refills teacherList and tagList, which the two inner adapters read directly,
 * and then notifies the adapters.
 */
package com.teltetro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.teltetro.MyApplication;
import com.teltetro.controls.dialogs.BToast;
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

/**
 * 
 * @description : 搜索老师和标签
 */
public class SearchActivity extends BaseActivity implements 
		View.OnClickListener,
		Response.Listener<JSONObject>,
		Response.ErrorListener,
		TextView.OnEditorActionListener,
		TextWatcher,
		AdapterView.OnItemClickListener,
		Runnable 
{
	
	GridView tagGridView;
	ListView teacherListView;
	EditText editFilter;
	
	/**
	 * Divider that is visible only when the latest successful response listed at least one
	 * teacher.
	 */
	View listDivision;
	
	ImageButton deleteButton;
	
	ImageView searchImage;
	
	/**
	 * Last query sent. It stays null until the first Done or delayed run, so the opening request
	 * goes out without a name.
	 */
	String searchName;
	
	// 老师和标签的信息
	List<JSONObject> teacherList;
	/**
	 * Rows from the latest successful response, read directly by the adapters. Both lists are
	 * cleared and refilled rather than replaced, so the adapters keep seeing the same list
	 * objects.
	 */
	List<JSONObject> tagList;
	
	TeacherAdapter teacherAdapter;
	TagAdapter tagAdapter;
	
	/**
	 * Request currently queued, kept so that the next sendRequest can cancel it. A cancelled
	 * Volley request delivers no response, so an older, slower reply cannot overwrite newer
	 * results.
	 */
	TelteTroJSONRequest currentRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		editFilter = (EditText)findViewById(R.id.activity_search_filter_edit);
		searchImage = (ImageView)findViewById(R.id.activity_search_filter_image);
		deleteButton = (ImageButton)findViewById(R.id.activity_search_filter_clear_btn);
		deleteButton.setOnClickListener(this);
		findViewById(R.id.activity_search_back_btn).setOnClickListener(this);
		
		listDivision = findViewById(R.id.activity_search_list_division);
		tagGridView = (GridView)findViewById(R.id.activity_search_tag_grid);
		teacherListView = (ListView)findViewById(R.id.activity_search_teacher_list);
		
		editFilter.addTextChangedListener(this);
		editFilter.setOnEditorActionListener(this);
		
		teacherList = new ArrayList<JSONObject>();
		tagList = new ArrayList<JSONObject>();
		
		teacherAdapter = new TeacherAdapter();
		// Cell size is worked out here from the screen width for three columns.
		tagAdapter = new TagAdapter(3);
		
		teacherListView.setAdapter(teacherAdapter);
		tagGridView.setAdapter(tagAdapter);
		
		teacherListView.setOnItemClickListener(this);
		tagGridView.setOnItemClickListener(this);
		
		// 默认请求一次数据
		sendRequest(searchName);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Drops a search still waiting from afterTextChanged, so it cannot run while the activity
		// is paused.
		MyApplication.removePost(this);
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_search_filter_clear_btn:
			editFilter.setText("");
			break;
		case R.id.activity_search_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done searches immediately instead of waiting for the delayed run().
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			searchName = editFilter.getEditableText().toString().trim();
			sendRequest(searchName);
			return true;
		}
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The result's type is 1 for a teacher, sent with its teacherid, and 0 for a tag, sent
		// with its subjectid. position indexes the same list the matching adapter drew from.
		if (parent.getId() == R.id.activity_search_teacher_list) {
			Intent data = new Intent();
			data.putExtra("type", 1);
			data.putExtra("id", teacherList.get(position).optString("teacherid"));
			setResult(RESULT_OK, data);
			finish();
		} else if (parent.getId() == R.id.activity_search_tag_grid) {
			Intent data = new Intent();
			data.putExtra("type", 0);
			data.putExtra("id", tagList.get(position).optString("subjectid"));
			setResult(RESULT_OK, data);
			finish();;
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Removing this Runnable and posting it again means the 300 ms wait restarts with each
		// edit, so run() searches once typing pauses.
		MyApplication.removePost(this);
		MyApplication.postDelayed(this, 300);
		
		String text = s.toString();
		// An empty box shows the idle search icon and hides the clear button. INVISIBLE keeps the
		// button's space in the layout.
		if (text.length() == 0) {
			searchImage.setImageResource(R.drawable.search2);
			deleteButton.setVisibility(View.INVISIBLE);
		} else {
			searchImage.setImageResource(R.drawable.search);
			deleteButton.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void run() {
		// Reads the text as it stands when the delay ends, not as it was at the edit that
		// scheduled this run.
		searchName = editFilter.getEditableText().toString().trim();
		sendRequest(searchName);
	}
	@Override
	public void onResponse(JSONObject response) {
		// A reply whose code is not "success" leaves both lists untouched and only shows the
		// server's description.
		if ("success".equals(response.optString("code"))) {
			JSONArray array = response.optJSONArray("teacherarr");
			if (array != null) {
				int length = array.length();
				teacherList.clear();
				for (int i = 0; i < length; i++) {
					JSONObject json = array.optJSONObject(i);
					teacherList.add(json);
				}
				teacherAdapter.notifyDataSetChanged();
				if (length > 0) {
					listDivision.setVisibility(View.VISIBLE);
				} else {
					listDivision.setVisibility(View.GONE);
				}
			} else {
				listDivision.setVisibility(View.GONE);
			}
			// Tags are refilled only when subarr is present; otherwise the grid keeps the previous
			// tags.
			array = response.optJSONArray("subarr");
			if (array != null) {
				int length = array.length();
				tagList.clear();
				for (int i = 0; i < length; i++) {
					JSONObject json = array.optJSONObject(i);
					tagList.add(json);
				}
				tagAdapter.notifyDataSetChanged();
			}
		} else {
			BToast.toast("" + response.optString("description"));
		}
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		BToast.toast(R.string.error_network);
	}
	private void sendRequest(String searchName) {
		
		// Cancels the earlier request before building the new one, so only the newest query can
		// deliver to onResponse.
		if (currentRequest != null && !currentRequest.isCanceled()) {
			currentRequest.cancel();
		}
		
		RequestQueue requestQueue = TelteTroRequestManager.getInstance().getRequestQueue();
		currentRequest = new TelteTroJSONRequest(Method.POST, "http://www.music-school.example/IRecommendServlet", this, this);
		JSONObject serviceObject = new JSONObject();
		// An empty or null name adds no key, so servicestr is sent as "{}", which is how the
		// opening request asks with no filter.
		if (!TextUtils.isEmpty(searchName)) {
			try {
				serviceObject.put("searchname", searchName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "hotsubject");
		params.put("servicestr", serviceObject.toString());
		
		currentRequest.setParams(params);
		// Caching is off so that each query, including a repeated one, reaches the server.
		currentRequest.setShouldCache(false);
		requestQueue.add(currentRequest);
	}
	/**
	 * Lists teachers from teacherList with a name, an intro line and a portrait that loads
	 * asynchronously.
	 */
	class TeacherAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero if the list is not yet created.
			return teacherList == null ? 0 : teacherList.size();
		}

		@Override
		public Object getItem(int position) {
			return teacherList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_search_teacher, parent, false);
			}
			JSONObject item = teacherList.get(position);
			Log.e("", "item : " + item);
			// teacherphoto is a relative path; the image host prefix is added both for the tag and
			// for the request, so the two strings match.
			final String imgUrl = item.optString("teacherphoto");
			final String name = item.optString("teachername");
			final String location = item.optString("teacherintro");
			final ImageView imgPortrait = (ImageView)convertView.findViewById(R.id.item_search_teacher_portrait);
			TextView txtName = (TextView)convertView.findViewById(R.id.item_search_teacher_title);
			TextView txtLocation = (TextView)convertView.findViewById(R.id.item_search_teacher_subtitle);
			
			txtName.setText(name);
			txtLocation.setText(location);
			// the tag lets a recycled view ignore images requested for an earlier row
			imgPortrait.setImageResource(R.drawable.portrait);
			imgPortrait.setTag("http://img.music-school.example/" + imgUrl);
			
			// Volley's ImageLoader can call onResponse at once, with a cached bitmap or with null
			// while it loads, and again later when the download finishes. A null bitmap is skipped
			// so that the placeholder stays.
			TelteTroRequestManager.getInstance().getImageLoader().get("http://img.music-school.example/" + imgUrl, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response.getBitmap() != null) {
						if (imgPortrait.getTag().equals(response.getRequestUrl())) {
							imgPortrait.setImageBitmap(response.getBitmap());
						}
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Fills a grid of square tag cells from tagList. Cell size and per-cell margins are computed
	 * so that outer cells get the wider edge margins and inner cells get the spacing.
	 */
	class TagAdapter extends BaseAdapter {
		
		private int columnCount = 3;
		
		private int hMargin = 0;
		private int vMargin = 0;
		private int hSpacing = 0;
		private int vSpacing = 0;
		private int size = 240;
		
		public TagAdapter(int columnCount) {
			this.columnCount = columnCount;
			
			hMargin = getResources().getDimensionPixelSize(R.dimen.tag_grid_hmargin);
			vMargin = getResources().getDimensionPixelSize(R.dimen.tag_grid_vmargin);
			hSpacing = getResources().getDimensionPixelSize(R.dimen.tag_grid_hspacing);
			vSpacing = getResources().getDimensionPixelSize(R.dimen.tag_grid_vspacing);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			
			// With a 1080 px screen, hMargin 20 and hSpacing 10, three columns give (1080 − 40 −
			// 2·2·10) / 3 = 1000 / 3 = 333 px per cell. Each inner gap has spacing on both
			// neighbouring sides, hence the factor 2.
			size = (screenWidth - 2 * hMargin - Math.max(columnCount - 1, 0) * 2 * hSpacing) / 3;
		}
		
		@Override
		public int getCount() {
			return tagList == null ? 0 : tagList.size();
		}

		@Override
		public Object getItem(int position) {
			return tagList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_search_tag, parent, false);
			}
			
			String tagName = tagList.get(position).optString("subjectname");
			tagName = tagName.trim();
			
			TextView txtTag = (TextView)convertView.findViewById(R.id.item_search_tag_txt);
			setPadding(txtTag, position);
			txtTag.setText(tagName);
			
			return convertView;
		}
		/**
		 * For 7 tags in 3 columns, position 6 is column 0, row 2 of 3 rows. It gets hMargin on the
		 * left, hSpacing on the right, vSpacing on top and vMargin at the bottom. A single row
		 * gets vMargin both above and below.
		 */
		private void setPadding(TextView textView, int position) {
			int left = hSpacing;
			int right = hSpacing;
			int top = vSpacing;
			int bottom = vSpacing;
			
			int columnIndex = getColumnIndex(position);
			int rowIndex = getRowIndex(position);
			
			int rowCount = getRowCount();
			if (columnIndex == 0) {
				left = hMargin;
			} else if (columnIndex == columnCount - 1) {
				right = hMargin;
			}
			if (rowIndex == 0) {
				top = vMargin;
			}
			if (rowIndex == rowCount - 1) {
				bottom = vMargin;
			}
			// The cast needs the tag TextView's parent in item_search_tag to be a FrameLayout; any
			// other parent type throws ClassCastException.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
			layoutParams.leftMargin = left;
			layoutParams.rightMargin = right;
			layoutParams.topMargin = top;
			layoutParams.bottomMargin = bottom;
			layoutParams.width = size;
			layoutParams.height = size;
			
			textView.setLayoutParams(layoutParams);
		}
		
		private int getColumnIndex(int position) {
			return position % columnCount;
		}
		private int getRowIndex(int position) {
			return position / columnCount;
		}
		/**
		 * Rounds up: 7 tags in 3 columns give 7 / 3 = 2 plus 1 for the remainder, so 3 rows. No
		 * tags gives 0 rows.
		 */
		private int getRowCount() {
			int rowCount = 0;
			if (getCount() != 0) {
				rowCount = getCount() / columnCount;
				rowCount += getCount() % columnCount == 0 ? 0 : 1;
			}
			return rowCount;
		}
	}
}
