/*
 * Asks the user to set and repeat a password for the given mobile number and sends both to the
 * server. Submit first checks the two fields locally, then shows a progress dialog while
 * IUserServlet.sendSetupPassword runs. The success and error listeners both close that progress
 * dialog. On a success reply the dialog either notifies the host's Handler or, when none was set,
 * dismisses itself. The dialog is left cancelable.
 */
package com.teltetro.controls.dialogs;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.uitls.BUtilities;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.request.IUserServlet;

public class SetupPasswordDialog extends DialogFragment implements View.OnClickListener {
    
	private View view;
	private TextView infoTV;
	private EditText passwordET;    //密码
	private EditText againPasswordET;    //重复密码
	AlertDialog.Builder builder;
	IUserServlet iUserServletRequest;
	String mobile;
	/**
	 * Optional. When set, a successful save sends it message 1 instead of closing the dialog.
	 */
	private Handler handler;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        builder = new AlertDialog.Builder(getActivity());
        iUserServletRequest = new IUserServlet();
    }
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.dialog_setup_password, null);
		initView();
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
	    return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_textview:
			if(check()){
				BUtilities.showProgressDialog(getActivity(), "");
				// mobile is whatever setMobile stored; nothing here checks it before sending.
				iUserServletRequest.sendSetupPassword(mobile , 
						getPassword(), getAgainPassword() , 
						setupPasswordListener, errorListener);
			}
			break;
		case R.id.no_setup_textview:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The checks run in order and stop at the first failure: empty password, empty repeat, then
	 * mismatch. For example, 'abc' and 'abd' pass the first two checks and fail the third, which
	 * toasts wrong_again_password. It returns true only when error stays empty.
	 */
	private boolean check(){
		String error = "";
		if(BUtilities.stringIsNull(getPassword())){
			error = getString(R.string.input_password);
		}else if(BUtilities.stringIsNull(getAgainPassword())){
			error = getString(R.string.input_again_password);
		}else if(!getPassword().equals(getAgainPassword())){
			error = getString(R.string.wrong_again_password);
		}
		if(BUtilities.stringIsNotNull(error)){
			BUtilities.showToast(getActivity(), error);
			return false;
		}
		return true;
	}
	
	private void initView() {
		findViewById();
		setupInfoTV();
	}
	
	private void setupInfoTV(){
		// setMobile must be called before the view is built; otherwise concatenation puts the word
		// null in the text.
		infoTV.setText("为了保障您的账户安全\n请为您账号" + getMobile()  + "设置密码");
	}

	private void findViewById() {
		passwordET = (EditText) view.findViewById(R.id.password_edittext);
		againPasswordET = (EditText) view.findViewById(R.id.again_password_edittext);
		infoTV = (TextView) view.findViewById(R.id.info_textview);
		
		((TextView) view.findViewById(R.id.submit_textview)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.no_setup_textview)).setOnClickListener(this);
	}
	
	public String getMobile() {
		return mobile;
	}


	public void setMobile(String mobile) {
		this.mobile = mobile;
	}


	public String getPassword(){
		return passwordET.getText().toString();
	}
	
	public String getAgainPassword(){
		return againPasswordET.getText().toString();
	}
	
	public Handler getHandler() {
		return handler;
	}


	public void setHandler(Handler handler) {
		this.handler = handler;
	}


	private Response.Listener<JSONObject> setupPasswordListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if("success".equals(response.optString("code"))){
				// A host that set no handler (PaySuccessV2Fragment) just gets the dialog closed.
				if (getHandler() != null) {
					// The dialog stays open on this path, so closing it is up to the host's
					// handler.
					getHandler().sendEmptyMessage(1);
				} else {
					dismiss();
				}
			}
			BUtilities.dissmissDialog();
			// The server's description is toasted whether or not the code is success, so a
			// rejected password also reaches the user.
			BUtilities.showToast(getActivity(), response.optString("description"));
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			BUtilities.dissmissDialog();
			BUtilities.showToast(getActivity() , "服务器异常，请稍后再试");
		}
	};
}
