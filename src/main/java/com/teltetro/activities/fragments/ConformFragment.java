/*
 * Shows search results for a tag, listing people, activities or places depending on the tagtype
 * argument, and loads further pages as the user pulls from the end of the list. onCreateView reads
 * the tagname and tagtype arguments, binds one of two adapters and requests page 1. Later searches
 * start from the keyboard's search action or from a 500 ms pause after editing the text, and both
 * reset pageIndex to 1. Each response passes through hotSubjectListener into the active adapter,
 * together with a flag saying whether it is the first page. pageIndex is shared by every request:
 * it is advanced before a load-more request and stepped back when that request fails.
 */
package com.teltetro.activities.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.OtherPersonActivity;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.adapters.ConformActAndPlaceAdapter;
import sm.xue.adapters.ConformPeopleAdapter;
import sm.xue.model.HotSubjectModel;
import sm.xue.model.TcrModel;
import sm.xue.model.TeacherModel;
import sm.xue.request.IRecommendServlet;
import sm.xue.result.HotSubjectResult;
import sm.xue.result.ToDetailResult;
import sm.xue.util.Utils;

/**
 * 搜索详情
 * 
 */
public class ConformFragment extends Fragment implements TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, TextWatcher {
	/**
	 * 1为人，2为活动，3为场地
	 */
	public static final int TAG_TYPE_PEOPLE = 1;
	public static final int TAG_TYPE_ACT = 2;
	public static final int TAG_TYPE_PLACE = 3;
	private View view;
	private String tagname;
	/**
	 * Defaults to 0 when the argument is absent; with 0 no adapter is set, and the response and
	 * click branches do nothing.
	 */
	private int tagtype = 0;
	private PullToRefreshListView listview;
	private ConformPeopleAdapter adapterPeople;
	private ConformActAndPlaceAdapter adapterActAndPlace;
	/**
	 * Starts empty so the adapter built in setupListView has a result object before the first
	 * response; each successful response replaces it.
	 */
	HotSubjectResult result = new HotSubjectResult();
	private ProgressDialog pglog;
	EditText inputsET;
	IRecommendServlet iRecommendServletRequest;
	/**
	 * 1-based page number sent with every request; onRefresh raises it before asking, and the
	 * listeners lower it again when a page above 1 fails.
	 */
	private int pageIndex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_conform, container, false);
		// Missing arguments fall back to an empty tag and type 0.
		tagname = getArguments().getString("tagname", "");
		tagtype = getArguments().getInt("tagtype", 0);
		initView();
		pglog = new ProgressDialog(getActivity());
		// The dialog is closed in onComplete, which both response listeners call.
		Utils.showProgressDialog(pglog);
		getHotSubject(tagname);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	private void initView() {
		findViewById();
		setupListView();
	}

	private void setupListView() {
		// Only one of the two adapters is created and the other stays null, so each later use
		// repeats this same tagtype test.
		if (tagtype == TAG_TYPE_PEOPLE) {
			adapterPeople = new ConformPeopleAdapter(getActivity(), result);
			listview.setAdapter(adapterPeople);
		} else if (tagtype == TAG_TYPE_ACT || tagtype == TAG_TYPE_PLACE) {
			adapterActAndPlace = new ConformActAndPlaceAdapter(getActivity(),
					result, tagtype);
			listview.setAdapter(adapterActAndPlace);
		}
	}

	private void findViewById() {
		inputsET = (EditText) view.findViewById(R.id.inputs_edittext);
		view.findViewById(R.id.back_iv).setOnClickListener(this);
		listview = (PullToRefreshListView) view
				.findViewById(R.id.listview);
		// Pulling is allowed only from the end of the list, so a refresh here always means loading
		// the next page.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);

		// The text is set before addTextChangedListener, so the initial tag does not also start
		// the delayed search on top of the request from onCreateView.
		inputsET.setText(tagname.toString());
		inputsET.addTextChangedListener(this);
		inputsET.setOnEditorActionListener(this);
		// 自动隐藏软键盘
		inputsET.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 500 ms after setup and hides the soft keyboard for the field's window.
				InputMethodManager inputManger = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManger.hideSoftInputFromWindow(inputsET.getWindowToken(), 0);
			}
		}, 500);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the search action is consumed; other actions return false and keep their default
		// handling. A new search restarts at page 1.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			pageIndex = 1;
			getHotSubject(getTagname());
			handled = true;
		}
		return handled;
	}

	/**
	 * 获取热门主题列表
	 * 
	 */
	private void getHotSubject(String tagname) {
		// A new request object is built for each call, while the shared listeners handle both
		// first-page and load-more responses.
		iRecommendServletRequest = new IRecommendServlet();
		iRecommendServletRequest.sendHotSubjectV2(tagtype, tagname, pageIndex,
				hotSubjectListener, hotSubjectErrorListener);
	};

	private void onComplete() {
		Utils.dissmissProgressDialog(pglog);
		// Ends the pull spinner as well as the dialog, so first loads and load-more requests both
		// finish through here.
		listview.onRefreshComplete();
	}
	
	private Response.Listener<JSONObject> hotSubjectListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			onComplete();
			BLog.e("", "hotSubjectListener : " + response);
			// Any code other than success is treated as a failed page: the page counter steps back
			// and the server's description is shown.
			if (response != null && "success".equals(response.optString("code"))) {
				HotSubjectModel hotSubjectModel = new HotSubjectModel(response);
				result = hotSubjectModel.getResult();
				if (tagtype == TAG_TYPE_PEOPLE) {
					// The flag is true after a new search and false after a pull has moved
					// pageIndex to 2 or more.
					adapterPeople.setResult(result, pageIndex == 1);
				} else if (tagtype == TAG_TYPE_ACT || tagtype == TAG_TYPE_PLACE) {
					adapterActAndPlace.setResult(result, pageIndex == 1);
				}
			} else {
				// Example: a pull moved pageIndex from 2 to 3; on failure it returns to 2, so the
				// next pull asks for page 3 again. Page 1 is never lowered.
				if (pageIndex > 1) pageIndex--;
				BUtilities.showToast(getActivity(), response.optString("description"));
			}
		}
	};
	private Response.ErrorListener hotSubjectErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			onComplete();
			if (pageIndex > 1) pageIndex--;
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
		}
	};
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Raised before the request so the listeners know which page arrived; they undo this on
		// failure.
		pageIndex++;
		getHotSubject(getTagname());
	}

	// 列表头部占用的条目数
	private static final int TAG_COUNT_HEADVIEW = 2;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions include the two header rows, so position 2 is list item 0. Taps on
		// the headers (0 and 1) go below zero and are ignored.
		position = position - TAG_COUNT_HEADVIEW;
		if (position >= 0) {
			if (tagtype == TAG_TYPE_PEOPLE) {
				// The people adapter's list holds TeacherModel items, and this cast relies on
				// that.
				TeacherModel teacher = (TeacherModel) adapterPeople.getList().get(position);
				OtherPersonActivity.startActivity(getActivity(), teacher.userid);
			} else if (tagtype == TAG_TYPE_ACT || tagtype == TAG_TYPE_PLACE) {
				TcrModel t = (TcrModel) adapterActAndPlace.getList().get(position);
				// Activities and places both open the same detail screen, keyed by the course id.
				int id1 = t.courseid;
				ActDetailActivity.startActivity(getActivity(), id1);
			}
		}
	}

	/**
	 * Copies a TcrModel's course fields into a new ToDetailResult, for example headphoto into
	 * coursePhoto and iscollect into courseIscollect.
	 */
	private ToDetailResult getResult(TcrModel t) {
		ToDetailResult result = new ToDetailResult();
		result.courseid = t.courseid;
		result.coursePhoto = t.headphoto;
		result.courseTitle = t.title;
		result.courseCoursesite = t.coursesite;
		result.courseHavecount = t.courseHavecount;
		result.courseIscollect = t.iscollect;
		result.coursePrice = t.courseprice;
		result.courseOldPrice = t.oldCourseprice;
		return result;
	}
	
	private String getTagname() {
		// The search term is always read from the field, so an edit applies to the next search or
		// page load.
		String tname = inputsET.getText().toString();
		return tname;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// Each edit cancels the pending search and restarts the 500 ms wait, so typing "abc"
		// quickly sends one request for "abc". Clearing the field cancels the search without
		// scheduling a new one.
		searchHandler.removeMessages(0);
		if (!TextUtils.isEmpty(s.toString())) {
			searchHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reads the field when the message fires, not when it was posted, so the latest text
			// is the one searched.
			String tname = getTagname();
			pageIndex = 1;
			getHotSubject(tname);
		};
	};
	
	@Override
	public void onResume() {
		// Paired with onPageEnd in onPause, so page analytics cover only the time the page is
		// visible.
		super.onResume();
		//友盟页面统计
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟页面统计
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
}
