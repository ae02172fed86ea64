/*
 * Sends account requests: SMS codes, registration, login and logout, passwords and WeChat binding.
 * Each method builds a JSONObject, and the login and registration paths also add the device info
 * and push client id through putDevice. send then posts method and, when a body exists, servicestr
 * on the shared Volley queue with the given listeners. If building the JSON throws, the trace is
 * printed and nothing is sent.
 */
package sm.xue.request;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.igexin.sdk.PushManager;
import com.teltetro.common.Common;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import sm.xue.util.L;

/**
 * 账号：验证码、注册、登录、退出、密码、微信绑定（/IUserServlet）
 */
public class IUserServlet {

	/**
	 * All account requests go to this one endpoint, the only one here on https.
	 */
	private static final String URL = "https://203.0.113.10:7521/IUserServlet";

	/**
	 * 手机号+密码登录 {mobile, password, facility, facilityNum}
	 */
	public static void sendLogin(Context context, String mobile, String password, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			// mobile and password go in as given; a null value leaves its key out, since
			// org.json's put removes a mapping set to null.
			jsonP.put("mobile", mobile);
			jsonP.put("password", password);
			putDevice(context, jsonP);
			send("login", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微信登录：微信授权返回的 code {code}。未绑定手机号的微信账号应答 code "unbound"
	 */
	public static void sendWeixinLogin(String code, Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			// A null code is sent as "" so the key is always present.
			jsonP.put("code", code == null ? "" : code);
			send("weixinLogin", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出登录（无 servicestr）
	 */
	public static void sendLoginOut(Listener<JSONObject> listener, ErrorListener erroListener) {
		// Passes null so send leaves servicestr out entirely, unlike removeBoundWeixin, which
		// sends "{}".
		send("loginOut", null, listener, erroListener);
	}

	/**
	 * 发送短信验证码 {mobile}
	 */
	public static void sendDynamic(String mobile, Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("mobile", mobile);
			// Sends only the mobile; getDynamic below also sends the typed image code.
			send("dynamic", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 校验图形验证码后发送短信验证码 {mobile, verify_code}
	 */
	public static void getDynamic(String mobile, String codeImage, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("mobile", mobile);
			jsonP.put("verify_code", codeImage == null ? "" : codeImage);
			// verify_code here holds the image code; sendReg, sendForgetPw and weixinBoundMobile
			// use the same key for their authCode argument.
			send("getDynamic", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 短信验证码登录，新手机号自动注册 {mobile, password:authCode, facility, facilityNum}
	 */
	public static void sendDLogin(Context context, String mobile, String authCode, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("mobile", mobile);
			// The SMS code goes under password; only the method name dlogin sets this apart from a
			// password login.
			jsonP.put("password", authCode);
			putDevice(context, jsonP);
			send("dlogin", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册 {mobile, verify_code, password, repassword, recommendnum, facility, facilityNum}
	 */
	public static void sendReg(Context context, String mobile, String authCode, String password,
			String againPassword, String recommendNum, Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("mobile", mobile);
			jsonP.put("verify_code", authCode);
			jsonP.put("password", password);
			// Both passwords go out as typed; they are not compared here.
			jsonP.put("repassword", againPassword);
			// recommendnum is optional; null is sent as "".
			jsonP.put("recommendnum", recommendNum == null ? "" : recommendNum);
			putDevice(context, jsonP);
			send("reg", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 忘记密码/修改密码 {mobile, verify_code, password, repassword}
	 */
	public static void sendForgetPw(String mobile, String authCode, String password, String againPassword,
			Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("mobile", mobile);
			jsonP.put("verify_code", authCode);
			jsonP.put("password", password);
			jsonP.put("repassword", againPassword);
			// Same keys as registration, minus recommendnum and device info.
			send("forgetPw", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微信登录后绑定手机号 {mobile, verify_code, code:Common.WX_CODE, facility, facilityNum}
	 */
	public static void weixinBoundMobile(Context context, String mobile, String authCode,
			Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("mobile", mobile);
			jsonP.put("verify_code", authCode);
			// Reads the static Common.WX_CODE, so the WeChat code must be stored there before this
			// call; a null value sends an empty code.
			jsonP.put("code", Common.WX_CODE == null ? "" : Common.WX_CODE);
			putDevice(context, jsonP);
			send("weixinBoundMobile", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解除微信绑定 {}
	 */
	public static void removeBoundWeixin(Listener<JSONObject> listener, ErrorListener erroListener) {
		// Sends "{}", so servicestr is present but holds no keys.
		send("removeBoundWeixin", new JSONObject(), listener, erroListener);
	}

	/**
	 * 已登录账号绑定微信 {code}
	 */
	public static void mobileBoundWeixin(String wxCode, Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("code", wxCode == null ? "" : wxCode);
			send("mobileBoundWeixin", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册页数据（城市列表） {}
	 */
	public void toRegV3(Listener<JSONObject> listener, ErrorListener erroListener) {
		// An instance method, as is sendSetupPassword; callers need an IUserServlet object, which
		// has no fields.
		send("toRegV3", new JSONObject(), listener, erroListener);
	}

	/**
	 * 下单自动创建的账号设置密码 {mobile, password, repassword}
	 */
	public void sendSetupPassword(String mobile, String password, String againPassword,
			Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			// Only mobile is guarded against null here; null passwords drop their keys.
			jsonP.put("mobile", mobile == null ? "" : mobile);
			jsonP.put("password", password);
			jsonP.put("repassword", againPassword);
			send("setupPassword", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 设备信息 facility 与个推 clientid facilityNum */
	private static void putDevice(Context context, JSONObject jsonP) throws JSONException {
		jsonP.put("facility", BUtilities.getPhoneInfo());
		// With a null context PushManager is not called and facilityNum is sent as ""; a null
		// client id also becomes "".
		String clientid = context == null ? "" : PushManager.getInstance().getClientid(context);
		jsonP.put("facilityNum", clientid == null ? "" : clientid);
	}

	private static void send(String method, JSONObject jsonP, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		// servicestr is added only for a non-null body, which loginOut relies on.
		if (jsonP != null) {
			params.put("servicestr", jsonP.toString());
		}
		TelteTroJSONRequest jsonRequest = new TelteTroJSONRequest(Method.POST,// request type
				URL, listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		// Only the method is logged: these parameters carry passwords and codes.
		L.e("url----->" + jsonRequest.getUrl() + " method=" + method);
	}
}
