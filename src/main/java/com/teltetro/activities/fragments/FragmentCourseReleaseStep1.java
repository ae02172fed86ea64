/*
 * Runs the first step of releasing a course: the teacher picks subject tags from a server-supplied
 * grid, narrows it with a search box, and submits the chosen names. sendRequestFirst loads the tag
 * list, or an existing course by id when editing, and onResponse rebuilds tagList with the
 * selected names placed first. onItemClick toggles names in selectedTags, and TagAdapter marks a
 * cell as selected by matching its name against that list. The next button sends the names with
 * courseid through sendRequestSecond, and a successful reply goes to the host activity as message
 * 2 with the course id and raw response. courseid and isUpdate come from the arguments or saved
 * state.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.teltetro.activities.LoginActivity;
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.BTabFragment;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.LoadingDialogFragment;
import com.teltetro.uitls.BLog;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

/**
 * Acts as its own listener for clicks, grid item clicks, editor actions, text changes and the
 * tag-list request's replies; the submit request uses separate listeners so its reply is handled
 * differently.
 */
public class FragmentCourseReleaseStep1 extends BTabFragment implements OnClickListener,
		OnItemClickListener, OnEditorActionListener, TextWatcher,
		Listener<JSONObject>, ErrorListener {
	/**
	 * 页面布局
	 */
	View searchBackground;
	ImageView searchImage;
	ImageButton searchClearButton;
	EditText editSearch;
	GridView gridTag;
	TextView nextText;
	ImageButton nextButton;
	/**
	 * Shared loading dialog, shown before non-search requests and dismissed in every response and
	 * error listener.
	 */
	LoadingDialogFragment progressDialog;

	/**
	 * 服务器返回的分类列表
	 */
	List<JSONObject> tagList;
	/**
	 * 选中的分类列表
	 */
	List<String> selectedTags;

	TagAdapter adapter;

	String searchName;

	/**
	 * Latest tag-list request, kept so a newer call can cancel it and only the most recent reply
	 * reaches onResponse.
	 */
	TelteTroJSONRequest currentRequestFirst;

	/**
	 * Latest submit request, cancelled the same way when the next button is pressed again.
	 */
	TelteTroJSONRequest currentRequestSecond;

	/**
	 * Course being edited or created; 0 until arguments, saved state or a server reply supply one,
	 * and sent with the submit request.
	 */
	int courseid;
	boolean isUpdate;

	IFragmentHost fragmentHost;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only hosts implementing IFragmentHost receive the step-2 message; otherwise fragmentHost
		// stays null and a successful submit only dismisses the dialog.
		if (activity instanceof IFragmentHost) {
			fragmentHost = (IFragmentHost) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach, so a reply arriving afterwards finds null and sends no message.
		fragmentHost = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		progressDialog = LoadingDialogFragment.getInstance();
		tagList = new ArrayList<JSONObject>();
		selectedTags = new ArrayList<String>();
		Bundle args = null;
		// After recreation the saved state is read instead of the arguments, since
		// onSaveInstanceState writes the same two keys; missing keys leave courseid 0 and isUpdate
		// false.
		if (savedInstanceState == null) {
			args = getArguments();
		} else {
			args = savedInstanceState;
		}
		if (null != args) {
			courseid = args.getInt("courseid");
			isUpdate = args.getBoolean("isUpdate");
		}

	}

	@Override
	public void onUpdate(Bundle args) {
		// Refreshes only the two fields from new arguments and starts no request itself.
		if (null != args) {
			courseid = args.getInt("courseid");
			isUpdate = args.getBoolean("isUpdate");
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("courseid", courseid);
		outState.putBoolean("isUpdate", isUpdate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_release_step1,
				container, false);
		searchBackground = view
				.findViewById(R.id.fragment_course_release_step1_search_background);
		searchImage = (ImageView) view
				.findViewById(R.id.fragment_course_release_step1_search_image);
		searchClearButton = (ImageButton) view
				.findViewById(R.id.fragment_course_release_step1_search_clear_btn);
		editSearch = (EditText) view
				.findViewById(R.id.fragment_course_release_step1_search_edit);
		gridTag = (GridView) view
				.findViewById(R.id.fragment_course_release_step1_tags_list);
		nextText = (TextView) view
				.findViewById(R.id.fragment_course_release_step1_next_txt);
		nextButton = (ImageButton) view
				.findViewById(R.id.fragment_course_release_step1_next_btn);

		// Built here because the adapter constructor reads resources and the activity's display,
		// which need the fragment attached.
		adapter = new TagAdapter();
		gridTag.setAdapter(adapter);
		gridTag.setOnItemClickListener(this);
		searchClearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editSearch.setText("");

			}
		});
		editSearch.addTextChangedListener(this);
		editSearch.setOnEditorActionListener(this);
		searchClearButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Initial load with empty text and the loading dialog; with isUpdate set this asks for the
		// course by courseid, otherwise it sends doCourseFirst with an empty subjectname.
		sendRequestFirst("", false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		editSearch.clearFocus();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean b = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			Editable text = editSearch.getEditableText();
			searchName = text.toString().trim();
			// Sent as a non-search request, so it shows the loading dialog; typed text is searched
			// for even when isUpdate is set, and an empty box reloads the course by id.
			sendRequestFirst(searchName, false);
			b = true;
		}
		return b;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Fires on every edit, including setText("") from the clear button, so clearing the box
		// also sends a request.
		String temptext = s.toString();

		// An empty box hides the highlight background and clear button and switches to the
		// alternate search icon.
		if (temptext.length() == 0) {
			searchBackground.setVisibility(View.INVISIBLE);
			searchImage.setImageResource(R.drawable.search2);
			searchClearButton.setVisibility(View.INVISIBLE);
		} else {
			searchBackground.setVisibility(View.VISIBLE);
			searchImage.setImageResource(R.drawable.search);
			searchClearButton.setVisibility(View.VISIBLE);
		}

		// 编辑框改变及时将其去空格，作为后面的搜索条件

		searchName = temptext.trim();
		// Sent as a search: no loading dialog, issearch 1 and courseid 0; the cancel in
		// sendRequestFirst leaves only the latest keystroke's reply to update the grid.
		sendRequestFirst(searchName, true);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.fragment_course_release_step1_search_clear_btn:
			editSearch.setText("");
			break;
		case R.id.fragment_course_release_step1_next_btn:
			// Only one or two selected names are submitted; any other count shows the toast asking
			// for 1-2 categories.
			if (selectedTags.size() > 0 && selectedTags.size() < 3) {
				sendRequestSecond(selectedTags);
			} else {
				BToast.toast("请选择1-2个分类");
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tags are tracked by trimmed name rather than position, so the selection survives list
		// rebuilds; a missing subjectname gives an empty name.
		String tagName = tagList.get(position).optString("subjectname");
		if (!TextUtils.isEmpty(tagName)) {
			tagName = tagName.trim();
		}

		// A second click on a selected name deselects it.
		if (selectedTags.contains(tagName)) {
			selectedTags.remove(tagName);
		} else {
			selectedTags.add(tagName);
		}
		// 最多保留2个，超出时去掉最早选中的
		if (selectedTags.size() > 2) {
			// With [A, B] and a click on C the list is [A, B, C]; the shifts give [B, C, C] and
			// removing index 2 leaves [B, C].
			selectedTags.set(0, selectedTags.get(1));
			selectedTags.set(1, selectedTags.get(2));
			selectedTags.remove(2);
		}

		// Redraws the grid so cell colours and close icons follow the new selection.
		adapter.notifyDataSetChanged();

		// The next button replaces the hint text only while at least one name is selected.
		if (selectedTags.size() > 0) {
			nextText.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		} else {
			nextText.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		progressDialog.dismiss();
		BToast.toast(R.string.error_network);
	}

	@Override
	public void onResponse(JSONObject response) {
		progressDialog.dismiss();

		String responseCode = response.optString("code");
		if ("success".equals(responseCode)) {

			try {
				// A nonzero courseid in the reply replaces the current one; 0 or an absent key
				// keeps it.
				int tempcourseid = response.optInt("courseid");
				BLog.i("tempcourseid", tempcourseid + "");
				if (tempcourseid != 0) {
					courseid = tempcourseid;

				}
			} catch (Exception e) {

			}

			JSONArray jsonArray = response.optJSONArray("subarr");
			// A missing subarr counts as no server items, but the selected names are still shown.
			int tagCount = jsonArray == null ? 0 : jsonArray.length();

			// Rebuilt from scratch on every successful reply, so earlier search results never
			// linger.
			tagList.clear();
			List<String> tempSelectedTags = new ArrayList<String>();

			// 将已选中的分类放在最前面显示(即使已选中但在搜索中不存在)
			if (selectedTags != null && selectedTags.size() > 0) {
				for (int j = 0; j < selectedTags.size(); j++) {
					String selectedtagName = selectedTags.get(j);
					// Synthetic entries carry subjectid 0 and isselected 1 and hold only the name.
					JSONObject selectTageItem = new JSONObject();
					try {
						selectTageItem.put("subjectname", selectedtagName);
						selectTageItem.put("isselected", 1);
						selectTageItem.put("subjectid", 0);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					tagList.add(selectTageItem);
				}
			}

			for (int i = 0; i < tagCount; i++) {
				JSONObject item = jsonArray.optJSONObject(i);
				// Trimmed so it compares equal to the trimmed names stored in selectedTags.
				String tagName = item.optString("subjectname").trim();
				// 屏蔽和已选择的标签的重复(如已经选中的分类包含‘数学’)
				boolean boolTag = false;
				if (selectedTags != null && selectedTags.size() > 0) {
					for (int j = 0; j < selectedTags.size(); j++) {
						String tempSelectTagName = selectedTags.get(j);
						if (tagName.equals(tempSelectTagName)) {
							boolTag = true;
							break;
						}
					}

				}
				if (!boolTag) {
					tagList.add(item);

					if (!TextUtils.isEmpty(tagName)) {
						tagName = tagName.trim();
					}

					if (item.optInt("isselected") == 1
							|| selectedTags.contains(tagName)) {
						tempSelectedTags.add(tagName);
					}
				}

			}

			// If any server item is flagged, the selection becomes exactly those names and earlier
			// picks are dropped; otherwise the current selection stays. Example: with items X and
			// Y flagged and selectedTags empty, selectedTags becomes [X, Y].
			if (tempSelectedTags.size() > 0) {
				selectedTags = tempSelectedTags;
			}
			// Only reveals the next button; an empty selection leaves both views as they were.
			if (selectedTags.size() > 0) {
				nextText.setVisibility(View.INVISIBLE);
				nextButton.setVisibility(View.VISIBLE);
			}

			adapter.notifyDataSetChanged();

		} else if ("error_1".equals(responseCode)) {
			// 所有session过期的情况(该状态码必须跳转到登录界面)
			BToast.toast(response.optString("description"));
			// Opens LoginActivity and finishes the host activity.
			Activity a = (Activity) getActivity();
			Intent i = new Intent(a, LoginActivity.class);
			startActivity(i);
			a.finish();
		} else {
			// Any other code shows the server's description text.
			BToast.toast(response.optString("description"));
		}
	}

	/**
	 * Builds and queues the tag-list POST; search true marks a keystroke search, which skips the
	 * loading dialog and adds issearch 1. The body goes as form parameters method and servicestr,
	 * the latter holding the JSON as a string.
	 */
	private void sendRequestFirst(String searchName, boolean search) {

		if (!search) {
			progressDialog.show(getFragmentManager());
		}
		// Cancelling the previous request stops its reply from overwriting the grid with stale
		// results.
		if (null != currentRequestFirst) {
			if (!currentRequestFirst.isCanceled()) {
				currentRequestFirst.cancel();
			}

		}

		RequestQueue queue = TelteTroRequestManager.getInstance()
				.getRequestQueue();
		currentRequestFirst = new TelteTroJSONRequest(Request.Method.POST,
				"https://www.course-server.example/ITeacherCourseReleaseServlet", (Listener<JSONObject>) this, this);
		HashMap<String, String> params = new HashMap<String, String>();
		// 需要跟服务器交互的json数据

		JSONObject sendJson = new JSONObject();

		// Only a load of an edited course without search text, such as the first, asks for that
		// course by id. Typed searches always send courseid 0 with the search text.
		if (!search && isUpdate && TextUtils.isEmpty(searchName)) {// 是编辑过来的
			params.put("method", "selectCourseOne");
			try {
				sendJson.put("courseid", courseid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {// 发布过来的
			try {
				sendJson.put("subjectname", searchName);
				sendJson.put("courseid", 0);
				if (search) {
					sendJson.put("issearch", 1);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("method", "doCourseFirst");
		}

		params.put("servicestr", sendJson.toString());
		currentRequestFirst.setParams(params);
		// Caching is off so each search reaches the server.
		currentRequestFirst.setShouldCache(false);
		queue.add(currentRequestFirst);
	}

	/**
	 * Separate from onResponse so the submit reply is not parsed as a tag list; on success it
	 * stores the returned courseid, 0 if absent, and sends message 2 to the host with isUpdate
	 * true.
	 */
	Listener<JSONObject> step2Listener = new Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			progressDialog.dismiss();
			if ("success".equals(response.optString("code"))) {// 状态码为成功
				courseid = response.optInt("courseid");
				Bundle arf = new Bundle();
				arf.putInt("courseid", courseid);
				arf.putBoolean("isUpdate", true);
				arf.putString("response", response.toString());
				if (null != fragmentHost) {
					fragmentHost.onFragmentMessage(2, arf);
				}
			} else {
				BToast.toast("" + response.optString("description"));
			}

		}

	};

	ErrorListener step2ErrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			BToast.toast(R.string.error_network);
		}

	};

	/**
	 * Sends the selected names as subnames with the current courseid under doCourseTwo; courseid
	 * is 0 if no arguments or reply supplied one.
	 */
	private void sendRequestSecond(List<String> tags) {
		progressDialog.show(getFragmentManager());
		if (null != currentRequestSecond) {
			if (!currentRequestSecond.isCanceled()) {
				currentRequestSecond.cancel();
			}

		}

		RequestQueue queue = TelteTroRequestManager.getInstance()
				.getRequestQueue();
		currentRequestSecond = new TelteTroJSONRequest(Request.Method.POST,
				"https://www.course-server.example/ITeacherCourseReleaseServlet", (Listener<JSONObject>) step2Listener,
				step2ErrorListener);
		HashMap<String, String> params = new HashMap<String, String>();
		// 需要跟服务器交互的json数据 课程id
		JSONObject sendJson = new JSONObject();
		try {
			JSONArray subNamesJson = new JSONArray();
			for (String name : tags) {
				subNamesJson.put(name);
			}
			sendJson.put("subnames", subNamesJson);
			sendJson.put("courseid", courseid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("method", "doCourseTwo");
		params.put("servicestr", sendJson.toString());
		currentRequestSecond.setParams(params);
		currentRequestSecond.setShouldCache(false);
		queue.add(currentRequestSecond);
	}

	/**
	 * Draws tagList as square cells in three columns sized from the screen width, reading
	 * selection from selectedTags by name.
	 */
	class TagAdapter extends BaseAdapter {

		private final int columnCount = 3;
		private int itemPadding = 0;
		private int itemSize = 0;

		public TagAdapter() {
			// Twice margin_l, added above the first row and below the last.
			itemPadding = getResources().getDimensionPixelSize(R.dimen.margin_l)
					* 2;
			int commonSpace = getResources().getDimensionPixelSize(
					R.dimen.margin_l_x);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			// Screen width minus four gaps, split over three columns; with a 1080-pixel screen and
			// a 30-pixel gap, (1080 - 120) / 3 = 320 pixels per cell.
			itemSize = (screenWidth - commonSpace * (columnCount + 1))
					/ columnCount;// (屏幕宽度-为子项间添加的间隔)/每行分类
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
			// Cell size is set only when inflating; recycled views keep the size they were given.
			if (null == convertView) {

				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_course_release_step1_tag, parent, false);
				TextView txtTag = (TextView) convertView
						.findViewById(R.id.item_course_release_step1_tag_txt);
				// 动态设置高宽
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) txtTag.getLayoutParams();
				lp.width = itemSize;
				lp.height = itemSize;
				txtTag.setLayoutParams(lp);
			}
			String tagName = tagList.get(position).optString("subjectname")
					.trim();
			// 判断一个分类是否是选中状态需要将其和已经选中的分类列表比较
			boolean isSelected = selectedTags.contains(tagName);

			TextView txtTag = (TextView) convertView
					.findViewById(R.id.item_course_release_step1_tag_txt);
			View imgClose = convertView
					.findViewById(R.id.item_course_release_step1_tag_close_img);

			txtTag.setText(tagName);
			// Selected cells are filled white-on-green with the close icon; others get a green
			// outline and green text.
			if (isSelected) {
				txtTag.setBackgroundResource(R.drawable.sharp_green_cicle);
				txtTag.setTextColor(getResources().getColor(R.color.white));
				imgClose.setVisibility(View.VISIBLE);
			} else {
				txtTag.setBackgroundResource(R.drawable.sharp_green_stroke_cicle);
				txtTag.setTextColor(getResources().getColor(
						R.color.b_green_pressed));
				imgClose.setVisibility(View.GONE);
			}

			int rowIndex = getRowIndex(position);
			int rowCount = getRowCount();
			int top = 0;
			int bottom = 0;
			// With 7 tags there are 3 rows: positions 0-2 get top padding and position 6 bottom
			// padding; a single row gets both.
			if (rowIndex == 0) {// 如果是第一行，增加顶部间距
				top = itemPadding;
			}
			if (rowIndex == rowCount - 1) {
				// 如果是最后一行，增加底部间距
				bottom = itemPadding;
			}
			convertView.setPadding(0, top, 0, bottom);
			return convertView;
		}

		/**
		 * 获取指定子项position所对应（即position/columnCount）的行索引
		 */
		private int getRowIndex(int position) {
			// Integer division, so position 4 in three columns is row 1.
			return position / columnCount;
		}

		/**
		 * 获取总行数
		 */
		private int getRowCount() {
			// Rounds up: 7 tags give 7 / 3 = 2 plus 1 for the remainder, 3 rows; 6 give 2; none
			// give 0.
			int rowCount = 0;
			if (getCount() == 0) {
				return rowCount;
			} else {
				rowCount = getCount() / columnCount;
			}
			if (getCount() % columnCount != 0) {
				rowCount += 1;
			}
			return rowCount;
		}

	}
}
