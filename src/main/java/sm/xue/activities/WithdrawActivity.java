/*
 * Lets the user request a cash withdrawal to an Alipay account. onCreate builds the shared
 * progress dialog, binds the input views, shows the dialog and asks the server for the
 * withdrawable amount, which toWithdrawCallback then displays. Tapping the withdraw button runs
 * isChecked and submits amount, account, name and password only when it passes. withdrawCallback
 * then shows a success dialog and closes the activity once a fragment is destroyed. Both requests
 * share errorListener, and every response path dismisses the same pglog dialog.
 */
package sm.xue.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.activities.fragments.WithdrawSuccessFragment;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.request.IUserCenterServlet;
import sm.xue.util.Utils;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

	private TextView withdrawMoneyTV;
	private EditText withdrawMoneyET;
	private EditText alipayAccountET;
	private EditText alipayNameET;
	private EditText passwordET;
	/**
	 * Amount from the first request; it stays 0 until toWithdrawCallback succeeds, and optInt also
	 * gives 0 when the response has no money field.
	 */
	private int withdrawMoney = 0;
	/**
	 * One dialog shared by both requests; it is created before the first request is sent because
	 * every callback dismisses it.
	 */
	private ProgressDialog pglog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);

		pglog = new ProgressDialog(this);

		initView();
		Utils.showProgressDialog(pglog);
		IUserCenterServlet.towithdraw(toWithdrawCallback, errorListener);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdraw_textview:
			// The request is sent only when validation passes; otherwise no progress dialog is
			// shown.
			if (isChecked()) {
				Utils.showProgressDialog(pglog);
				IUserCenterServlet.withdraw(getWithdrawMoney(), getAlipayAccount(), getAlipayName(), getPassword(), withdrawCallback, errorListener);
			}
			break;
		case R.id.topbar_left_textview:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure sets msg. For example, an empty
	 * account with an amount of "abc" reports the account, because the amount's format is checked
	 * after account and name. msg stays empty when all checks pass, and the helper's result for it
	 * decides whether onClick submits.
	 */
	private boolean isChecked() {
		String msg = "";
		if (BUtilities.stringIsNull(getWithdrawMoney())) {
			msg = "请输入提现金额";
		} else 	if (BUtilities.stringIsNull(getAlipayAccount())) {
			msg = "请输入支付宝账号";
		} else	if (BUtilities.stringIsNull(getAlipayName())) {
			msg = "请输入支付宝户名";
		} else	if (!isPositiveInt(getWithdrawMoney())) {
			msg = "您输入的金额有误";
		}  else	if (TextUtils.isEmpty(getPassword())) {
			msg = "您输入密码";
		}
		return Utils.showToastIsNotNull(msg);
	}

	/**
	 * Accepts only whole numbers above zero: "50" gives true and "0" or "-5" give false. "1.5" and
	 * "3000000000", which is beyond int range, throw NumberFormatException and also give false.
	 */
	private boolean isPositiveInt(String s) {
		try {
			return Integer.parseInt(s) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Shows the withdrawMoney field with a yuan sign, e.g. 150 displays as ￥150, so the field must
	 * be set before this is called.
	 */
	private void setupWithdrawMoneyTV(int money) {
		withdrawMoneyTV.setText("￥" + withdrawMoney);
	}

	/**
	 * Trimmed so that surrounding spaces do not fail isPositiveInt; the other getters return the
	 * text as typed.
	 */
	private String getWithdrawMoney() {
		return withdrawMoneyET.getText().toString().trim();
	}

	private String getAlipayAccount() {
		return alipayAccountET.getText().toString();
	}

	private String getAlipayName() {
		return alipayNameET.getText().toString();
	}

	private String getPassword() {
		return passwordET.getText().toString();
	}

	/**
	 * Must run after setContentView, since every lookup reads the inflated layout.
	 */
	private void initView() {
		((TextView) findViewById(R.id.topbar_mid_textview)).setText("提现");
		withdrawMoneyTV = (TextView) findViewById(R.id.withdraw_price_textview);
		withdrawMoneyET = (EditText) findViewById(R.id.input_money_edittext);
		alipayAccountET = (EditText) findViewById(R.id.alipay_account_edittext);
		alipayNameET = (EditText) findViewById(R.id.alipay_name_edittext);
		passwordET = (EditText) findViewById(R.id.password_edittext);
	}

	Response.Listener<JSONObject> toWithdrawCallback = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject result) {
			// Comparing from the literal keeps a missing code from throwing; any other code shows
			// the server's description instead of an amount.
			if ("success".equals(result.opt("code"))) {
				withdrawMoney = result.optInt("money");
				setupWithdrawMoneyTV(withdrawMoney);
			} else {
				Utils.showToast(result.optString("description"));
			}
			Utils.dissmissProgressDialog(pglog);
		}
	};
	
	Response.Listener<JSONObject> withdrawCallback = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject result) {
			if ("success".equals(result.opt("code"))) {
				// The fields are read before the activity closes so that the fragment gets what
				// was submitted.
				Bundle b = new Bundle();
				b.putString("withdrawMoney", getWithdrawMoney());
				b.putString("alipayAccount", getAlipayAccount());
				WithdrawSuccessFragment withdrawSuccessFragment = new WithdrawSuccessFragment();
				withdrawSuccessFragment.setArguments(b);
				withdrawSuccessFragment.show(getSupportFragmentManager());
				// Closes with the dialog (not at once, which would take the dialog with it).
				getSupportFragmentManager().registerFragmentLifecycleCallbacks(
						new FragmentManager.FragmentLifecycleCallbacks() {
							// This fires for every fragment this manager destroys, not only the
							// success dialog; false limits it to fragments added directly to this
							// manager.
							@Override
							public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
								finish();
							}
						}, false);
			}
			// Runs on both branches, so the server's description is shown whether or not the
			// withdrawal succeeded.
			Utils.showToast(result.optString("description"));
			Utils.dissmissProgressDialog(pglog);
		}
	};

	/**
	 * Shared by both requests: on a network failure it shows a generic error and hides the dialog
	 * so the screen can be used again.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.showToaseNetError();
			Utils.dissmissProgressDialog(pglog);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page-end here pairs with the page-start in onResume, and both are keyed by the same
		// simple class name.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	/**
	 * Starts the screen with no extras; everything it shows comes from its own request.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, WithdrawActivity.class);
		context.startActivity(intent);
	}
}
