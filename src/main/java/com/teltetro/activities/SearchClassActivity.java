/*
 * Search screen for courses, teachers and organisations by keyword. onCreate reads the starting
 * keyword from the intent, fills the input box, shows a progress dialog and requests the first
 * results page. The Volley listeners swap each new HotSubjectResult into SearchListAdapter and
 * close the dialog. Later searches come from the IME search key, or from typing, which is
 * debounced through searchHandler. Row taps are routed by the adapter's view type to a teacher
 * profile, an activity detail or a full-list screen.
 */
package com.teltetro.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.uitls.BUtilities;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.activities.BaseActivity;
import sm.xue.activities.MainActivity;
import sm.xue.adapters.SearchListAdapter;
import sm.xue.model.HotSubjectModel;
import sm.xue.model.TcrModel;
import sm.xue.model.TeacherModel;
import sm.xue.request.IRecommendServlet;
import sm.xue.result.HotSubjectResult;
import sm.xue.result.ToDetailResult;
import sm.xue.util.Utils;

public class SearchClassActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher {
	public static final int TYPE_OTHER = 0;
	public static final int TYPE_HOT = 1;

	EditText inputET;
	ListView listview;
	SearchListAdapter listAdapter;
	/**
	 * Stays 1 throughout this class, so every request asks for the first page.
	 */
	private int pageIndex = 1;
	ProgressDialog pDialog;
	/**
	 * Shared by the three "show all" rows; setClass and putExtra overwrite the same keys on each
	 * tap.
	 */
	Intent intent;
	String tagName;
	/**
	 * A value of 1 makes back() reopen MainActivity before finishing.
	 */
	private int inway;

	HotSubjectResult result = new HotSubjectResult();

	private int type = TYPE_OTHER;// 0:代表普通搜索,1:代表热门推荐

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_class);
		// getExtras() must be non-null, and both startActivity helpers always put extras. A
		// missing tagname becomes "", so the length() call in findViewById cannot fail.
		tagName = this.getIntent().getExtras().getString("tagname", "");
		inway = this.getIntent().getExtras().getInt("inway", 0);
		type = this.getIntent().getExtras().getInt("type", TYPE_OTHER);
		pDialog = new ProgressDialog(this);
		intent = new Intent();
		initView();
		BUtilities.showProgressDialog(pDialog, "");
		getHotSubject(tagName);
	}

	private void initView() {
		findViewById();
		setupListView();
	}

	private void setupListView() {
		// The adapter starts with the empty result and receives each new one through setResult in
		// the response listener.
		listAdapter = new SearchListAdapter(this, result);
		listview.setAdapter(listAdapter);
	}

	/**
	 * 搜索请求
	 */
	private void getHotSubject(String tagName) {
		// The leading 0 is passed unchanged on every call; the keyword comes from the caller and
		// the page from pageIndex.
		IRecommendServlet.sendHotSubjectV2(0, tagName, pageIndex,
				hotSubjectListener, errorListener);
	}

	private void findViewById() {
		inputET = (EditText) findViewById(R.id.input_edittext);
		listview = (ListView) findViewById(R.id.listview);

		listview.setOnItemClickListener(this);

		// The watcher is registered before the setText below, so a non-empty starting keyword also
		// schedules a debounced search 800 ms later, on top of the immediate request made in
		// onCreate.
		inputET.addTextChangedListener(this);
		inputET.setOnEditorActionListener(this);

		inputET.setText(tagName);
		// Places the cursor at the end of the prefilled keyword.
		inputET.setSelection(tagName.length());
	}

	private Response.Listener<JSONObject> hotSubjectListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// Only code "success" replaces the list, and a toast reports when the new result has
			// no rows. Any other code shows the server's description instead. The dialog is
			// dismissed on both paths.
			if (response != null && "success".equals(response.optString("code"))) {
				HotSubjectModel model = new HotSubjectModel(response);
				result = model.getResult();
				listAdapter.setResult(result);
				if (listAdapter.getCount() == 0)
					Utils.showToast("没有相关的搜索信息");
			} else {
				BUtilities.showToast(SearchClassActivity.this,
						response.optString("description"));
			}
			BUtilities.dissmissProgressDialog(pDialog);
		}

	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			BUtilities.showToast(SearchClassActivity.this, "服务器异常，请稍后再试");
			BUtilities.dissmissProgressDialog(pDialog);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The view type picks the action, and getIndex maps the list position to an index within
		// that type's own list.
		int itemType = listAdapter.getItemViewType(position);
		int index = listAdapter.getIndex(itemType, position);
		switch (itemType) {
		case TYPE_HOT: // 点击老师
			OtherPersonActivity.startActivity(this, ((TeacherModel)listAdapter.getTeacherList().get(index)).userid);
			break;
		case 3:
		case 5:
			// Types 3 and 5 both open ActDetailActivity with the id the adapter gives for that
			// type and index.
			ActDetailActivity.startActivity(this, listAdapter.getItemId(itemType, index));
			break;
		case 6: // 搜索所有老师
			// Types 6, 7 and 8 map to tagtype 1, 2 and 3; each passes the box's current text
			// rather than the starting keyword.
			intent.setClass(this, ConformActivity.class);
			intent.putExtra("tagtype", 1);
			intent.putExtra("tagname", getTagName());
			startActivity(intent);
			break;
		case 7: // 搜索所有课程
			intent.setClass(this, ConformActivity.class);
			intent.putExtra("tagtype", 2);
			intent.putExtra("tagname", getTagName());
			startActivity(intent);
			break;
		case 8: // 搜索所有机构
			intent.setClass(this, ConformActivity.class);
			intent.putExtra("tagtype", 3);
			intent.putExtra("tagname", getTagName());
			startActivity(intent);
			break;
		}
	}

	/**
	 * Copies the listed TcrModel fields into a new ToDetailResult; all other fields keep their
	 * defaults.
	 */
	private ToDetailResult getResult(TcrModel m) {
		ToDetailResult result = new ToDetailResult();
		result.courseid = m.courseid;
		result.coursePhoto = m.headphoto;
		result.courseTitle = m.title;
		result.courseCoursesite = m.coursesite;
		result.courseHavecount = m.courseHavecount;
		result.courseIscollect = m.iscollect;
		result.coursePrice = m.courseprice;
		result.courseOldPrice = m.oldCourseprice;
		return result;
	}

	private synchronized String getTagName() {
		return inputET.getText().toString();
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
		// Debounce: each edit cancels the pending search and, unless the text is empty, schedules
		// a new one. Typing "abc" quickly therefore sends one request about 800 ms after the last
		// key. Clearing the box cancels the pending search without starting another.
		searchHandler.removeMessages(0);
		if (!TextUtils.isEmpty(s.toString()))
			searchHandler.sendEmptyMessageDelayed(0, 800);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only IME_ACTION_SEARCH is consumed, returning true and searching at once with the
		// current text; other actions return false so default handling runs.
		boolean ret = false;
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			ret = true;
			getHotSubject(getTagName());
			break;

		}
		return ret;
	}

	/**
	 * Receives the delayed what=0 messages from afterTextChanged and searches with the text
	 * present at that moment.
	 */
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getHotSubject(getTagName());
		}

	};

	/**
	 * Omits type, so onCreate falls back to TYPE_OTHER.
	 */
	public static void startActivity(Context context, String tagName, int inway) {
		Intent intent = new Intent(context, SearchClassActivity.class);
		intent.putExtra("tagname", tagName);
		intent.putExtra("inway", inway);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, String tagName,
			int inway, int type) {
		Intent intent = new Intent(context, SearchClassActivity.class);
		intent.putExtra("tagname", tagName);
		intent.putExtra("inway", inway);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			back();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// back() runs first, then the super call still handles the key.
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		if (inway == 1) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}
}
