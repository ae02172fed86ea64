/*
 * Signs a user in with a mobile number and password or with a WeChat authorization code, then
 * loads the user profile before reporting success. Both paths share the same second step: when the
 * login request succeeds it triggers sendToUserCenter, whose listener saves the profile locally,
 * logs into chat and finishes with RESULT_LOGIN. The WeChat path is split across lifecycle calls.
 * weixinLogin only asks the WeChat app for authorization, and onResume later sends whatever code
 * has appeared in Common.WX_CODE. Register, forgotten password and SMS login are handed to another
 * screen, and that screen's success result is passed back through this one.
 */
package sm.xue.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teltetro.MyApplication;
import com.teltetro.common.Common;
import com.teltetro.share.WXCommon;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.callback.EMLoginCallBack;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.ToUserCenterModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.request.IUserServlet;
import sm.xue.util.L;
import sm.xue.util.Utils;

/**
 * 登录：手机号与密码；入口到注册、忘记密码、短信登录（RegistAndSetupPwdAndBoundActivity）与微信登录。
 * 以请求码 1 打开，登录成功返回结果 2。
 */
public class LoginOrRegistActivity extends BaseActivity implements View.OnClickListener {

	public static final int REQUEST_CODE = 1;
	public static final int RESULT_LOGIN = 2;

	/** 与 ThreeBindActivity 相同的微信 AppID */
	private static final String WX_APP_ID = WXCommon.APP_ID;

	private EditText mobileET;
	private EditText passwordET;
	/** 已发给服务器的微信授权码，避免回到本界面时重复登录 */
	private String sentWxCode;
	/** 当前登录是否通过微信授权码完成（此时输入框中的手机号与密码不属于该账号） */
	private boolean isWeixinLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_or_regist);
		// RegistAndSetupPwdAndBoundActivity 登录成功后以 MyApplication.exitLoginActivity() 关闭本界面
		MyApplication.addLoginActivity(this);
		mobileET = (EditText) findViewById(R.id.mobile_et);
		passwordET = (EditText) findViewById(R.id.password_et);
		String mobile = LocalUserInfo.getInstance().getMobile();
		// Prefills the last saved mobile number, so a returning user only has to type the
		// password.
		if (!TextUtils.isEmpty(mobile)) {
			mobileET.setText(mobile);
		}
		int[] ids = { R.id.top_back_tv, R.id.register_tv, R.id.login_tv, R.id.dynamic_login_tv,
				R.id.forget_password_tv, R.id.weixin_login_tv };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_tv:
			finish();
			break;
		case R.id.login_tv:
			// checkInfo stops the request when a field is missing or the mobile number is
			// malformed.
			if (checkInfo()) {
				showProgressDialog();
				// Cleared before each password login so that an earlier WeChat login doesn't make
				// the saved credentials blank.
				isWeixinLogin = false;
				IUserServlet.sendLogin(this, getMobile(), getPassword(), loginListener, errorListener);
			}
			break;
		case R.id.register_tv:
			RegistAndSetupPwdAndBoundActivity.startActivityForResult(this, RegistAndSetupPwdAndBoundActivity.TYPE_REGISTER);
			break;
		case R.id.forget_password_tv:
			RegistAndSetupPwdAndBoundActivity.startActivityForResult(this, RegistAndSetupPwdAndBoundActivity.TYPE_FORGET_PASSWORD);
			break;
		case R.id.dynamic_login_tv:
			RegistAndSetupPwdAndBoundActivity.startActivityForResult(this, RegistAndSetupPwdAndBoundActivity.TYPE_DYNAMIC_LOGIN);
			break;
		case R.id.weixin_login_tv:
			weixinLogin();
			break;
		default:
			break;
		}
	}

	private boolean checkInfo() {
		// Stays empty when every check passes; otherwise it holds the message of the first failed
		// check, tested in the order empty mobile, malformed mobile, empty password. The result of
		// showToastIsNotNull on it is what the caller uses to decide whether to proceed.
		String string = "";
		if (TextUtils.isEmpty(getMobile())) {
			string = getString(R.string.input_mobile);
		} else if (!Utils.isMobile(getMobile())) {
			string = getString(R.string.wrong_mobile);
		} else if (TextUtils.isEmpty(getPassword())) {
			string = getString(R.string.input_password);
		}
		return Utils.showToastIsNotNull(string);
	}

	private String getMobile() {
		// Trimmed, unlike the password, so stray spaces around the number don't fail validation.
		return mobileET.getText().toString().trim();
	}

	private String getPassword() {
		return passwordET.getText().toString();
	}

	/** 微信授权：授权码由微信回调写入 Common.WX_CODE，onResume 时拿去登录 */
	private void weixinLogin() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		// Without the WeChat app installed there is nothing to authorize against, so no request is
		// sent.
		if (!api.isWXAppInstalled()) {
			Utils.showToast("您还未安装微信客户端，无法使用微信登录");
			return;
		}
		api.registerApp(WX_APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "sm.xue";
		// sendReq only hands the request to the WeChat app; the code itself arrives later through
		// Common.WX_CODE.
		if (!api.sendReq(req)) {
			Utils.showToast("微信授权失败，请稍后再试");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		String code = Common.WX_CODE;
		// Each code is sent only once. Remembering it in sentWxCode stops a later onResume from
		// logging in again with the same code, for example on return from the bind screen while
		// the code is still set.
		if (!TextUtils.isEmpty(code) && !code.equals(sentWxCode)) {
			sentWxCode = code;
			showProgressDialog();
			IUserServlet.sendWeixinLogin(code, weixinLoginListener, errorListener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	private Response.Listener<JSONObject> loginListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("loginListener : " + response);
			// The progress dialog stays open here because the profile request follows, and its
			// listener dismisses the dialog.
			if ("success".equals(response.optString("code"))) {
				IUserCenterServlet.sendToUserCenter(toUserCenterListener, errorListener);
			} else {
				dismissProgressDialog();
				Utils.showToast(response.optString("description"));
			}
		}
	};

	private Response.Listener<JSONObject> weixinLoginListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("weixinLoginListener : " + response);
			String code = response.optString("code");
			if ("success".equals(code)) {
				// The used code is cleared on success and on an ordinary failure, but it is kept
				// on unbound so that the bind screen can use it.
				Common.WX_CODE = "";
				isWeixinLogin = true;
				IUserCenterServlet.sendToUserCenter(toUserCenterListener, errorListener);
			} else if ("unbound".equals(code)) {
				// 该微信尚未绑定手机号：带着 Common.WX_CODE 去绑定（绑定成功即登录）
				dismissProgressDialog();
				Utils.showToast(response.optString("description"));
				RegistAndSetupPwdAndBoundActivity.startActivityForResult(LoginOrRegistActivity.this,
						RegistAndSetupPwdAndBoundActivity.TYPE_BOUND);
			} else {
				Common.WX_CODE = "";
				dismissProgressDialog();
				Utils.showToast(response.optString("description"));
			}
		}
	};

	private Response.Listener<JSONObject> toUserCenterListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("toUserCenterListener : " + response);
			dismissProgressDialog();
			if ("success".equals(response.optString("code"))) {
				// For a WeChat login the form's mobile number and password are not tied to this
				// account, so empty strings are stored instead.
				LocalUserInfo.getInstance().save(LoginOrRegistActivity.this,
						new ToUserCenterModel(response).getResult(), isWeixinLogin ? "" : getPassword(),
						isWeixinLogin ? "" : getMobile());
				// Chat login uses credentials read back from the profile just saved, so the save
				// has to come first.
				EMChatManager.getInstance().login(LocalUserInfo.getInstance().getUserHuanxinUsername(),
						LocalUserInfo.getInstance().getUserHuanxinPassword(), new EMLoginCallBack());
				Utils.showToast("登录成功");
				setResult(RESULT_LOGIN);
				finish();
			} else {
				// On failure only the description is shown, and the screen stays open for another
				// attempt.
				Utils.showToast(response.optString("description"));
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissProgressDialog();
			Utils.showToaseNetError();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册、短信登录、微信绑定成功时返回 2（通常本界面已被 exitLoginActivity 关闭）
		if (resultCode == RESULT_LOGIN) {
			setResult(RESULT_LOGIN);
			finish();
		}
	}

	/**
	 * 无论由谁关闭（返回键、exitLoginActivity、登录成功），只要此时已登录就向调用方返回 2。
	 */
	@Override
	public void finish() {
		if (LocalUserInfo.getInstance().isLogin()) {
			setResult(RESULT_LOGIN);
		}
		super.finish();
	}

	public static void startActivityForResult(Context context) {
		Intent intent = new Intent(context, LoginOrRegistActivity.class);
		// Only an Activity can receive a result. From any other context the screen starts in a new
		// task, and its RESULT_LOGIN reaches no caller.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
