/*
 * Lets the user pick interest tags from a grid and either submit them or skip. onCreateView builds
 * the grid with an adapter over the tags of a fresh SubjectForShowResult, then getTagInfo shows
 * the progress dialog and requests the tags. A successful response with tags replaces the
 * adapter's list. Tapping an item passes its position to adapter.setSelected. Confirm requires at
 * least one selected tag, then sends the selected ids with addUserFave. Skip and a successful save
 * both send message 5 to the Handler given through setHandler.
 */
package com.teltetro.activities.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.bean.TagBean;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.adapters.InterestAdapter;
import sm.xue.model.SubjectForShowModel;
import sm.xue.request.IRecommendServlet;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.SubjectForShowResult;

public class InterestFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	View view;
	GridView interestGV;
	InterestAdapter interestAdapter;
	
	/**
	 * Supplies the adapter's first list before any response arrives; a successful fetch replaces
	 * it with the parsed result.
	 */
	SubjectForShowResult tagResult = new SubjectForShowResult();
	IRecommendServlet iRecommendServletRequest = new IRecommendServlet();
	IUserCenterServlet iUserCenterV2ServletRequest = new IUserCenterServlet();
	
	ProgressDialog pDialog;
	
	/**
	 * Set by the host through setHandler. The skip click and a successful save post message 5 to
	 * it.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One dialog per fragment instance is shared by the tag fetch, the save and their
		// callbacks. Each show and dismiss checks isShowing first.
		pDialog = new ProgressDialog(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_interest, container, false);
		initView();
		// The fetch must come after initView, because its listener writes into interestAdapter,
		// which has to exist by then.
		getTagInfo();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip_textview:
			getHandler().sendEmptyMessage(5);
			break;
		case R.id.confirm_textview:
			if (isCheck()) {
				if (pDialog != null && !pDialog.isShowing()) {
					pDialog.show();
				}
				// The ids come from the adapter's selection state, which isCheck has just
				// confirmed holds at least one selected tag.
				int[] tagIds = interestAdapter.getSelectedTagsId();
				iUserCenterV2ServletRequest.addUserFave(tagIds, addUserFaveListener, errorListener);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		interestAdapter.setSelected(position);
	}
	
	/**
	 * Scans every tag and sets flag if any one is selected; for example, three tags with only the
	 * second selected return true. An empty list returns false and shows the prompt toast.
	 */
	private boolean isCheck() {
		boolean flag = false;
		for (int i = 0; i < interestAdapter.getList().size(); i++) {
			if (((TagBean) interestAdapter.getList().get(i)).isSelected) {
				flag = true;
			}
		}
		if (!flag) {
			BUtilities.showToast(getActivity(), "请选择感兴趣的活动");
		}
		return flag;
	}
	
	private void initView() {
		findViewById();
		setupTagGV();
	}
	
	private void setupTagGV() {
		interestAdapter = new InterestAdapter(getActivity(), tagResult.tags);
		interestGV.setAdapter(interestAdapter);
		interestGV.setOnItemClickListener(this);
	}

	private void findViewById() {
		interestGV = (GridView) view.findViewById(R.id.tag_gridview);
		((TextView)view.findViewById(R.id.confirm_textview)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.skip_textview)).setOnClickListener(this);
	}
	
	private Response.Listener<JSONObject> findSubjectForShowListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			BLog.e("", "findSubjectForShowListener : " + response.toString());
			if (response != null && "success".equals(response.optString("code"))) {
				SubjectForShowModel model = new SubjectForShowModel(response);
				tagResult = model.getResult();
				// Only a non-empty tag list is pushed to the adapter; an empty one leaves the grid
				// unchanged.
				if (tagResult.tags.size() > 0) {
					interestAdapter.setList(tagResult.tags);
				}
			}
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	};
	
	private Response.Listener<JSONObject> addUserFaveListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			BLog.e("", "addUserFaveListener : " + response.toString());
			if (response != null && "success".equals(response.optString("code"))) {
				// Only a success code advances with message 5. The dialog is dismissed and the
				// description toasted in every case.
				getHandler().sendEmptyMessage(5);
			}
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			BUtilities.showToast(getActivity(), response.optString("description"));
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
		}
	};
	
	/**
	 * Shows the dialog before the request; findSubjectForShowListener or errorListener dismisses
	 * it.
	 */
	private void getTagInfo() {
		if (pDialog != null && !pDialog.isShowing()) {
			pDialog.show();
		}
		IRecommendServlet.findSubjectForShow(findSubjectForShowListener, errorListener);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
}
