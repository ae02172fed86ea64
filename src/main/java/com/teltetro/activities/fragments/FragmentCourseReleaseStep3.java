/*
 * Shows the pricing step of a course release flow and submits it. The step data comes in one of
 * two ways: as JSON text from the arguments, the saved state or an onUpdate bundle, or, in update
 * mode, from a "selectCourseThree" POST that this fragment's own listener methods handle. Either
 * way it lands in the response field, which bindData renders into the price views. The next button
 * posts "doCourseFour" through the separate step4 listeners, and a "success" reply goes to the
 * host as message 2. Only one request is kept in currentRequest, and each new send cancels the
 * previous one.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.activities.LoginActivity;
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.BTabFragment;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.LoadingDialogFragment;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

import sm.xue.R;

public class FragmentCourseReleaseStep3 extends BTabFragment
		implements View.OnClickListener,Response.Listener<JSONObject>, Response.ErrorListener{
	IFragmentHost fragmentHost;
	int courseid;
	/**
	 * When true, onCreate fetches the step data by courseid instead of parsing the bundle's
	 * response text; the flag is also passed on with the step-four result.
	 */
	boolean isUpdate;
	JSONObject response;
	
	LoadingDialogFragment progressDialog;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof IFragmentHost){
			fragmentHost=(IFragmentHost) activity;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(currentRequest!=null&&!currentRequest.isCanceled()){
			// Cancelling keeps Volley from delivering a late reply to listeners that use the host
			// and the progress dialog after the fragment has left its activity.
			currentRequest.cancel();
		}
		fragmentHost = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		progressDialog = LoadingDialogFragment.getInstance();
		
		// Saved state is preferred over the arguments so a recreated fragment restores what
		// onSaveInstanceState wrote; both are read with the same keys.
		Bundle bundle=savedInstanceState==null? getArguments(): savedInstanceState;
		if(bundle!=null){
			courseid=bundle.getInt("courseid");
			isUpdate=bundle.getBoolean("isUpdate");
			// In update mode any saved response text is ignored, so a restore fetches the data
			// again rather than reusing the saved reply.
			if(isUpdate)
				sendRequestForUpdate();
			else{
				try{
					response = new JSONObject(bundle.getString("response"));
				}catch(Exception e){
					e.printStackTrace();
					getActivity().finish();
				}
			}
		}
	}
	
	@Override
	public void onUpdate(Bundle bundle) {
		String r = bundle.getString("response");
		// A missing or empty response text leaves nothing to parse, so the data is fetched by
		// courseid instead; a parse failure closes the host activity.
		if(TextUtils.isEmpty(r)){
			sendRequestForUpdate();
		}else{
			try{
				response = new JSONObject(r);
			}catch(Exception e){
				e.printStackTrace();
				getActivity().finish();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The reply is stored as text because a Bundle cannot hold a JSONObject; null is written
		// when nothing has been loaded yet.
		outState.putString("response", response == null ? null : response.toString());
		outState.putBoolean("isUpdate", isUpdate);
		outState.putInt("courseid", courseid);
	}
	
	//ui
	View btnNext;
	TextView txtPrice;
	TextView txtUnit;
	TextView txtDetail;
	View btnWhatIs;
	TextView txtWhatIs;
	ImageView imgWhatIs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_course_release_step3, container, false);
		
		view.findViewById(R.id.fragment_course_release_step3_next_btn);
		txtPrice=(TextView) view.findViewById(R.id.fragment_course_release_step3_price_txt);
		txtUnit=(TextView) view.findViewById(R.id.fragment_course_release_step3_unit_txt);
		txtDetail=(TextView) view.findViewById(R.id.fragment_course_release_step3_detail_txt);
		btnWhatIs = view.findViewById(R.id.fragment_course_release_step3_what_is_price_step_btn);
		imgWhatIs=(ImageView) view.findViewById(R.id.fragment_course_release_step3_what_is_price_step_img);
		txtWhatIs=(TextView) view.findViewById(R.id.fragment_course_release_step3_what_is_price_step_txt);
		btnNext=view.findViewById(R.id.fragment_course_release_step3_next_btn);
		
		btnNext.setOnClickListener(this);
		btnWhatIs.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rendering waits for onResume because the text views only exist after onCreateView; data
		// parsed in onCreate is shown here.
		if(response!=null)
			bindData();
	}
	
	/**
	 * Stays 1 until bindData reads a reply, where a missing "isbulk" key becomes 0 through optInt;
	 * this is the value the step-four request sends.
	 */
	int isbulk = 1;
	private void bindData(){
		isbulk = response.optInt("isbulk");
		showText();
	}
	
	private void showText(){
		// courseid is overwritten from the reply, so later requests use the id the server
		// returned.
		courseid=response.optInt("courseid");
		int cellcount=response.optInt("cellcount");
		int bulkprice=response.optInt("bulkprice");
		int notbulkprice=response.optInt("notbulkprice");
		// Example: a reply with bulkprice 30, notbulkprice 200 and cellcount 10 shows "30" here
		// and puts 200 and 10, in that order, into the detail text; any missing key shows as 0.
		txtPrice.setText(bulkprice+"");
		
		txtUnit.setText("元");
		txtDetail.setText(String.format("根据最低预期收入%d元和上限%d人上课,使用众筹价格单节课最高可收学费", notbulkprice,cellcount));
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.fragment_course_release_step3_next_btn){
			sendRequestStepFour();
		}else if(id==R.id.fragment_course_release_step3_what_is_price_step_btn){
			if(txtWhatIs.getVisibility()==View.VISIBLE){
				txtWhatIs.setVisibility(View.GONE);
				imgWhatIs.setImageResource(R.drawable.down_arrow);
			}else{
				txtWhatIs.setVisibility(View.VISIBLE);
				imgWhatIs.setImageResource(R.drawable.up_arrow);
			}
		}
	}
	
	///////////////////////////////////////////////////////////// Volley
	TelteTroJSONRequest currentRequest;
	Response.Listener<JSONObject> step4Listener=new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			progressDialog.dismiss();
			String responseCode=response.optString("code");
			if("success".equals(responseCode)){
				Bundle bundle = new Bundle();
				// The host gets the reply's own courseid and the full reply text under the same
				// "response" key this fragment reads.
				bundle.putInt("courseid", response.optInt("courseid"));
				bundle.putBoolean("isUpdate", isUpdate);
				bundle.putString("response", response.toString());
				fragmentHost.onFragmentMessage(2, bundle);
			}else if("error_1".equals(responseCode)){
				BToast.toast(""+response.optString("description"));
				Activity ctx = getActivity();
				Intent intent=new Intent(ctx, LoginActivity.class);
				startActivity(intent);
				ctx.finish();
			}else{
				BToast.toast(""+response.optString("description"));
			}
		}};

	Response.ErrorListener step4ErrorListener=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			BToast.toast(R.string.error_network);
		}
	};
	
	@Override
	public void onErrorResponse(VolleyError error) {
		BToast.toast(R.string.error_network);
		progressDialog.dismiss();
	}

	@Override
	public void onResponse(JSONObject response) {
		// Reply to selectCourseThree. Only a "success" code replaces the stored data and
		// re-renders, so a failed fetch keeps whatever was shown before.
		progressDialog.dismiss();
		String mcode = response.optString("code");
		if("success".equals(mcode)){
			this.response = response;
			bindData();
		}else{
			BToast.toast("" + response.optString("description"));
		}
	}

	private void sendRequestForUpdate() {
		// The dialog is shown before the request is queued and is dismissed by whichever listener
		// receives the reply or the error.
		progressDialog.show(getFragmentManager());
		if(currentRequest!=null&&!currentRequest.isCanceled()){
			currentRequest.cancel();
		}
		RequestQueue queue = TelteTroRequestManager.getInstance().getRequestQueue();
		currentRequest = new TelteTroJSONRequest(Request.Method.POST, "http://www.teachapp.example/ITeacherCourseReleaseServlet", this, this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method","selectCourseThree");
		
		JSONObject json = new JSONObject();
		try {
			json.put("courseid", courseid);
		} catch (Exception e) {
		}
		// The arguments travel as one JSON text under "servicestr" next to the "method" name; for
		// example, courseid 12 gives {"courseid":12}.
		params.put("servicestr", json.toString());
		
		currentRequest.setParams(params);
		currentRequest.setShouldCache(false);
		queue.add(currentRequest);
	}
	
	private void sendRequestStepFour() {
		progressDialog.show(getFragmentManager());
		if(currentRequest!=null&&!currentRequest.isCanceled()){
			currentRequest.cancel();
		}
		RequestQueue queue = TelteTroRequestManager.getInstance().getRequestQueue();
		currentRequest = new TelteTroJSONRequest(Request.Method.POST, "http://www.teachapp.example/ITeacherCourseReleaseServlet", step4Listener, step4ErrorListener);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method","doCourseFour");
		
		JSONObject json = new JSONObject();
		try {
			json.put("courseid", courseid);
			json.put("isbulk", isbulk);
		} catch (Exception e) {
		}
		params.put("servicestr", json.toString());
		
		currentRequest.setParams(params);
		currentRequest.setShouldCache(false);
		queue.add(currentRequest);
	}

}
