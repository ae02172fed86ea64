/*
 * Drives one phone-number screen that serves five modes, chosen by an int "type" extra:
 * registration, forgotten password, password change, SMS login and binding a phone to a WeChat
 * login. The type decides which fields initView shows, which checks checkInfo runs, which request
 * the confirm button sends and which timer service counts down the code button. Volley listeners
 * chain the requests: a successful register, SMS login or bind fetches the user-center profile,
 * saves it locally and signs into EMChatManager, while a password reset clears local data and logs
 * out. The shared ProgressDialog stays up across each chained request and is dismissed by the last
 * listener in the chain.
 */
package sm.xue.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.chat.EMChatManager;
import com.teltetro.MyApplication;
import com.teltetro.common.Common;
import com.teltetro.uitls.BUtilities;
import com.teltetro.uitls.BoundMobileTimer;
import com.teltetro.uitls.DLoginTimer;
import com.teltetro.uitls.ForgetPasswordAuthCodeTimer;
import com.teltetro.uitls.RegistAuthCodeTimer;
import com.teltetro.volley.TelteTroRequestManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.callback.EMLoginCallBack;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.ToUserCenterModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.request.IUserServlet;
import sm.xue.result.ToUserCenterResult;
import sm.xue.service.BoundMobileService;
import sm.xue.service.DLoginTimerService;
import sm.xue.service.ForgetPasswordAuthCodeTimerService;
import sm.xue.service.RegistTimerService;
import sm.xue.util.L;
import sm.xue.util.Utils;

public class RegistAndSetupPwdAndBoundActivity extends BaseActivity implements View.OnClickListener {

	
	/**注册*/
	public static final int TYPE_REGISTER = 1;
	
	/**忘记密码*/
	public static final int TYPE_FORGET_PASSWORD = 2;
	
	/**动态登录*/
	public static final int TYPE_DYNAMIC_LOGIN = 4;
	//绑定
	public static final int TYPE_BOUND = 5;
	
	//修改密码
	public static final int TYPE_CHANGE_PASSWORD = 6;
	
	/**
	 * Replaced in onCreate by the intent extra, which becomes -1 when missing; with -1 no initView
	 * branch, code request or confirm request matches.
	 */
	private int type = 0;
	
	/**
	 * Built lazily by getTimeIntent and reused, so onDestroy can stop whichever timer service was
	 * started; it stays null if no code was ever sent.
	 */
	Intent intent;
	
	/**
	 * One dialog shared by every request on this screen; each chain's final listener or
	 * errorListener dismisses it.
	 */
	ProgressDialog pglog;
	
	/**
	 * 手机号码编辑
	 */
	private EditText mobileET;
	/**
	 * 验证码编辑框
	 */
	private EditText authCodeET;
	
	/**
	 * 密码编辑框
	 */
	private EditText passwordET; 
	
	/**
	 * 推荐号编辑框
	 */
	private EditText recommendET;
	/**
	 * 获取验证码按钮
	 */
	private TextView getAuthCodeTV;
	
	/**
	 * 确定按钮
	 */
	private TextView confirmTV;
	/**
	 * 手机号编辑框下的view
	 */
	private View line2View;
	/**
	 * 密码下的view
	 */
	private View line3View;
	
	/**
	 * 验证码下面的
	 */
	private View line4View;
	/**
	 * 验证码图片
	 */
	private ImageView codeImageIV;
	
	/**
	 * 验证码输入框
	 */
	private EditText codeImageET;
	
	/**
	 * 图片验证码的下的line
	 */
	private View line11View;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// type must be read before initView, because every layout branch there depends on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_and_setup_pwd);
		MyApplication.addRegistActivity(this);
		type = getIntent().getIntExtra("type",-1);
		
		pglog = new ProgressDialog(this);
		initView();
		// Runs after initView, since the image callback can fire at once from cache and needs
		// codeImageIV already assigned by findViewById.
		getCodeivInfo();
	}
	
	/**
	 * 用于获取验证码的监听事件
	 */
	private Response.Listener<JSONObject> dynamicListener = new Response.Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			L.e("dynamicListener : " + response + " | type = " + type);
			// Only on success is the button locked and the countdown service started; the server's
			// description is toasted in both cases.
			if("success".equals(response.optString("code"))) {
				getAuthCodeTV.setEnabled(false);
				getAuthCodeTV.setBackgroundResource(R.drawable.bg_corner_gray);
				startService(getTimeIntent());
			}
			Utils.dissmissProgressDialog(pglog);
			Utils.showToast(response.optString("description"));
		}
	};
	
	/**
	 * 用于注册和忘记密码的监听事件
	 */
	private Response.Listener<JSONObject> registOrForgetListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			L.e("registOrForgetListener : " + response);
			// On success the dialog is left showing because another request follows; its listener
			// dismisses it.
			if(response != null && "success".equals(response.optString("code"))) {
				if (type == TYPE_REGISTER) {
					IUserCenterServlet.sendToUserCenter(toUserCenterListener, errorListener);
				}else if (type == TYPE_FORGET_PASSWORD || type == TYPE_CHANGE_PASSWORD){
					// Local user data is cleared before the logout request and again in
					// logoutListener when logout succeeds.
					LocalUserInfo.getInstance().clean(RegistAndSetupPwdAndBoundActivity.this);
					IUserServlet.sendLoginOut(logoutListener, errorListener);
				}
			}else {
				Utils.dissmissProgressDialog(pglog);
				Utils.showToast(response.optString("description"));
			}
		}
	};
	
	/**
	 * 注销监听事件
	 */
	private Response.Listener<JSONObject> logoutListener = new Response.Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				LocalUserInfo.getInstance().clean(RegistAndSetupPwdAndBoundActivity.this);
				// Result code 6 goes back to the caller, which starts password change with request
				// code 5 through startActivityForResult.
				setResult(6);
				finish();
			}else {
				Utils.showToast(response.optString("description"));
			}
			
			Utils.dissmissProgressDialog(pglog);
		}
	};
	
	
	private Response.Listener<JSONObject> dLoginListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// Success chains to the user-center request, which saves the profile and closes the
			// screen.
			if (response != null && "success".equals(response.optString("code"))) {
				IUserCenterServlet.sendToUserCenter(toUserCenterListener, errorListener);
			}else {
				Utils.dissmissProgressDialog(pglog);
			}
			
			Utils.showToast(response.optString("description"));
		}
	};
	
	/**
	 * 微信绑定手机号的监听事件
	 */
	private Response.Listener<JSONObject> weixinBoundMobileListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			L.e("weixinBoundMobileListener : " + response);
			if (response != null && "success".equals(response.optString("code"))) {
				IUserCenterServlet.sendToUserCenter(toUserCenterListener, errorListener);
				// Cleared only after a successful bind; the back button and onPause on finishing
				// clear it too.
				Common.WX_CODE = "";
			} else {
				Utils.dissmissProgressDialog(pglog);
			}
			
			Utils.showToast(response.optString("description"));
		}
	};
	
	/**
	 * 请求错误监听事件
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.dissmissProgressDialog(pglog);
			Utils.showToaseNetError();
		}
	};
	
	/**
	 * 去用户中心的监听事件
	 */
	private Response.Listener<JSONObject> toUserCenterListener = new Response.Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			ToUserCenterModel model;
			ToUserCenterResult result;
			// On success the profile plus the typed password and mobile are saved, then the chat
			// login uses the credentials just stored.
			if(response != null && "success".equals(response.optString("code"))) {
				model = new ToUserCenterModel(response);
				result = model.getResult();
				LocalUserInfo.getInstance().save(RegistAndSetupPwdAndBoundActivity.this,result, getNewPassword(),getMobile());
				EMChatManager.getInstance().login(LocalUserInfo.getInstance().getUserHuanxinUsername(), LocalUserInfo.getInstance().getUserHuanxinPassword(), new EMLoginCallBack());
				// Register and bind both close this screen and open UserIsEditActivity; other
				// modes only close with result 2.
				if (type == TYPE_REGISTER || type == TYPE_BOUND) {
					MyApplication.exitLoginActivity();
					setResult(2);
					finish();
					UserIsEditActivity.startActivity(RegistAndSetupPwdAndBoundActivity.this);
				}else {
					MyApplication.exitLoginActivity();
					setResult(2);
					finish();
				}
				
			}
			Utils.dissmissProgressDialog(pglog);
			Utils.showToast(response.optString("description"));
		}
	};
	
	/**
	 * Built on the main thread while the activity is created, so timer-service messages it
	 * receives can update views directly. Each mode reacts only to its own timer's message codes:
	 * the running code puts msg.obj on the button, and END_RUNNING enables it and restores the
	 * blue style and label.
	 */
	@SuppressLint("HandlerLeak") Handler mCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// The handler is given to every timer service through its static setHandler in
			// getTimeIntent, so it must decode messages for the current mode only.
			if (type == TYPE_REGISTER) {
				if (msg.what == RegistAuthCodeTimer.IN_RUNNING) {
					getAuthCodeTV.setBackgroundResource(R.drawable.bg_frame_corner_gray);
					getAuthCodeTV.setText(msg.obj.toString());
				} else if (msg.what == RegistAuthCodeTimer.END_RUNNING) {
					getAuthCodeTV.setEnabled(true);
					getAuthCodeTV.setBackgroundResource(R.drawable.bg_frame_corner_blue);
					getAuthCodeTV.setTextColor(getResources().getColor(R.color.text_blue));
					getAuthCodeTV.setText(R.string.info_get_auth_code);
				}
			}else if (type == TYPE_FORGET_PASSWORD || type == TYPE_CHANGE_PASSWORD) {
				if (msg.what == 1001) {
					getAuthCodeTV.setBackgroundResource(R.drawable.bg_frame_corner_gray);
					getAuthCodeTV.setText(msg.obj.toString());
				} else if (msg.what == ForgetPasswordAuthCodeTimer.END_RUNNING) {
					getAuthCodeTV.setEnabled(true);
					getAuthCodeTV.setBackgroundResource(R.drawable.bg_frame_corner_blue);
					getAuthCodeTV.setTextColor(getResources().getColor(R.color.text_blue));
					getAuthCodeTV.setText(R.string.info_get_auth_code);
				}
			}else if (type == TYPE_BOUND) {
				if (msg.what == 1055) {
					getAuthCodeTV.setBackgroundResource(R.drawable.bg_frame_corner_gray);
					getAuthCodeTV.setText(msg.obj.toString());
				}else if (msg.what == BoundMobileTimer.END_RUNNING) {
					getAuthCodeTV.setEnabled(true);
					getAuthCodeTV.setBackgroundResource(R.drawable.bg_frame_corner_blue);
					getAuthCodeTV.setTextColor(getResources().getColor(R.color.text_blue));
					getAuthCodeTV.setText(R.string.info_get_auth_code);
				}
			}else if (type == TYPE_DYNAMIC_LOGIN) {
				if (msg.what == 1011) {
					getAuthCodeTV.setBackgroundResource(R.drawable.bg_frame_corner_gray);
					getAuthCodeTV.setText(msg.obj.toString());
				}else if (msg.what == DLoginTimer.END_RUNNING) {
					getAuthCodeTV.setEnabled(true);
					getAuthCodeTV.setBackgroundResource(R.drawable.bg_frame_corner_blue);
					getAuthCodeTV.setTextColor(getResources().getColor(R.color.text_blue));
					getAuthCodeTV.setText(R.string.info_get_auth_code);
				}
			}
		};
	};
	
	
	
	@Override
	public void onClick(View v) {
		// Only get_auth_code_tv and confirm_tv have listeners set in findViewById; the other cases
		// run when clicks on those ids are routed here.
		switch (v.getId()) {
		case R.id.top_back_iv:
			// Leaving by the back button drops the pending WeChat code, as onPause does when
			// finishing.
			Common.WX_CODE = "";
			finish();
			break;
		case R.id.code_img_iv:
			// The image code is refreshed only after the mobile number passes checkMobile.
			if (checkMobile()) {
				getCodeivInfo();
			}
			break;
		case R.id.get_auth_code_tv:
			// The type list matches all five modes, so the -1 default sends nothing. Checks
			// short-circuit: with an empty image code only that toast shows and the mobile number
			// is not validated.
			if ((type == TYPE_FORGET_PASSWORD || type == TYPE_CHANGE_PASSWORD || type == TYPE_BOUND || 
					type == TYPE_REGISTER || type == TYPE_DYNAMIC_LOGIN) && checkCodeiv() && checkMobile()) {
				Utils.showProgressDialog(pglog);
				IUserServlet.getDynamic(getMobile(), getCodeImageStr(), dynamicListener, errorListener);
			}
			break;
		case R.id.confirm_tv:
			if (checkInfo()) {
				Utils.showProgressDialog(pglog);
				if(type == TYPE_REGISTER){
					// The new password is sent twice, as both password and confirmation, because
					// the screen has one password field.
					IUserServlet.sendReg(this, getMobile(), getAuthCode(), getNewPassword(), getNewPassword(), getRecommendNum(), registOrForgetListener, errorListener);
				}else if (type == TYPE_FORGET_PASSWORD || type == TYPE_CHANGE_PASSWORD) {
					IUserServlet.sendForgetPw(getMobile(), getAuthCode(), getNewPassword(), getNewPassword(), registOrForgetListener, errorListener);
				}else if (type == TYPE_DYNAMIC_LOGIN){
					IUserServlet.sendDLogin(this,getMobile(), getAuthCode(), dLoginListener, errorListener);
				}else if (type == TYPE_BOUND) {
					IUserServlet.weixinBoundMobile(this,getMobile(), getAuthCode(), weixinBoundMobileListener, errorListener);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取intent
	 */
	private Intent getTimeIntent() {
		L.e("getTimeIntent : " + (intent == null) + " | type = " + type);
		if(intent == null) {
			intent = new Intent();
		}
		if(type == TYPE_FORGET_PASSWORD || type == TYPE_CHANGE_PASSWORD) {
			ForgetPasswordAuthCodeTimerService.setHandler(mCodeHandler);
			intent.setClass(this, ForgetPasswordAuthCodeTimerService.class);
		}else if (type == TYPE_REGISTER) {
			RegistTimerService.setHandler(mCodeHandler);
			intent.setClass(this, RegistTimerService.class);
		}else if (type == TYPE_DYNAMIC_LOGIN) {
			DLoginTimerService.setHandler(mCodeHandler);
			intent.setClass(this,DLoginTimerService.class);
		}else if (type == TYPE_BOUND){
			BoundMobileService.setHandler(mCodeHandler);
			intent.setClass(this, BoundMobileService.class);
		}
		return intent;
	}
	
	/**
	 * Only checks that the image code is non-empty; its content is checked by the server.
	 */
	private boolean checkCodeiv() {
		if(TextUtils.isEmpty(getCodeImageStr())) {
			Utils.showToast("请输入图片验证码");
			return false;
		}
		
		return true;
	}
	
	/**
	 * The message stays empty when both checks pass; Utils.showToastIsNotNull turns the message
	 * into the boolean result.
	 */
	private boolean checkMobile() {
		String string = "";
		if(TextUtils.isEmpty(getMobile())) {
			string = getString(R.string.input_mobile);
		}else if(!Utils.isMobile(getMobile())) {
			string = getString(R.string.wrong_mobile);
		}
		return Utils.showToastIsNotNull(string);
	}
	
	/**
	 * 判断信息是否正确
	 */
	private boolean checkInfo() {
		if (type == TYPE_DYNAMIC_LOGIN) {
			if (checkMobile() && checkAuthCode()) {
				return true;
			}
		}else if(type == TYPE_REGISTER){
			if(checkMobile() && checkAuthCode() && checkPassword() && checkCodeiv()) {
				return true;
			}
		}else if (type == TYPE_BOUND) {
			if (checkCodeiv() && checkAuthCode() && checkMobile()) {
				return true;
			}
		}else {
			if(checkMobile() && checkAuthCode() && checkPassword()) {
				return true;
			}
		}
		return false;
	}
	
	private boolean checkAuthCode() {
		String string = "";
		if(TextUtils.isEmpty(getAuthCode())) {
			string = getString(R.string.input_auth_code);
		} else if(getAuthCode().length() != 6) {
			string = getString(R.string.wrong_auth_code);
		}
		
		return Utils.showToastIsNotNull(string);
	}
	
	private boolean checkPassword() {
		String string = "";
		if(TextUtils.isEmpty(getNewPassword())) {
			string =getString(R.string.input_new_password);
		}else if(!BUtilities.isPassword(getNewPassword())) {
			string = getString(R.string.wrong_password);
		}
		return Utils.showToastIsNotNull(string);
	}
	
	private void getCodeivInfo() {
		// Adding the current time makes each request URL different, so the ImageLoader fetches a
		// new image instead of reusing a cached bitmap for an earlier URL.
		String url = "http://203.0.113.10:7521/IUserServlet?method=getVerifyCode&date=" + System.currentTimeMillis();
		L.e("url----->" + url);
        TelteTroRequestManager.getInstance().getImageLoader().get(url,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // A null bitmap can arrive on the immediate call before loading ends; the
                        // old image stays until a real one comes.
                        if(response.getBitmap() != null) {
                        	codeImageIV.setImageBitmap(response.getBitmap());
                        }
                    }
                });
	}
	
	private void initView() {
		// Must run first: every branch below uses the fields it assigns.
		findViewById();
		// Register shows the code field and the recommendation-number field and hides the bind
		// text.
		if(type == TYPE_REGISTER) {
			line2View.setVisibility(View.VISIBLE);
			findViewById(R.id.get_auth_code_tv).setVisibility(View.VISIBLE);
			authCodeET.setVisibility(View.VISIBLE);
			passwordET.setHint("注册密码");
			recommendET.setVisibility(View.VISIBLE);
			
			confirmTV.setText(R.string.register);
			findViewById(R.id.bound_info_tv).setVisibility(View.GONE);
			((TextView)findViewById(R.id.top_title_tv)).setText(R.string.register);
		}else if(type == TYPE_FORGET_PASSWORD) {
			findViewById(R.id.bound_info_tv).setVisibility(View.GONE);
			line2View.setVisibility(View.GONE);
			passwordET.setHint(R.string.input_new_password);
			
			recommendET.setVisibility(View.GONE);
			confirmTV.setText(R.string.info_confirm_change);
			
			((TextView)findViewById(R.id.top_title_tv)).setText(R.string.forget_password);
		}else if (type == TYPE_CHANGE_PASSWORD) {
			// For password change a stored mobile fills the field and locks it, so the code goes
			// only to the account's own number.
			if (!TextUtils.isEmpty(LocalUserInfo.getInstance().getMobile())) {
				mobileET.setText(LocalUserInfo.getInstance().getMobile());
				mobileET.setEnabled(false);
				mobileET.setClickable(false);
			}
			findViewById(R.id.bound_info_tv).setVisibility(View.GONE);
			line2View.setVisibility(View.GONE);
			passwordET.setHint("请输入新密码");
			
			recommendET.setVisibility(View.GONE);
			confirmTV.setText(R.string.info_confirm_change);
			
			((TextView)findViewById(R.id.top_title_tv)).setText(R.string.info_setup_password);
		}else if (type == TYPE_DYNAMIC_LOGIN){
			// SMS login hides the password field and its line; only mobile and code are needed.
			line2View.setVisibility(View.GONE);
			line3View.setVisibility(View.GONE);
			passwordET.setVisibility(View.GONE);
			
			recommendET.setVisibility(View.GONE);
			confirmTV.setText(R.string.info_login);
			findViewById(R.id.bound_info_tv).setVisibility(View.GONE);
			((TextView)findViewById(R.id.top_title_tv)).setText("短信登录");
		}else if (type == TYPE_BOUND) {
			// Bind shows the image-code field, its image and line, and the bind text, and hides
			// the password field.
			line2View.setVisibility(View.VISIBLE);
			line4View.setVisibility(View.GONE);
			findViewById(R.id.bound_info_tv).setVisibility(View.VISIBLE);
			codeImageET.setVisibility(View.VISIBLE);
			codeImageIV.setVisibility(View.VISIBLE);
			line11View.setVisibility(View.VISIBLE);
			line3View.setVisibility(View.GONE);
			authCodeET.setVisibility(View.VISIBLE);
			passwordET.setVisibility(View.GONE);
			
			recommendET.setVisibility(View.GONE);
			confirmTV.setText("下一步");
			((TextView)findViewById(R.id.top_title_tv)).setText("绑定手机号");
		}
	}
	private void findViewById() {
		
		mobileET = (EditText) findViewById(R.id.mobile_et);
		authCodeET = (EditText) findViewById(R.id.auth_code_et);
		passwordET = (EditText) findViewById(R.id.password_et);
		recommendET = (EditText) findViewById(R.id.recommend_num_et);
		getAuthCodeTV = (TextView) findViewById(R.id.get_auth_code_tv);
		confirmTV = (TextView) findViewById(R.id.confirm_tv);
		line2View = findViewById(R.id.line_2);
		line3View = findViewById(R.id.line_3);
		line11View = findViewById(R.id.line_11);
		line4View = findViewById(R.id.line_4);
		codeImageIV = (ImageView) findViewById(R.id.code_img_iv);
		codeImageET = (EditText) findViewById(R.id.code_img_et);
		getAuthCodeTV.setOnClickListener(this);
		confirmTV.setOnClickListener(this);
		// Any logged-in user with a stored mobile gets it prefilled, in every mode; password
		// change also locks the field in initView.
		if (LocalUserInfo.getInstance().isLogin()) {
			if (!TextUtils.isEmpty(LocalUserInfo.getInstance().getMobile())) {
				mobileET.setText(LocalUserInfo.getInstance().getMobile());
			}
		}
		
	}
	
	private String getCodeImageStr() {
		return codeImageET.getText().toString();
	}
	
	private String getMobile(){
		return mobileET.getText().toString();
	}
	
	private String getAuthCode() {
		return authCodeET.getText().toString();
	}
	
	private String getNewPassword() {
		return passwordET.getText().toString();
	}
	
	private String getRecommendNum() {
		return recommendET.getText().toString();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Clears the WeChat code only when the screen is actually closing, not on a temporary
		// pause.
		if (isFinishing()) {
			Common.WX_CODE = "";
		}
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the service started from the shared intent; if no code was requested the intent is
		// null and nothing is stopped.
		if (intent != null) {
			stopService(intent);
		}
	}
	/**
	 * Starts the screen without waiting for a result, so setResult values are not delivered.
	 */
	public static void startActivity(Context context ,int type) {
		Intent intent = new Intent(context,RegistAndSetupPwdAndBoundActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
	
	/**
	 * context must be an Activity or the cast throws ClassCastException. Password change uses
	 * request code 5, matching setResult(6) after logout; every other type uses request code 1.
	 */
	public static void startActivityForResult(Context context,int type){
		Intent intent = new Intent(context,RegistAndSetupPwdAndBoundActivity.class);
		intent.putExtra("type", type);
		if (type == TYPE_CHANGE_PASSWORD) {
			((Activity)context).startActivityForResult(intent, 5);
		}else{
			((Activity)context).startActivityForResult(intent, 1);
		}
	}
}
