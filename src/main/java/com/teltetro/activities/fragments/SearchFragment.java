/*
 * Search screen whose text box switches between a grid of tags and a result list. While the box is
 * empty the tag grid shows and the list is cleared; any text hides the grid and shows the list.
 * The keyboard's search action requests hot subjects for the typed text, and a successful reply
 * replaces the list adapter's data. Tapping a tag turns its string resource id into a course type
 * number and posts it to the host SearchActivity's handler. Tapping a list row branches on the
 * row's view type to a tag list, a teacher's list or a course detail screen.
 */
package com.teltetro.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.activities.ConformActivity;
import com.teltetro.activities.FinderListV2Activity;
import com.teltetro.activities.SearchActivity;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.adapters.SearchListAdapter;
import sm.xue.adapters.TagAdapter;
import sm.xue.model.HotSubjectModel;
import sm.xue.model.TcrModel;
import sm.xue.model.TeacherModel;
import sm.xue.request.IRecommendServlet;
import sm.xue.result.HotSubjectResult;
import sm.xue.result.ToDetailResult;

/**
 * 搜索Fragment
 * 
 */
public class SearchFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher {

	private View view;
	EditText inputET;
	GridView tagGV;
	ListView listview;

	/**
	 * Nothing in this class changes this value, so every search asks for page 1.
	 */
	private int pageIndex = 1;

	SearchListAdapter listAdapter;
	TagAdapter tagAdapter;
	/**
	 * This starts empty so the list adapter has data before any search; each successful response
	 * replaces it.
	 */
	HotSubjectResult result = new HotSubjectResult();
	IRecommendServlet iRecommendServletRequest;
	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search, container, false);
		initView();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_textview:
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	private void initView() {
		findViewById();
		setupTagGV();
		setupListView();
	}

	private void setupTagGV() {
		tagAdapter = new TagAdapter(getActivity());
		tagGV.setAdapter(tagAdapter);
		tagGV.setOnItemClickListener(this);
	}

	private void setupListView() {
		listAdapter = new SearchListAdapter(getActivity(), result);
		listview.setAdapter(listAdapter);
	}

	private void findViewById() {
		tagGV = (GridView) view.findViewById(R.id.tag_gridview);
		inputET = (EditText) view.findViewById(R.id.input_edittext);
		listview = (ListView) view.findViewById(R.id.listview);

		listview.setOnItemClickListener(this);

		inputET.addTextChangedListener(this);
		inputET.setOnEditorActionListener(this);

		view.findViewById(R.id.back_textview).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One Intent is created lazily and reused for every row launch from the list.
		if (intent == null) {
			intent = new Intent();
		}
		switch (parent.getId()) {
		case R.id.tag_gridview:
			// getTitle yields a string resource id, which getCourseType maps to 1 to 5 (0 if
			// unknown). Message what 1 carries it in arg1, which requires the host activity to be
			// a SearchActivity.
			int tagtype = tagAdapter.getTitle(position);
			int title = getCourseType(tagtype);
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = title;
			((SearchActivity) getActivity()).getHandler().sendMessage(msg);
			break;
		case R.id.listview:
			// getIndex turns the list position into an index within that view type's data. Types
			// 0, 2 and 4 open ConformActivity with tagtype 1, 2 or 3 and the current text. Type 1
			// opens the teacher's list, and types 3 and 5 open course detail by the id at that
			// index.
			int itemType = listAdapter.getItemViewType(position);
			int realPosition = listAdapter.getIndex(itemType, position);
			switch (itemType) {
			case 0:
				intent.setClass(getActivity(), ConformActivity.class);
				intent.putExtra("tagtype", 1);
				intent.putExtra("tagname", getTagName());
				startActivity(intent);
				break;
			case 1:
				TeacherModel tModel = listAdapter.getTeacherList().get(
						realPosition);
				intent.setClass(getActivity(), FinderListV2Activity.class);
				intent.putExtra("teacher", tModel);
				startActivity(intent);
				break;
			case 2:
				intent.setClass(getActivity(), ConformActivity.class);
				intent.putExtra("tagtype", 2);
				intent.putExtra("tagname", getTagName());
				startActivity(intent);
				break;
			case 3:
			case 5:
				ActDetailActivity.startActivity(getActivity(), listAdapter
						.getItemId(itemType, realPosition));
				break;
			case 4:
				intent.setClass(getActivity(), ConformActivity.class);
				intent.putExtra("tagtype", 3);
				intent.putExtra("tagname", getTagName());
				startActivity(intent);
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * The course fields of a TcrModel are copied into a new ToDetailResult; headphoto becomes the
	 * course photo.
	 */
	private ToDetailResult getResult(TcrModel model) {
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

	/*
	 * 获取课程类别
	 */
	private int getCourseType(int type) {
		// Tag string ids map to course types 1 to 5, and any other id yields 0; for example,
		// info_play_good gives 3.
		int coursetype = 0;
		switch (type) {
		case R.string.info_eat_gather:
			coursetype = 1;
			break;
		case R.string.info_water_full:
			coursetype = 2;
			break;
		case R.string.info_play_good:
			coursetype = 3;
			break;
		case R.string.info_enjoy_life:
			coursetype = 4;
			break;
		case R.string.info_xue_sm:
			coursetype = 5;
			break;

		default:
			break;
		}
		return coursetype;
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
		// This runs after every edit, so clearing the box brings the tag grid back at once.
		setVisible();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is consumed; returning false for other actions leaves them to the
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			getHotSubject(getTagName());
			return true;
		}
		return false;
	}

	/*
	 * 获取热门课程
	 */
	private void getHotSubject(String tag) {
		// Each search builds a new request object, passing 0, the typed text and the fixed page
		// index.
		iRecommendServletRequest = new IRecommendServlet();
		iRecommendServletRequest.sendHotSubjectV2(0, tag, pageIndex,
				hotSubjectListener, hotSubjectErrorListener);
	}

	private Response.Listener<JSONObject> hotSubjectListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject object) {
			// A success code replaces the adapter's data with the parsed result; otherwise the
			// server's description is shown.
			if (object != null && "success".equals(object.optString("code"))) {
				HotSubjectModel model = new HotSubjectModel(object);
				result = model.getResult();
				listAdapter.setResult(result);
			} else {
				BUtilities.showToast(getActivity(),
						object.optString("description"));
			}
		}
	};

	private Response.ErrorListener hotSubjectErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BUtilities.showToast(getActivity(),
					"\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
		}
	};

	/**
	 * The current box text serves as both the search term and the tagname extra for
	 * ConformActivity.
	 */
	private synchronized String getTagName() {
		return inputET.getText().toString();
	}

	private void setVisible() {
		// Text that stringIsNotNull accepts shows the list and removes the grid from the layout.
		if (BUtilities.stringIsNotNull(getTagName())) {
			listview.setVisibility(View.VISIBLE);
			tagGV.setVisibility(View.GONE);
		} else {
			// Resetting to an empty result keeps old search rows from reappearing, and INVISIBLE
			// keeps the list's layout space while the grid shows.
			listAdapter.setResult(new HotSubjectResult());
			listview.setVisibility(View.INVISIBLE);
			tagGV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
