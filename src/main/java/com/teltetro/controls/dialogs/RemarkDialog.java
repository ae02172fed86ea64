/*
 * Shows an order remark, either as an editable box that saves to the server or as a read-only view
 * of an existing remark. The host sets the mode, remark text, order id and callback before the
 * dialog is shown, because initView reads them when the view is created. In editable mode, confirm
 * sends the text with saveOrderRemark behind a progress dialog. A success reply hands the text to
 * the callback and closes the dialog.
 */
package com.teltetro.controls.dialogs;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.callback.RemarkCallback;
import sm.xue.request.IOrderV2Servlet;
import sm.xue.util.L;
import sm.xue.util.Utils;

/**
 * 订单备注
 */
public class RemarkDialog extends DialogFragment implements View.OnClickListener{
	
	private View view;
	private TextView cancelTV;    //取消
	private TextView confirmTV;  //确定
	private EditText inputET;    //输入框
	
	/**
	 * Defaults to 0, so a dialog whose mode is never set opens editable. Values other than 0 and 1
	 * keep the layout's default styling, and confirm then does nothing.
	 */
	private int isRemark;        //0：可编辑输入框，1：不可编辑输入框
	private String remark;		 //备注信息
	private int orderId;		 //当前订单id
	
	RemarkCallback callback;
	ProgressDialog pglog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		// Created in onCreate because it needs the activity. Both listeners dismiss it, so it
		// never outlives a request.
		pglog = new ProgressDialog(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.dialog_remark, null);
		initView();
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
	    return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_textview:
			dismiss();
			break;
		case R.id.confirm_textview:
			if(isRemark == 0){
				// Empty text is ignored silently: no request is sent and no toast is shown.
				if(!TextUtils.isEmpty(getInput())){
					Utils.showProgressDialog(pglog);
					IOrderV2Servlet.saveOrderRemark(orderId, getInput(), remarkListener, errorListener);
				}
			}else if(isRemark == 1){
				dismiss();
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		findViewById();
		if(isRemark == 0){
			cancelTV.setBackgroundResource(R.drawable.bg_corner_gray_bl);
			confirmTV.setBackgroundResource(R.drawable.bg_corner_blue_br);
		}else if(isRemark == 1){
			// remark is used only in read-only mode; editable mode starts with an empty box.
			inputET.setText(remark);
			inputET.setEnabled(false);
			inputET.setClickable(false);
			cancelTV.setVisibility(View.GONE);
			// With cancel hidden, confirm takes the rounded corners on both bottom sides.
			confirmTV.setBackgroundResource(R.drawable.bg_corner_blue_bl_br);
		}
	}
	
	private void findViewById() {
		cancelTV = (TextView) view.findViewById(R.id.cancel_textview);
		confirmTV = (TextView) view.findViewById(R.id.confirm_textview);
		inputET = (EditText) view.findViewById(R.id.input_edittext);
		cancelTV.setOnClickListener(this);
		confirmTV.setOnClickListener(this);
	}

	private String getInput(){
		return inputET.getText().toString();
	}

	private Response.Listener<JSONObject> remarkListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("remarkListener : " + response);
			if("success".equals(response.optString("code"))){
				// The host must have set the callback. The text passed is read from the box again
				// when the reply arrives.
				callback.success(getInput());
				dismiss();
			}
			// Runs on every reply, success or not, so the progress dialog always closes and the
			// server's description is always shown.
			Utils.dissmissProgressDialog(pglog);
			Utils.showToast(response.optString("description"));
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.dissmissProgressDialog(pglog);
			Utils.showToaseNetError();
		}
	};
	
	public int getIsRemark() {
		return isRemark;
	}

	public void setIsRemark(int isRemark) {
		this.isRemark = isRemark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setOrderId(int orderid) {
		this.orderId = orderid;
	}
	
	public void setCallback(RemarkCallback callback) {
		this.callback = callback;
	}
}
