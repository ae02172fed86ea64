/*
 * Pays for one lesson, split between the wallet and Alipay. onCreate reads the launch extras and
 * closes the page for a missing lesson or WeChat; otherwise it shows the price breakdown. The
 * confirm button then works through states held in needCode and orderid: it asks for an SMS code
 * while one is required, places the order when there is none yet, and once an order exists it only
 * retries Alipay. Both requests share one error listener and one progress dialog. A countdown
 * timer decides when a new code may be requested.
 */
package com.teltetro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.MyApplication;
import com.teltetro.bean.PayCode;
import com.teltetro.bean.ScheduleForPay;
import com.teltetro.common.Common;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;
import sm.xue.model.ALiPayModel;

/**
 * 旧版报名的支付页，由 PayConfirmationFirstActivity 打开。启动参数：
 * "payType"（11 钱包，22 支付宝，33 微信：不支持），"balancePrice"（钱包付的元数），
 * "allPayPrice"（还要用支付宝付的元数），"lessonInfo"（ScheduleForPay，那一节课）。
 * <p>
 * 用到钱包时先要短信验证：IOrderServlet payCode {syllabusid, useWallet, balancePrice} 把验证码发到
 * 用户的手机，回答是 PayCode（password 为 1 时要填验证码，0 时不必）。确认后 IOrderServlet toPay
 * {syllabusid, payType, useWallet, balancePrice, allPayPrice, payCode} 下单并从钱包扣款，回答
 * {orderid, price}。钱包付清（allPayPrice 为 0）即报名成功，打开 PaySuccessActivity；
 * 否则其余的钱交给支付宝（ALiPayModel），没付成时停在本页，再点确认对同一订单重新支付。
 */
public class PayCodeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These alias the confirmation screen's constants, so the payType extra it sends compares
	 * equal here.
	 */
	public static final int TYPE_WALLET = PayConfirmationFirstActivity.TYPE_WALLET;
	public static final int TYPE_ALIPAY = PayConfirmationFirstActivity.TYPE_ALIPAY;
	public static final int TYPE_WEIXIN = PayConfirmationFirstActivity.TYPE_WEIXIN;

	private static final String URL = "https://www.lessons.example/IOrderServlet";
	/**
	 * Resend cooldown of one minute. The timer ticks once a second, and each tick writes the
	 * remaining whole seconds on the button.
	 */
	private static final long CODE_INTERVAL = 60 * 1000;

	private int payType;
	private int balancePrice;
	/**
	 * Mutable: onCreate forces it to 0 for a wallet-only payment, and every later check treats 0
	 * as "nothing left for Alipay".
	 */
	private int allPayPrice;
	private ScheduleForPay lessonInfo;

	/** 是否要填短信验证码：用钱包时要，payCode 的回答可以免掉 */
	private boolean needCode;
	/** 已生成的订单（还差支付宝那部分）；-1 表示还没下单 */
	private int orderid = -1;
	/**
	 * The amount Alipay charges. It comes from toPay's "price" and falls back to allPayPrice as
	 * text.
	 */
	private String orderPrice;

	private EditText codeET;
	private TextView getCodeTV;
	private TextView payTV;
	/**
	 * Non-null only while the resend countdown runs. errorCallback checks it to decide whether the
	 * code button may be re-enabled.
	 */
	private CountDownTimer codeTimer;

	/**
	 * Lesson start time in the device locale: year, month and day without leading zeros, then
	 * 24-hour hours and minutes.
	 */
	final DateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_code);
		MyApplication.addPayActivity(this);

		// A missing payType counts as Alipay.
		payType = getIntent().getIntExtra("payType", TYPE_ALIPAY);
		balancePrice = getIntent().getIntExtra("balancePrice", 0);
		allPayPrice = getIntent().getIntExtra("allPayPrice", 0);
		lessonInfo = (ScheduleForPay) getIntent().getSerializableExtra("lessonInfo");
		// Nothing can be shown or paid without the lesson. Returning here also keeps initView from
		// reading a null lessonInfo.
		if (lessonInfo == null) {
			finish();
			return;
		}
		if (payType == TYPE_WEIXIN) {
			BToast.toast("暂不支持微信支付");
			finish();
			return;
		}
		// 钱包付全款时没有支付宝那部分
		if (payType == TYPE_WALLET) {
			// For example, payType 11 with allPayPrice 30 from the caller becomes 0. toPay then
			// takes the wallet-settled path, and the Alipay line is hidden.
			allPayPrice = 0;
		}
		// A code is assumed to be needed whenever the wallet pays a part. The payCode reply may
		// later switch this off.
		needCode = isUseWallet();
		initView();
	}

	private boolean isUseWallet() {
		// True only when the lesson allows the wallet and a positive wallet amount was chosen. For
		// example, useWallet 1 with balancePrice 0 counts as no wallet use.
		return lessonInfo.useWallet == 1 && balancePrice > 0;
	}

	private void initView() {
		findViewById(R.id.topbar_left_textview).setOnClickListener(this);
		codeET = (EditText) findViewById(R.id.pay_code_edittext);
		getCodeTV = (TextView) findViewById(R.id.pay_code_get_textview);
		payTV = (TextView) findViewById(R.id.pay_code_pay_textview);
		getCodeTV.setOnClickListener(this);
		payTV.setOnClickListener(this);

		((TextView) findViewById(R.id.pay_code_title_textview)).setText(lessonInfo.title);
		TextView lessonTV = (TextView) findViewById(R.id.pay_code_lesson_textview);
		StringBuilder sb = new StringBuilder();
		sb.append("第").append(lessonInfo.lesson).append("节");
		if (BUtilities.stringIsNotNull(lessonInfo.teachername)) {
			sb.append("  ").append(lessonInfo.teachername);
		}
		if (lessonInfo.coursetime > 0) {
			sb.append("\n").append(dateFormat.format(new Date(lessonInfo.coursetime)));
		}
		if (BUtilities.stringIsNotNull(lessonInfo.place)) {
			sb.append("\n").append(lessonInfo.place);
		}
		lessonTV.setText(sb.toString());

		TextView walletTV = (TextView) findViewById(R.id.pay_code_wallet_textview);
		TextView alipayTV = (TextView) findViewById(R.id.pay_code_alipay_textview);
		// Shows 0 when the wallet is not actually used, which matches the balancePrice sent in
		// both requests.
		walletTV.setText("钱包余额支付：￥" + (isUseWallet() ? balancePrice : 0));
		alipayTV.setText("支付宝支付：￥" + allPayPrice);
		alipayTV.setVisibility(allPayPrice > 0 ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.pay_code_all_textview)).setText("合计：￥" + lessonInfo.price);
		setupCodeLayout();
	}

	private void setupCodeLayout() {
		int visibility = needCode ? View.VISIBLE : View.GONE;
		findViewById(R.id.pay_code_layout).setVisibility(visibility);
		findViewById(R.id.pay_code_info_textview).setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_textview:
			finish();
			break;
		case R.id.pay_code_get_textview:
			sendPayCode();
			break;
		case R.id.pay_code_pay_textview:
			// After a successful toPay the wallet part is already taken. Confirming again must
			// therefore not place a second order; it only reopens Alipay for the stored orderid.
			if (orderid != -1) {
				// 订单已生成，只差支付宝
				aliPay();
			} else if (needCode && !BUtilities.stringIsNotNull(getCode())) {
				BToast.toast(getString(R.string.input_auth_code));
			} else {
				sendToPay();
			}
			break;
		default:
			break;
		}
	}

	private String getCode() {
		return codeET.getText().toString().trim();
	}

	/**
	 * 请服务器发短信验证码
	 */
	private void sendPayCode() {
		try {
			// Disabled before sending so a double tap cannot request two messages. It is
			// re-enabled on failure, when no code is required, or when the countdown ends.
			getCodeTV.setEnabled(false);
			BUtilities.showProgressDialog(this, "");
			TelteTroJSONRequest request = new TelteTroJSONRequest(Request.Method.POST, URL, payCodeCallback, errorCallback);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "payCode");
			JSONObject json = new JSONObject();
			json.put("syllabusid", lessonInfo.syllabusid);
			json.put("useWallet", isUseWallet() ? 1 : 0);
			json.put("balancePrice", isUseWallet() ? balancePrice : 0);
			params.put("servicestr", json.toString());
			request.setParams(params);
			request.setShouldCache(false);
			TelteTroRequestManager.getInstance().getRequestQueue().add(request);
		} catch (JSONException e) {
			// Undoes the button lock and the progress dialog so the user can try again.
			getCodeTV.setEnabled(true);
			BUtilities.dissmissDialog();
		}
	}

	/**
	 * 下单（并从钱包扣款）
	 */
	private void sendToPay() {
		try {
			// Locked against a double submit, which would place two orders. Each callback unlocks
			// it, except the path that leaves the page.
			setPayEnabled(false);
			BUtilities.showProgressDialog(this, "");
			TelteTroJSONRequest request = new TelteTroJSONRequest(Request.Method.POST, URL, toPayCallback, errorCallback);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "toPay");
			JSONObject json = new JSONObject();
			json.put("syllabusid", lessonInfo.syllabusid);
			json.put("payType", payType);
			json.put("useWallet", isUseWallet() ? 1 : 0);
			json.put("balancePrice", isUseWallet() ? balancePrice : 0);
			json.put("allPayPrice", allPayPrice);
			// The typed code is included only when the screen asked for one.
			json.put("payCode", needCode ? getCode() : "");
			params.put("servicestr", json.toString());
			request.setParams(params);
			request.setShouldCache(false);
			TelteTroRequestManager.getInstance().getRequestQueue().add(request);
		} catch (JSONException e) {
			setPayEnabled(true);
			BUtilities.dissmissDialog();
		}
	}

	Response.Listener<JSONObject> payCodeCallback = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Log.e(TAG, "payCode : " + response);
			BUtilities.dissmissDialog();
			PayCode payCode = PayCode.getJsonCode(response);
			if ("success".equals(payCode.code)) {
				// The server decides here. With password 1 a code was sent and must be typed; with
				// any other value the code row is hidden and confirm goes straight to toPay.
				needCode = payCode.password == 1;
				setupCodeLayout();
				if (needCode) {
					// The button stays disabled and shows the countdown until onFinish.
					startCodeTimer();
				} else {
					getCodeTV.setEnabled(true);
				}
				BToast.toast(payCode.description);
			} else {
				getCodeTV.setEnabled(true);
				onFailCode(payCode.code, payCode.description);
			}
		}
	};

	Response.Listener<JSONObject> toPayCallback = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Log.e(TAG, "toPay : " + response);
			BUtilities.dissmissDialog();
			if ("success".equals(response.optString("code"))) {
				// Stored so later confirms reuse this order instead of creating another. It is
				// also copied into the shared static Common.TYPE_ORDERID.
				orderid = response.optInt("orderid", -1);
				orderPrice = response.optString("price", "" + allPayPrice);
				Common.TYPE_ORDERID = orderid;
				// For example, with wallet 30 and Alipay 0, enrolment is complete: the success
				// page opens and this one closes. With Alipay 20, the button is relabelled with
				// the server's price and Alipay starts at once.
				if (allPayPrice <= 0) {
					// 钱包付清：报名成功
					Intent intent = new Intent(PayCodeActivity.this, PaySuccessActivity.class);
					intent.putExtra("lessonInfo", lessonInfo);
					startActivity(intent);
					finish();
				} else {
					setPayEnabled(true);
					payTV.setText("支付宝支付 ￥" + orderPrice);
					aliPay();
				}
			} else {
				setPayEnabled(true);
				onFailCode(response.optString("code"), response.optString("description"));
			}
		}
	};

	Response.ErrorListener errorCallback = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.i(TAG, error.toString());
			BUtilities.dissmissDialog();
			setPayEnabled(true);
			// While the countdown runs the code button stays locked. Otherwise the lock taken by
			// the failed request is lifted.
			if (codeTimer == null) {
				getCodeTV.setEnabled(true);
			}
			BToast.toast(R.string.error_network);
		}
	};

	/**
	 * error_1 是登录过期：重新登录，本页关闭
	 */
	private void onFailCode(String code, String description) {
		BToast.toast(description);
		if ("error_1".equals(code)) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * 其余的钱用支付宝付；支付结果由 ALiPayModel 处理（成功时它打开支付状态页并关闭本页）
	 */
	private void aliPay() {
		// Reads orderid and orderPrice set by toPayCallback, so it only makes sense after a
		// successful toPay.
		new ALiPayModel(this, orderid, orderPrice, lessonInfo.title).pay();
	}

	private void startCodeTimer() {
		// A running countdown is cancelled first so two timers never write the button text.
		if (codeTimer != null) {
			codeTimer.cancel();
		}
		getCodeTV.setEnabled(false);
		codeTimer = new CountDownTimer(CODE_INTERVAL, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getCodeTV.setText((millisUntilFinished / 1000) + "秒后重发");
			}

			@Override
			public void onFinish() {
				// Cleared before re-enabling, so errorCallback sees no countdown afterwards.
				codeTimer = null;
				getCodeTV.setText("获取验证码");
				getCodeTV.setEnabled(true);
			}
		};
		codeTimer.start();
	}

	private void setPayEnabled(boolean enabled) {
		// Both enabled and clickable are toggled, so the view stops taking taps and also looks
		// disabled.
		payTV.setEnabled(enabled);
		payTV.setClickable(enabled);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks do not touch the views of a destroyed activity.
		if (codeTimer != null) {
			codeTimer.cancel();
			codeTimer = null;
		}
	}
}
