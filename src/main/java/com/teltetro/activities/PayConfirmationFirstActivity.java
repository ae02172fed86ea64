/*
 * Shows the first payment-confirmation step for one schedule: it loads the schedule's price and
 * wallet balance from the order servlet and splits the price between the wallet and another
 * payment method. onCreate reads syllabusid, binds the views and the pay-way spinner, then posts a
 * scheduleForPay request. The success callback stores the parsed ScheduleForPay in result, and
 * refreshView fills every view from it. After that, the wallet checkbox recomputes allPayPrice and
 * balancePrice, and the spinner sets type. The confirmed enrol dialog then hands all of them to
 * PayCodeActivity.
 */
package com.teltetro.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.adapters.PayAdapter;
import com.teltetro.bean.ScheduleForPay;
import com.teltetro.controls.dialogs.AlertDialogFragment;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.SimpleFragmentDialogCallback;
import com.teltetro.model.ScheduleForPayModel;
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

public class PayConfirmationFirstActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

	private String TAG = "Pay_confirmation1_activity";

	public final static int TYPE_WALLET = 11;
	/**
	 * Starts at 0, which matches no payment code, so confirming enrolment does nothing until the
	 * spinner or the wallet checkbox sets it.
	 */
	private int type = 0;
	private TextView titleTV, lessonNumTV, priceTV, lessonInfoTV, payAllTV, balanceTV;
	private ImageView arrowIV;
	private Spinner spinner;
	private CheckBox walletCB;
	public static int TYPE_ALIPAY = 22;
	public static int TYPE_WEIXIN = 33;
	private PayAdapter mAdapter;
	SpannableString mSpannableString;

	/**
	 * Null until the success callback assigns it; the checkbox handler and the confirmed enrolment
	 * both read it.
	 */
	ScheduleForPay result;

	private int syllabusid;
	private int allPayPrice = 0;// 支付总额
	private int balancePrice = 0;// 钱包余额支付

	final DateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日HH:mm", Locale.getDefault());
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_confirmation_first);

		// Read before getScheduleForPay puts it in the request JSON; a missing extra is sent as
		// -1.
		syllabusid = getIntent().getIntExtra("syllabusid", -1);
		initView();
		getScheduleForPay();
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

	private void initView() {
		findViewById();
		mAdapter = new PayAdapter(this);
		spinner.setAdapter(mAdapter);
		spinner.setOnItemSelectedListener(this);

	}

	private void refreshView(ScheduleForPay info) {
		titleTV.setText(info.title);
		lessonNumTV.setText(Integer.toString(info.lesson));
		setupPriceTV(info.price);
		setupLessonInfoTV(info.teachername, info.coursetime, info.place);
		setupPayAllTV(info.price, info.balances);
		// Checking the box can fire onCheckedChanged, which reads result. The callback assigns
		// result before calling here, and that handler computes the same wallet-on amounts as the
		// calls around it.
		setupWalletCB(info.price, info.balances);
		setupBalanceTV(info.price, info.balances);
		setupSpinner(info.price, info.balances);

	}

	/**
	 * For price 80 the text is '80元/人次', and the span range 0 to 2 covers just the digits.
	 */
	private void setupPriceTV(int price) {
		String first = Integer.toString(price);
		String second = "元/人次";
		SpannableString sp = BUtilities.getSpanString(first + second, 0, first.length(), 2f, false, Color.RED, 0);
		priceTV.setText(sp);
	}

	private void setupLessonInfoTV(String name, long time, String place) {
		// Appends after any text the layout already gives the view; the place line is added only
		// when BUtilities.stringIsNotNull accepts it.
		lessonInfoTV.append(name);
		lessonInfoTV.append("\n");
		lessonInfoTV.append(dateFormat.format(new Date(time)));
		if(BUtilities.stringIsNotNull(place))
		{
			lessonInfoTV.append("\n");
			lessonInfoTV.append(place);
		}
	}

	private void setupPayAllTV(int price, int balances) {
		// Part not covered by the wallet, floored at 0: price 100 with balance 30 gives 70, and
		// with balance 120 gives 0.
		allPayPrice = price - balances <= 0 ? 0 : price - balances;
		String second = Integer.toString(allPayPrice);
		SpannableString sp = BUtilities.getSpanString(second, 0, second.length(), 3f, false, Color.RED, 0);
		payAllTV.setText(TextUtils.concat("支付总额 ", sp, " 元"));
	}

	private void setupWalletCB(int price, int balances) {
		walletCB.setChecked(true);
	}

	private void setupBalanceTV(int price, int balance) {
		// Wallet share is the smaller of price and balance: price 100 with balance 30 gives 30,
		// and with balance 120 gives 100. So with the balance in use, this and allPayPrice always
		// sum to price.
		balancePrice = price > balance ? balance : price;
		String balanceStr = "￥" + balancePrice;
		SpannableString sp = BUtilities.getSpanString(balanceStr, 0, balanceStr.length(), 0f, false, Color.RED, 0);
		balanceTV.setText(TextUtils.concat("使用钱包余额:", sp));
	}

	private void setupSpinner(int price, int balance) {
		// A balance that covers the whole price needs no other method, so the picker and its arrow
		// are hidden; INVISIBLE keeps their space.
		if (price <= balance) {
			spinner.setVisibility(View.INVISIBLE);
			arrowIV.setVisibility(View.INVISIBLE);
		} else {
			spinner.setVisibility(View.VISIBLE);
			arrowIV.setVisibility(View.VISIBLE);
		}
	}

	private void findViewById() {
		spinner = (Spinner) findViewById(R.id.pay_way_spinner);
		titleTV = (TextView) findViewById(R.id.pay_title_textview);
		lessonNumTV = (TextView) findViewById(R.id.pay_lesson_num_textview);
		priceTV = (TextView) findViewById(R.id.pay_price_textview);
		lessonInfoTV = (TextView) findViewById(R.id.lesson_del_textview);
		payAllTV = (TextView) findViewById(R.id.pay_all_price_textview);
		balanceTV = (TextView) findViewById(R.id.pay_wallet_price_textview);
		arrowIV = (ImageView) findViewById(R.id.arrow_imageview);
		walletCB = (CheckBox) findViewById(R.id.pay_wallet_check_box);
		walletCB.setOnCheckedChangeListener(this);

		findViewById(R.id.pay_enroll_button).setOnClickListener(this);
	}

	Response.Listener<JSONObject> getScheduleForPayCallback = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// Only a code of "success" is parsed; otherwise the server's description is shown, and
			// the progress dialog is closed in both cases.
			if ("success".equals(response.optString("code"))) {

				ScheduleForPayModel model = new ScheduleForPayModel(response);
				result = model.getResult();
				refreshView(result);
			} else {
				BToast.toast(response.optString("description"));
			}
			BUtilities.dissmissDialog();
		}
	};
	Response.ErrorListener getScheduleForPayErrorCallback = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.i(TAG, error.toString());
			BToast.toast(error.toString());
			BUtilities.dissmissDialog();
		}
	};

	private void getScheduleForPay() {

		try {
			TelteTroJSONRequest getScheduleForPayRequest = new TelteTroJSONRequest(com.android.volley.Request.Method.POST,
					"http://www.lessons.example/IOrderServlet", getScheduleForPayCallback, getScheduleForPayErrorCallback);
			// The dialog shown here is closed by either callback; servicestr carries a JSON object
			// such as {"syllabusid":5} alongside method=scheduleForPay.
			BUtilities.showProgressDialog(this, "");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "scheduleForPay");
			JSONObject json = new JSONObject();
			json.put("syllabusid", syllabusid);
			params.put("servicestr", json.toString());
			getScheduleForPayRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(getScheduleForPayRequest);
		} catch (JSONException e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_enroll_button:
			AlertDialogFragment fragment = AlertDialogFragment.getInstance(null, "课堂报名后不支持主动退课,未达开课人数，将自动关闭课程并退款,请确认是否报名",
					android.R.string.ok, android.R.string.cancel);
			fragment.setCallback(new SimpleFragmentDialogCallback() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// Wallet and Alipay both go on to PayCodeActivity, and WeChat only shows a
						// not-supported toast. Any other code, including the initial 0, does
						// nothing.
						if (type == TYPE_WALLET || type == TYPE_ALIPAY) {
							Log.e("", "first 使用钱包支付" + balancePrice);
							Log.e("", "first 使用支付宝支付" + allPayPrice);
							Intent intent = new Intent(PayConfirmationFirstActivity.this, PayCodeActivity.class);
							// PayCodeActivity receives the payment code, both amounts and result
							// with its useWallet flag; finish then drops this screen.
							intent.putExtra("payType", type);
							intent.putExtra("balancePrice", balancePrice);
							intent.putExtra("allPayPrice", allPayPrice);
							intent.putExtra("lessonInfo", result);
							startActivity(intent);
							finish();
						} else if (type == TYPE_ALIPAY) {
						} else if (type == TYPE_WEIXIN) {
							BToast.toast("暂不支持微信支付");
						}
					}
				}
			});
			fragment.show(getSupportFragmentManager());
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The adapter item is a string resource id; ids other than the two pay-way strings leave
		// type unchanged.
		int payWay = (Integer) mAdapter.getItem(position);
		switch (payWay) {
		case R.string.weixin_pay:
			type = TYPE_WEIXIN;
			break;
		case R.string.zhifubao:
			type = TYPE_ALIPAY;
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads result, so it relies on the schedule having loaded; it redoes both amounts and the
		// picker visibility for the new state.
		if (isChecked) {
			// 使用钱包
			if (result.price <= result.balances) {
				spinner.setVisibility(View.INVISIBLE);
				arrowIV.setVisibility(View.INVISIBLE);
			} else {
				// The balance covers only part of the price, so the remainder goes to Alipay and
				// the picker is shown; when it covers all, type is left as it was.
				type = TYPE_ALIPAY;
				spinner.setVisibility(View.VISIBLE);
				arrowIV.setVisibility(View.VISIBLE);
			}
			result.useWallet = 1;
			setupPayAllTV(result.price, result.balances);
			setupBalanceTV(result.price, result.balances);
		} else {
			// 不使用钱包
			type = TYPE_ALIPAY;
			spinner.setSelected(true);
			// With the wallet off, type becomes Alipay, and the picker resets to its first entry
			// and is shown.
			spinner.setSelection(0);
			spinner.setVisibility(View.VISIBLE);
			arrowIV.setVisibility(View.VISIBLE);
			result.useWallet = 0;
			// A balance of 0 puts the whole price on the other method: price 100 gives a total of
			// 100 and a wallet share of 0.
			setupPayAllTV(result.price, 0);
			setupBalanceTV(result.price, 0);
		}
	}
}
