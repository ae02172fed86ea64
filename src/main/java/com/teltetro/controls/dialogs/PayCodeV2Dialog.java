/*
 * Collects an image captcha and an SMS code for the reserved mobile number before a payment goes
 * ahead. Tapping the get-code button checks the captcha and requests an SMS. A success reply greys
 * the button and starts PayCodeTimerService, whose messages reach mCodeHandler until the end
 * message re-enables the button. The static isServiceStart flag records whether a countdown is
 * running and is shared by every instance of this dialog. Submit passes the SMS code to the
 * PayCodeCallback set by the host, and destroying the fragment stops the service.
 */
package com.teltetro.controls.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.uitls.BUtilities;
import com.teltetro.uitls.PayCodeTimer;
import com.teltetro.volley.TelteTroRequestManager;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.callback.PayCodeCallback;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.request.IOrderV2Servlet;
import sm.xue.service.PayCodeTimerService;
import sm.xue.util.L;
import sm.xue.util.Utils;

public class PayCodeV2Dialog extends DialogFragment implements View.OnClickListener {
	
	private View view;
	private TextView payCodeTV;    //获取支付码
	private ImageView codeivIV;    //图片验证码图片
	private EditText codeivET;	    //图片验证码输入框
	private EditText payCodeET;    //短信验证码输入
	IOrderV2Servlet iOrderV2ServletRequest;
	Intent intent;
	/**
	 * Static, so it outlives any one dialog. It is set true when the countdown service is started
	 * and set back to false only by the timer's end message.
	 */
	public static boolean isServiceStart = false;
	private String reserveMobile;
	private View.OnClickListener payClickListener;
	PayCodeCallback payCodeCallback;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps don't close it, so the user leaves through the cancel
        // button, which calls dismiss.
        setCancelable(false);
        // Registered before any countdown can start, so the service's messages update this
        // dialog's button.
        PayCodeTimerService.setHandler(mCodeHandler);
        // Built here, ahead of onCreateView, because both the response listener and onDestroy use
        // it to start and stop the service.
        intent = new Intent(getActivity(), PayCodeTimerService.class);
        iOrderV2ServletRequest = new IOrderV2Servlet();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.dialog_pay_code_v2, null);
		initView();
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
	    return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_code_textview:
			if(checkCodeIV()){
				// Only the captcha is checked here. The button stays enabled until the server
				// replies with success.
				iOrderV2ServletRequest.sendPayCodeV2(getReserveMobile(), getCodeiv(), payCodeV2Listener, errorListener);
			}
			break;
		case R.id.submit_textview:
			// Both fields must be non-empty. The host must have called setPayCodeCallback, because
			// the callback is used without a null check.
			if(checkCodeIV() && check()){
				payCodeCallback.payCodeSuccess(getCode());
			}
			break;
		case R.id.cancel_textview:
			dismiss();
			break;
		case R.id.codeiv_imageview:
			// 刷新图片验证码
			ImageLoader.getInstance().displayImage("http://203.0.113.10:7521/IOrderV2Servlet?method=getVerifyCode&time = " + System.currentTimeMillis(), codeivIV, AnimateFirstDisplayListener.getOptionsNoCache(), AnimateFirstDisplayListener.getListener());
			break;
		default:
			break;
		}
	}
	
	private boolean checkCodeIV() {
		boolean isCorrect = true;
		if(TextUtils.isEmpty(getCodeiv())){
			Utils.showToast("请输入图片验证码");
			isCorrect = false;
		}
		return isCorrect;
	}
	
	/**
	 * Fails with a toast when BUtilities reports the SMS code as empty. If it passes, it returns
	 * true and shows nothing.
	 */
	private boolean check(){
		boolean isCorrect = true;
		String error = "";
		if(BUtilities.stringIsNull(getCode())){
			error = getString(R.string.input_auth_code);
			isCorrect = false;
		}
		if(isCorrect){
			return true;
		}else{
			BUtilities.showToast(getActivity(), error);
			return false;
		}
	}
	
	private void initView() {
		findViewById();
		// Loads the first captcha through Volley. A failed load leaves the image blank until the
		// user taps it, which reloads it through onClick.
		TelteTroRequestManager.getInstance().getImageLoader().get("http://203.0.113.10:7521/IOrderV2Servlet?method=getVerifyCode&date=" 
				+ System.currentTimeMillis() , new com.android.volley.toolbox.ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
			@Override
			public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					codeivIV.setImageBitmap(response.getBitmap());
				}
			}
		});
	}
	
	private void setupPayCodeTV(){
		if(!isServiceStart){
			isServiceStart = true;
			getActivity().startService(intent);
			iOrderV2ServletRequest.sendPayCodeV2(getReserveMobile(), getCodeiv(), payCodeV2Listener, errorListener);
		}
		payCodeTV.setEnabled(false);
		payCodeTV.setBackgroundResource(R.drawable.bg_corner_gray);
	}

	private void findViewById() {
		
		codeivIV = (ImageView) view.findViewById(R.id.codeiv_imageview);
		codeivET = (EditText) view.findViewById(R.id.codeiv_edittext);
		payCodeET = (EditText) view.findViewById(R.id.pay_code_edittext);
		payCodeTV = (TextView) view.findViewById(R.id.pay_code_textview);
		
		TextView titleTV = (TextView) view.findViewById(R.id.title_textview);
		// setReserveMobile must be called before the view is built; otherwise string concatenation
		// puts the word null in the title.
		titleTV.setText("为保障账户安全，需对\n手机号" + getReserveMobile() + "进行验证");
		
		codeivIV.setOnClickListener(this);
		payCodeTV.setOnClickListener(this);
		
		
		((TextView) view.findViewById(R.id.cancel_textview)).setOnClickListener(this);
		
		((TextView) view.findViewById(R.id.submit_textview)).setOnClickListener(this);
	}
	
	
	public String getReserveMobile() {
		return reserveMobile;
	}

	public void setReserveMobile(String reserveMobile) {
		this.reserveMobile = reserveMobile;
	}
	
	public String getCode(){
		return payCodeET.getText().toString();
	}
	
	public String getCodeiv(){
		return codeivET.getText().toString();
	}
	
	public View.OnClickListener getPayClickListener() {
		return payClickListener;
	}

	public void setPayClickListener(View.OnClickListener payClickListener) {
		this.payClickListener = payClickListener;
	}
	
	
	public void setPayCodeCallback(PayCodeCallback paycodeCallback) {
		this.payCodeCallback = paycodeCallback;
	}

	private Response.Listener<JSONObject> payCodeV2Listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("payCodeV2Listener : " + response);
			// The reply can arrive after the dialog is detached, when getActivity returns null and
			// there is no activity to start the service from.
			if(getActivity() == null){
				return;
			}
			// Only a code of success starts the countdown. The server's description is toasted in
			// every case, so failures are reported too.
			if("success".equals(response.optString("code"))){
				payCodeTV.setEnabled(false);
				payCodeTV.setBackgroundResource(R.drawable.bg_corner_gray);
				isServiceStart = true;
				getActivity().startService(intent);
			}
			Utils.showToast(response.optString("description"));
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			BUtilities.dissmissDialog();
			Utils.showToaseNetError();
		}
	};
	
	@SuppressLint("HandlerLeak") 
	Handler mCodeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1001 carries the text for the button in msg.obj while the countdown runs,
			// and the button stays grey.
			if(msg.what == 1001){
				payCodeTV.setText(msg.obj.toString());
				payCodeTV.setBackgroundResource(R.drawable.bg_corner_gray);
			}else if(msg.what == PayCodeTimer.END_RUNNING){
				isServiceStart = false;
				payCodeTV.setEnabled(true);
				payCodeTV.setBackgroundResource(R.drawable.bg_frame_corner_blue);
				payCodeTV.setText(R.string.info_get_auth_code);
			}
		};
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Checks getActivity because the fragment may already be detached when it is destroyed.
        if(intent != null && getActivity() != null){
			getActivity().stopService(intent);
		}
	}
}
