package com.teltetro.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.activities.CourseDetailActivity;
import com.teltetro.activities.CourseReleaseActivity;
import com.teltetro.activities.LoginActivity;
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.BDateTimeControl;
import com.teltetro.controls.BTabFragment;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.LoadingDialogFragment;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.R;

/**
 * Last step of course release. Step three has already published the course (doCourseFour) and
 * hands over courseid and its reply as "response"; the wording follows whether the wizard was
 * started to edit a course. This step loads the course
 * (IQueryCourseReleaseServlet toDetail) to show what was published, and the teacher's verification
 * state (IUserCenterServlet toUserAttestation), then opens FragmentCourseReleaseSuccess with
 * isverify, courseid, title and coursedesc. Its buttons open the course, share again, go back to
 * step three (host message 1) or close the wizard (host message 3).
 */
public class FragmentCourseReleaseStep4 extends BTabFragment implements View.OnClickListener {
	IFragmentHost fragmentHost;
	int courseid;
	boolean isUpdate;

	LoadingDialogFragment progressDialog;

	/** toDetail's reply, null until it has loaded */
	JSONObject detail;
	/** 1 when any of the teacher's attestations is verified */
	int isverify;
	/** The success dialog is due (once per publish) but the fragment was not resumed yet. */
	boolean successPending;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof IFragmentHost) {
			fragmentHost = (IFragmentHost) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		fragmentHost = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = LoadingDialogFragment.getInstance();
		// Saved state wins over the arguments, as in the other steps.
		Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
		readBundle(bundle);
		// A recreated fragment has shown its dialog already.
		sendRequestDetail(savedInstanceState == null);
	}

	/**
	 * A new visit (after going back and publishing again) brings the new arguments here.
	 */
	@Override
	public void onUpdate(Bundle bundle) {
		readBundle(bundle);
		detail = null;
		bindData();
		sendRequestDetail(true);
	}

	private void readBundle(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		// Step one marks every later step as updating once the course exists; this step tells
		// publish from edit by how CourseReleaseActivity was started.
		isUpdate = getActivity().getIntent().getBooleanExtra("isUpdate", false);
		courseid = bundle.getInt("courseid");
		// The publish reply carries the course id too; it wins when present.
		String r = bundle.getString("response");
		if (BUtilities.stringIsNotNull(r)) {
			try {
				int id = new JSONObject(r).optInt("courseid");
				if (id > 0) {
					courseid = id;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("courseid", courseid);
		outState.putBoolean("isUpdate", isUpdate);
	}

	// ui
	TextView txtState;
	TextView txtTitle;
	TextView txtTags;
	TextView txtTime;
	TextView txtPlace;
	TextView txtPrice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_release_step4, container, false);
		txtState = (TextView) view.findViewById(R.id.fragment_course_release_step4_state_txt);
		txtTitle = (TextView) view.findViewById(R.id.fragment_course_release_step4_title_txt);
		txtTags = (TextView) view.findViewById(R.id.fragment_course_release_step4_tags_txt);
		txtTime = (TextView) view.findViewById(R.id.fragment_course_release_step4_time_txt);
		txtPlace = (TextView) view.findViewById(R.id.fragment_course_release_step4_place_txt);
		txtPrice = (TextView) view.findViewById(R.id.fragment_course_release_step4_price_txt);
		view.findViewById(R.id.fragment_course_release_step4_view_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_course_release_step4_share_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_course_release_step4_edit_btn).setOnClickListener(this);
		view.findViewById(R.id.fragment_course_release_step4_finish_btn).setOnClickListener(this);
		bindData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (successPending) {
			showSuccess();
		}
	}

	private void bindData() {
		if (txtState == null) {
			return;
		}
		txtState.setText(isUpdate ? "课程修改成功" : "课程发布成功");
		if (detail == null) {
			txtTitle.setText("");
			txtTags.setText("");
			txtTime.setText("");
			txtPlace.setText("");
			txtPrice.setText("");
			return;
		}
		txtTitle.setText(detail.optString("coursetitle"));
		JSONArray tags = detail.optJSONArray("tagarray");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; tags != null && i < tags.length(); i++) {
			if (sb.length() > 0) {
				sb.append("  ");
			}
			sb.append(tags.optString(i));
		}
		txtTags.setText(sb.toString());
		long time = detail.optLong("coursetimedate");
		int classcount = detail.optInt("classcount");
		String timeStr = time <= 0 || time >= BDateTimeControl.DATE_TOBE ? "时间未定" : BUtilities.getDate(time, "yyyy年M月d日 HH:mm");
		txtTime.setText(classcount > 1 ? timeStr + "  共" + classcount + "节" : timeStr);
		txtPlace.setText(detail.optString("placeaddr"));
		String price = detail.optString("nowprice");
		txtPrice.setText(BUtilities.stringIsNotNull(price) && !"0".equals(price) ? price + "元/人次" : "免费");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.fragment_course_release_step4_view_btn) {
			Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
			intent.putExtra("courseid", courseid);
			intent.putExtra("lession", 0);
			startActivity(intent);
		} else if (id == R.id.fragment_course_release_step4_share_btn) {
			if (detail == null) {
				sendRequestDetail(true);
			} else {
				showSuccess();
			}
		} else if (id == R.id.fragment_course_release_step4_edit_btn) {
			if (fragmentHost != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("courseid", courseid);
				bundle.putBoolean("isUpdate", true);
				fragmentHost.onFragmentMessage(CourseReleaseActivity.GOTO_PRE, bundle);
			}
		} else if (id == R.id.fragment_course_release_step4_finish_btn) {
			if (fragmentHost != null) {
				fragmentHost.onFragmentMessage(CourseReleaseActivity.GOTO_FINISH, null);
			}
		}
	}

	/**
	 * Opens the "released" dialog, or defers it to onResume while the fragment is not resumed.
	 */
	private void showSuccess() {
		if (detail == null) {
			return;
		}
		if (!isResumed()) {
			successPending = true;
			return;
		}
		successPending = false;
		FragmentCourseReleaseSuccess success = new FragmentCourseReleaseSuccess();
		Bundle bundle = new Bundle();
		bundle.putInt("isverify", isverify);
		bundle.putInt("courseid", courseid);
		bundle.putString("title", detail.optString("coursetitle"));
		bundle.putString("coursedesc", detail.optString("coursedesc"));
		success.setArguments(bundle);
		success.show(getFragmentManager());
	}

	// /////////////////////////////////////////////////////////// Volley
	TelteTroJSONRequest currentRequest;
	/** Whether the success dialog follows the loads now under way */
	boolean showSuccessAfterLoad;

	private void sendRequestDetail(boolean thenShowSuccess) {
		showSuccessAfterLoad = thenShowSuccess;
		progressDialog.show(getFragmentManager());
		if (currentRequest != null && !currentRequest.isCanceled()) {
			currentRequest.cancel();
		}
		RequestQueue queue = TelteTroRequestManager.getInstance().getRequestQueue();
		currentRequest = new TelteTroJSONRequest(Request.Method.POST,
				"http://www.teachapp.example/IQueryCourseReleaseServlet", detailListener, errorListener);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "toDetail");
		JSONObject json = new JSONObject();
		try {
			json.put("courseid", courseid);
			// 0: the server picks the next lesson
			json.put("lession", 0);
		} catch (Exception e) {
		}
		params.put("servicestr", json.toString());
		currentRequest.setParams(params);
		currentRequest.setShouldCache(false);
		queue.add(currentRequest);
	}

	private void sendRequestAttestation() {
		RequestQueue queue = TelteTroRequestManager.getInstance().getRequestQueue();
		currentRequest = new TelteTroJSONRequest(Request.Method.POST,
				"http://www.teachapp.example/IUserCenterServlet", attestationListener, attestationErrorListener);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "toUserAttestation");
		currentRequest.setParams(params);
		currentRequest.setShouldCache(false);
		queue.add(currentRequest);
	}

	Response.Listener<JSONObject> detailListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			BLog.e("", "step4 toDetail : " + response);
			String code = response.optString("code");
			if ("success".equals(code)) {
				detail = response;
				bindData();
				sendRequestAttestation();
			} else {
				progressDialog.dismiss();
				onFailCode(code, response.optString("description"));
			}
		}
	};

	Response.Listener<JSONObject> attestationListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			progressDialog.dismiss();
			isverify = 0;
			JSONArray arr = response.optJSONArray("attestation");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject a = arr.optJSONObject(i);
				if (a != null && a.optInt("isverify") == 1) {
					isverify = 1;
				}
			}
			if (showSuccessAfterLoad) {
				showSuccess();
			}
		}
	};

	/** Without the verification state the dialog still opens, offering to verify. */
	Response.ErrorListener attestationErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			isverify = 0;
			if (showSuccessAfterLoad) {
				showSuccess();
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			BToast.toast(R.string.error_network);
		}
	};

	/**
	 * error_1 is an expired session: log in again and close the wizard, as the other steps do.
	 */
	private void onFailCode(String code, String description) {
		BToast.toast("" + description);
		if ("error_1".equals(code)) {
			Activity ctx = getActivity();
			if (ctx != null) {
				startActivity(new Intent(ctx, LoginActivity.class));
				ctx.finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (currentRequest != null) {
			currentRequest.cancel();
		}
	}
}
