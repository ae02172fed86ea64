/*
 * Runs one phone-number screen in three modes chosen by the "type" argument: 1 registers, 2 resets
 * a forgotten password and 24 logs in with an SMS code. onCreate picks the countdown service for
 * that mode and points it at mCodeHandler, and initView hides and relabels fields to suit. The
 * confirm button checks only the fields its mode shows, then sends a single request. Registration
 * and SMS login go on to a user-center request whose listener saves the user, logs into chat and
 * then either messages the host handler or finishes the activity. Password reset clears the local
 * user, logs out and finishes with result 6.
 */
package com.teltetro.activities.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.teltetro.uitls.BUtilities;
import com.teltetro.uitls.DLoginTimer;
import com.teltetro.uitls.ForgetPasswordAuthCodeTimer;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

import sm.xue.R;
import sm.xue.callback.EMLoginCallBack;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.ToUserCenterModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.request.IUserServlet;
import sm.xue.result.ToUserCenterResult;
import sm.xue.service.DLoginTimerService;
import sm.xue.service.ForgetPasswordAuthCodeTimerService;
import sm.xue.service.RegistTimerService;

public class RegistOrChangeFragment extends Fragment implements View.OnClickListener{
	private View view;
	private EditText mobileET; //手机号码
	private EditText authCodeET; // 验证码
	private EditText passwordET; // 输入新密码
	private EditText againPasswordET; // 再次输入新密码
	private EditText recommendET; // 输入推荐人
	private TextView getAuthCodeTV;
	private TextView confirmTV; // 立即注册|确认修改|登录|
	private View line2View;
	private View line3View;
	private View line4View;
	// 1: 注册, 2: 忘记密码, 24: 直接登录
	private int type = -1;
	/**
	 * Used only by getCityInfo; the other requests go through IUserServlet's static send methods.
	 */
	IUserServlet iUserServletRequest = new IUserServlet();
	/**
	 * Intent for this mode's countdown service, built once in onCreate and started each time a
	 * code is requested; it is left null when type is not 1, 2 or 24.
	 */
	Intent intent;
	/**
	 * Supplied by the host through setHandler; toUserCenterListener sends message 26 on it after a
	 * successful registration, so it must be set before then.
	 */
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here; a missing "type" gives -1, which matches none of
		// the mode branches below.
		type = getArguments().getInt("type",-1);
		if(type == 2){
			// The handler is registered on the service class before the service is started, so
			// every tick it sends reaches this fragment's button.
			ForgetPasswordAuthCodeTimerService.setHandler(mCodeHandler);
		intent = new Intent(getActivity(),ForgetPasswordAuthCodeTimerService.class);
		}else if (type == 1) {
		RegistTimerService.setHandler(mCodeHandler);
		intent = new Intent(getActivity(),RegistTimerService.class);
		}else if (type == 24) {
			DLoginTimerService.setHandler(mCodeHandler);
			intent = new Intent(getActivity(),DLoginTimerService.class);
		}
		// The single dialog shared by showPDialog and dissmissDialog; both guard on isShowing, so
		// repeated calls are harmless.
		pDialog = new ProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_regist_or_forget, container, false);
		initView();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_textview:
			// On failure checkInfo has already shown a toast for the first bad field, so nothing
			// more is needed here.
			if(checkInfo()){
				showPDialog();
				new IUserServlet();
				if(type == 1){
					IUserServlet.sendReg(getActivity(), getMobile(), getAuthCode(), getNewPassword(), getAgainPassword(), getRecommendNum(), registOrForgetListener, errorListener);
				}else if (type == 2) {
					IUserServlet.sendForgetPw(getMobile(), getAuthCode(), getNewPassword(), getAgainPassword(), registOrForgetListener, errorListener);
				}else if (type == 24) {
					IUserServlet.sendDLogin(getActivity(), getMobile(), getAuthCode(), dLoginListener, errorListener);
				}
				
			}
			break;
		case R.id.get_auth_code_textview:
			if(checkMobile()){
				// The button is disabled and greyed before the timer starts so repeated taps can't
				// request a second code; mCodeHandler re-enables it when the countdown ends.
				v.setEnabled(false);
				v.setBackgroundResource(R.drawable.bg_corner_gray);
				getActivity().startService(intent);
				new IUserServlet();
				IUserServlet.sendDynamic(getMobile(), dynamicListener, errorListener);
			}
			break;
		}
	}
	
	/**
	 * && short-circuits, so only the first failing check shows a toast. Type 24 checks mobile and
	 * code, type 1 skips the code because setupAuthCodeTV hides that field, and type 2 (or any
	 * other value) checks all four fields.
	 */
	private boolean checkInfo(){
		boolean valid = true;
		if (type == 24) {
			return (valid = checkMobile() && checkAuthCode());
		}
		if(type == 1){
			return (valid = checkMobile() && checkPassword() && checkAgainPassword());
		}
		valid = checkMobile() && checkAuthCode() && checkPassword() && checkAgainPassword();
		return valid;
	}
	
	/**
	 * An empty number gets the "input" prompt and anything BUtilities.isMobile rejects gets the
	 * "wrong" prompt; msg stays empty only when both pass.
	 */
	private boolean checkMobile(){
		boolean valid = true;
		String msg = "";
		if(BUtilities.stringIsNull(getMobile())){
			msg = getString(R.string.input_mobile);
		}else if(!BUtilities.isMobile(getMobile())){
			msg = getString(R.string.wrong_mobile);
		}
		
		if(BUtilities.stringIsNotNull(msg)){
			valid = false;
			BUtilities.showToast(getActivity(), msg);
		}
		return valid;
	}
	
	private boolean checkAuthCode(){
		boolean valid = true;
		String msg = "";
		if(BUtilities.stringIsNull(getAuthCode())){
			msg = getString(R.string.input_auth_code);
		}else if(getAuthCode().length() != 6){
			msg = getString(R.string.wrong_auth_code);
		}
		
		if(BUtilities.stringIsNotNull(msg)){
			valid = false;
			BUtilities.showToast(getActivity(), msg);
		}
		return valid;
	}
	
	private boolean checkPassword(){
		boolean valid = true;
		String msg = "";
		if(BUtilities.stringIsNull(getNewPassword())){
			msg = getString(R.string.input_new_password);
		}else if(!BUtilities.isPassword(getNewPassword())){
			msg = getString(R.string.wrong_password);
		}
		
		if(BUtilities.stringIsNotNull(msg)){
			valid = false;
			BUtilities.showToast(getActivity(), msg);
		}
		return valid;
	}
	
	private boolean checkAgainPassword(){
		boolean valid = true;
		String msg = "";
		if(BUtilities.stringIsNull(getAgainPassword())){
			msg = getString(R.string.input_again_password);
		}else if(!getNewPassword().equals(getAgainPassword())){
			msg = getString(R.string.wrong_again_password);
		}
		
		if(BUtilities.stringIsNotNull(msg)){
			valid = false;
			BUtilities.showToast(getActivity(), msg);
		}
		return valid;
	}
	
	/**
	 * 初始化
	 * */
	private void initView(){
		// findViewById has to run first because every setup method below uses the fields it fills.
		findViewById();
		setupLine();
		setupAuthCodeTV();
		setupPasswordET();
		setupAgainPasswordET();
		setupRecommendET();
		setupConfirmTV();
	}
	
	/**
	 * 初始化Line是否可见
	 * */
	private void setupLine(){
		// Hides the separator lines that sit next to the fields each mode hides, so no stray
		// dividers remain.
		switch (type) {
		case 1:
			line2View.setVisibility(View.GONE);
			break;
		case 2:
			line4View.setVisibility(View.GONE);
			break;
		case 24:
			line2View.setVisibility(View.GONE);
			line3View.setVisibility(View.GONE);
			line4View.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * 初始化获取验证码是否可见
	 * */
	private void setupAuthCodeTV(){
		if(type == 1){
			TextView tv = (TextView) view.findViewById(R.id.get_auth_code_textview);
			tv.setVisibility(View.GONE);
			authCodeET.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化密码输入框
	 * */
	private void setupPasswordET(){
		if(type == 1){
			passwordET.setHint("注册密码");
		}else if(type == 2){
			passwordET.setHint("请输入新密码");
		}else if (type == 24) {
			passwordET.setVisibility(View.GONE);
		}
	}
	
	private void setupAgainPasswordET(){
		if(type == 24){
			againPasswordET.setVisibility(View.GONE);
		}else{
			againPasswordET.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void setupRecommendET(){
		if(type == 1){
			recommendET.setVisibility(View.VISIBLE);
		}else if(type == 2){
			recommendET.setVisibility(View.GONE);
		}else if (type == 24) {
			recommendET.setVisibility(View.GONE);
		}
	}
	
	private void setupConfirmTV(){
		if(type == 1){
			confirmTV.setText(R.string.register);
		}else if(type == 2){
			confirmTV.setText(R.string.info_confirm_change);
		}else if (type == 24) {
			confirmTV.setText(R.string.info_login);
		}
	}
	
	private void findViewById(){
		mobileET = (EditText) view.findViewById(R.id.mobile_edittext);
		authCodeET = (EditText) view.findViewById(R.id.auth_code_edittext);
		passwordET = (EditText) view.findViewById(R.id.password_edittext);
		againPasswordET = (EditText) view.findViewById(R.id.again_password_edittext);
		recommendET = (EditText) view.findViewById(R.id.recommend_num_edittext);
		getAuthCodeTV = (TextView) view.findViewById(R.id.get_auth_code_textview);
		confirmTV = (TextView) view.findViewById(R.id.confirm_textview);
		line2View=view.findViewById(R.id.line_2);
		line3View=view.findViewById(R.id.line_3);
		line4View=view.findViewById(R.id.line_4);
		getAuthCodeTV.setOnClickListener(this);
		confirmTV.setOnClickListener(this);
		// Fills in the number for a user who is already logged in and has a stored mobile;
		// otherwise the field is left as the layout gives it.
		if (LocalUserInfo.getInstance().isLogin()&&!TextUtils.isEmpty(LocalUserInfo.getInstance().getMobile())){
			mobileET.setText(LocalUserInfo.getInstance().getMobile());
		}
	}
	
	private void getCityInfo(){
		showPDialog();
		iUserServletRequest.toRegV3(toRegListener, errorListener);
	}
	
	private String getMobile(){
		return mobileET.getText().toString();
	}
	
	private String getAuthCode(){
		return authCodeET.getText().toString();
	}
	
	private String getNewPassword(){
		return passwordET.getText().toString();
	}
	
	private String getAgainPassword(){
		return againPasswordET.getText().toString();
	}
	
	private String getRecommendNum(){
		return recommendET.getText().toString();
	}
	//获取手机验证码
	private Response.Listener<JSONObject> dynamicListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// The success branch is empty: the server's description is shown as a toast whatever
			// the result.
			if(response != null && "success".equals(response.optString("code"))){
			}
			BUtilities.showToast(getActivity(), response.optString("description"));
		}
	};
	
	//注册和忘记登陆密码
	private Response.Listener<JSONObject> registOrForgetListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// On success the progress dialog stays open, because a follow-up request is sent; only
			// the failure branch closes it.
			if(response != null && "success".equals(response.optString("code"))){
				if(type == 1){
						IUserCenterServlet.sendToUserCenter(toUserCenterListener, errorListener);
				} else if (type == 2) {
					// The local user is cleared before the logout request goes out; logoutListener
					// clears it again on success and then finishes with result 6.
					LocalUserInfo.getInstance().clean(getActivity());
					IUserServlet.sendLoginOut(logoutListener, errorListener);
				}
			}else{
				dissmissDialog();
			BUtilities.showToast(getActivity(), response.optString("description"));
		}
		}
	};
	private Response.Listener<JSONObject> logoutListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			dissmissDialog();
			// The activity finishes only on a successful logout; the description toast is shown in
			// both cases.
			if("success".equals(response.optString("code"))){
				LocalUserInfo.getInstance().clean(getActivity());
				getActivity().setResult(6);
				getActivity().finish();
			}
			BUtilities.showToast(getActivity(), response.optString("description"));
			// This closes the dialog kept by BUtilities, which is separate from this fragment's
			// pDialog closed above.
			BUtilities.dissmissDialog();
			}
		};
	//直接登陆
	private Response.Listener<JSONObject> dLoginListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// On success the dialog stays open for the user-center request; the toast below shows
			// the login result in both cases.
			if(response != null && "success".equals(response.optString("code"))){
				IUserCenterServlet.sendToUserCenter(toUserCenterListener, errorListener);
			}else{
				dissmissDialog();
			}
			BUtilities.showToast(getActivity(), response.optString("description"));
		}
	};
	private Response.ErrorListener errorListener = new Response.ErrorListener(){
		@Override
		public void onErrorResponse(VolleyError error) {
			dissmissDialog();
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
		}
	};
	
	private Response.Listener<JSONObject> toUserCenterListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if(response != null && "success".equals(response.optString("code"))){
				ToUserCenterModel odrModel = new ToUserCenterModel(response);
				ToUserCenterResult result = odrModel.getResult();
				// Saves the typed password and mobile along with the server result; in mode 24 the
				// password field is hidden, so its text is passed as it stands.
				LocalUserInfo.getInstance().save(getActivity(), result, getNewPassword(), getMobile());
				// The chat login reads the credentials that save just stored, so it must come
				// after save.
				EMChatManager.getInstance().login(LocalUserInfo.getInstance().getUserHuanxinUsername(), LocalUserInfo.getInstance().getUserHuanxinPassword(), new EMLoginCallBack());
				// Registration reports back to the host through message 26; reset and SMS login
				// finish the activity with result 2 instead.
				if(type == 1){
				 getHandler().sendEmptyMessage(26);
				}else{
					getActivity().setResult(2);
					getActivity().finish();
				}
			}
			dissmissDialog();
			BUtilities.showToast(getActivity(), response.optString("description"));
		}
	};
	
	ProgressDialog pDialog;
	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A tick (1001, or DLoginTimer's for the SMS log in) puts its obj's text on the button
			// and keeps it grey; the end restores the enabled blue button and its original label.
			if(msg.what == 1001 || msg.what == DLoginTimer.IN_RUNNING){
				getAuthCodeTV.setBackgroundResource(R.drawable.bg_corner_gray);
				getAuthCodeTV.setText(msg.obj.toString());
			}else if(msg.what == ForgetPasswordAuthCodeTimer.END_RUNNING || msg.what == DLoginTimer.END_RUNNING){
				getAuthCodeTV.setEnabled(true);
				getAuthCodeTV.setBackgroundResource(R.drawable.bg_corner_blue);
				getAuthCodeTV.setText(R.string.info_get_auth_code);
			}
		}
	};
	
    private Response.Listener<JSONObject> toRegListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The success branch is empty; only a failure shows the server's description.
            if(response != null && "success".equals(response.optString("code"))){
            }else{
                BUtilities.showToast(getActivity(), response.optString("description"));
            }
            dissmissDialog();
        }
    };
    public void setHandler(Handler handler) {
		this.handler = handler;
	}
    public Handler getHandler() {
		return handler;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
	
	/**
	 * Shows the dialog only if it exists and is not already showing.
	 */
	private void showPDialog() {
		if (pDialog != null && !pDialog.isShowing()) {
			pDialog.show();
		}
	}
	private void dissmissDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
}
