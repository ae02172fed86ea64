/*
 * Polls the server for the payment status of the order in Common.TYPE_ORDERID every five seconds,
 * for at most four requests, while a progress dialog counts down the seconds once per second. A
 * "success" code fills the success layout from the order detail list in the status result; any
 * other code shows the processing text instead. If the user is not logged in and the result's
 * issetpw is 1, a SetupPasswordDialog is shown, and message 1 on its handler starts a user-center
 * request that saves local user info and logs in to chat. Both timers stop when polling ends or in
 * onDestroy, which also resets the shared Common order fields.
 */
package sm.xue.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.teltetro.MyApplication;
import com.teltetro.common.Common;
import com.teltetro.controls.dialogs.SetupPasswordDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.callback.EMLoginCallBack;
import sm.xue.model.GetStatusModel;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.ToUserCenterModel;
import sm.xue.request.IOrderV2Servlet;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.GetStatusResult;
import sm.xue.result.ToUserCenterResult;
import sm.xue.util.L;
import sm.xue.util.Utils;

/**
 * PayStateActivity(获取支付状态)
 */
public class PayStateActivity extends BaseActivity implements View.OnClickListener {
	/** 最大时间 */
	private int maxTime = 15 * 1000;
	/**
	 * Starts one step below zero because the first tick runs at delay 0 and adds stepTime first,
	 * so requests go out at nowTime 0, 5000, 10000 and 15000, and the tick reaching 20000 stops
	 * the timers.
	 */
	private int nowTime = 0 - 5 * 1000;
	/** 获取间隔 */
	private int stepTime = 5 * 1000;
	/**
	 * Seconds shown in the dialog text; the first tick shows 15 and each later tick shows one
	 * less.
	 */
	private int dialogTime = 15;
	/** 计时器 */
	Timer timer;
	Timer timerDialog;
	ProgressDialog pglog;
	GetStatusResult result;
	/** 是否已经成功获取到订单状态 */
	boolean isSuccess = false;

	private LinearLayout orderNummberLayout;
	ScrollView paySuccessLayout;

	RelativeLayout payHandleLayout;
	SetupPasswordDialog setupPassworddialog;
	private String password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_state);
		pglog = new ProgressDialog(PayStateActivity.this);
		initView();

		Utils.showNoDismissProgressDialog(pglog, "查询中...(" + dialogTime + "s)");

		timer = new Timer();
		timerDialog = new Timer();
		// Runs on the Timer's background thread, not the UI thread.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				nowTime += stepTime;
				L.e("nowTime = " + nowTime + " | maxTime = " + maxTime + " | isSuccess = " + isSuccess);
				// isSuccess is set by the status listener, so polling stops at the next tick after
				// the first success response.
				if (nowTime <= maxTime && !isSuccess) {
					getOrderState();
				} else {
					Utils.dissmissProgressDialog(pglog);
					timer.cancel();
					timerDialog.cancel();
				}
			}
		};
		TimerTask timerDialogTask = new TimerTask() {
			@Override
			public void run() {
				// The Handler was created with the activity on the main thread, so the dialog text
				// is changed there rather than on the timer thread.
				pglogHandler.sendEmptyMessage(0);
			}
		};

		timer.scheduleAtFixedRate(timerTask, 0, stepTime);
		timerDialog.scheduleAtFixedRate(timerDialogTask, 0, 1000);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.save_textview:
			// A remark is sent only when the field is not empty.
			if (!TextUtils.isEmpty(getRemarkInfo())) {
				Utils.showProgressDialog(pglog, "");
				IOrderV2Servlet.saveOrderRemark(Common.TYPE_ORDERID, getRemarkInfo(), remarkListener, errorListener);
			}
			break;
		case R.id.back_index_textview:
		case R.id.handle_back_index_textview:
			MyApplication.exitPayActivity();
			finish();
			break;
		case R.id.check_order_textview:
			// 订单页面
			MyOrderActivity.startActivity(PayStateActivity.this);
			finish();
			break;
		default:
			break;
		}
	}

	private void initView() {
		findViewById();
	}

	private void onRefreshSuccess() {
		paySuccessLayout.setVisibility(View.VISIBLE);
		payHandleLayout.setVisibility(View.GONE);

		((TextView) findViewById(R.id.topbar_mid_textview)).setText("报名成功");
		((TextView) findViewById(R.id.reserve_mobile_textview)).setText(result.reserveMobile);
		setupActDateTV();
		setupNumTV();
		setupOrderNummberLayout();
	}

	private void onRefreshHandle() {
		payHandleLayout.setVisibility(View.VISIBLE);
		// Each "|" in the server text becomes a line break, and the movement method below lets the
		// TextView scroll through long text.
		String info = result.orderProcessing.replace("|", "\n");
		((TextView) findViewById(R.id.handle_info_textview)).setText(info);
		((TextView) findViewById(R.id.handle_info_textview)).setMovementMethod(new ScrollingMovementMethod());
	}

	private void setupActDateTV() {
		// Joins each detail's course time with a newline and none after the last, e.g. entries "A"
		// and "B" give "A\nB"; an empty list gives "".
		String msg = "";
		int size = result.orderOthersDetailList.size();
		for (int i = 0; i < size; i++) {
			msg += result.orderOthersDetailList.get(i).orderCourseTime;
			if (i != size - 1) {
				msg += "\n";
			}
		}
		((TextView) findViewById(R.id.act_date_textview)).setText(msg);
	}

	private void setupNumTV() {
		// Sums orderGoodcount over all details, e.g. counts 2 and 3 show "5份".
		int count = 0;
		for (int i = 0; i < result.orderOthersDetailList.size(); i++) {
			count += result.orderOthersDetailList.get(i).orderGoodcount;
		}
		((TextView) findViewById(R.id.num_textview)).setText(count + "份");
	}

	private void setupOrderNummberLayout() {
		int size = result.orderOthersDetailList.size();
		// Clears old rows first so that a second refresh does not add duplicates.
		orderNummberLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			View view = View.inflate(PayStateActivity.this, R.layout.item_order_nummber, null);
			TextView nummberTV = (TextView) view.findViewById(R.id.order_nummber_textview);
			TextView dateTV = (TextView) view.findViewById(R.id.date_textview);
			TextView stateTV = (TextView) view.findViewById(R.id.state_textview);

			nummberTV.setText(result.orderOthersDetailList.get(i).orderNumber);
			dateTV.setText("(" + result.orderOthersDetailList.get(i).orderCourseTime + " 含" + result.orderOthersDetailList.get(i).orderGoodcount + "份)");

			String stateStr = "";
			// Statuses 0, 1 and 2 map to labels; any other value leaves the label empty.
			if (result.orderOthersDetailList.get(i).orderNumberStatus == 0) {
				stateStr = "未使用";
			} else if (result.orderOthersDetailList.get(i).orderNumberStatus == 1) {
				stateStr = "已使用";
			} else if (result.orderOthersDetailList.get(i).orderNumberStatus == 2) {
				stateStr = "已过期";
			}

			stateTV.setText(stateStr);

			orderNummberLayout.addView(view);
		}
	}

	private void findViewById() {
		((TextView) findViewById(R.id.topbar_left_textview)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.topbar_mid_textview)).setText("订单信息");

		orderNummberLayout = (LinearLayout) findViewById(R.id.order_nummber_layout);
		paySuccessLayout = (ScrollView) findViewById(R.id.pay_success_layout);
		payHandleLayout = (RelativeLayout) findViewById(R.id.pay_handle_layout);
	}

	private void getOrderState() {
		IOrderV2Servlet.sendGetStatus(Common.TYPE_ORDERID, getStatusListener, errorListener);
	}

	private String getRemarkInfo() {
		return ((EditText) findViewById(R.id.remark_edittext)).getText().toString();
	}

	private Handler pglogHandler = new Handler() {
		// Shows the current count, then decrements it for the next tick.
		public void handleMessage(Message msg) {
			pglog.setMessage("查询中...(" + dialogTime + "s)");
			dialogTime--;
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			Utils.dissmissProgressDialog(pglog);
			Utils.showToaseNetError();
		}
	};

	private Response.Listener<JSONObject> getStatusListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("getStatusListener : " + response);
			// A response can arrive after the activity is closing; returning early keeps it from
			// touching views or showing a dialog.
			if (isFinishing()) {
				return;
			}
			String code = response.optString("code");
			GetStatusModel model = new GetStatusModel(response);
			// Result is stored before the code is checked, so both the success and processing
			// paths and the password dialog can read it.
			result = model.getResult();
			if ("success".equals(code)) {
				isSuccess = true;
				// A logged-in user needs no password step, so the dialog closes right away;
				// otherwise the progress dialog is left for the password flow.
				if (LocalUserInfo.getInstance().isLogin()) {
					Utils.dissmissProgressDialog(pglog);
					handler.sendEmptyMessage(0);
				} else {
					if (result.issetpw == 1) {
						// 未设置登录密码
						setupPassworddialog = new SetupPasswordDialog();
						setupPassworddialog.setHandler(handler);
						setupPassworddialog.setMobile(result.userMobile);
						setupPassworddialog.show(getSupportFragmentManager(), "");
					}
				}
				onRefreshSuccess();
			} else {
				// On a non-success code, the password dialog and dismissal happen only for the
				// response to the last request (nowTime 15000); earlier responses keep the
				// countdown dialog showing.
				if (nowTime >= maxTime) {
					if (result.issetpw == 1) {
						// 未设置登录密码
						setupPassworddialog = new SetupPasswordDialog();
						setupPassworddialog.setHandler(handler);
						setupPassworddialog.setMobile(result.userMobile);
						setupPassworddialog.show(getSupportFragmentManager(), "");
					}
					Utils.dissmissProgressDialog(pglog);
				}
				onRefreshHandle();
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (!TextUtils.isEmpty(LocalUserInfo.getInstance().getUserId())) {
				}
				break;
			case 1:
				Utils.showNoDismissProgressDialog(pglog);
				// The password is kept in a field because toUserCenterListener saves it with the
				// returned user info.
				password = setupPassworddialog.getPassword();
				IUserCenterServlet.sendToUserCenter(toUserCenterListener, errorListener);
				setupPassworddialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	private Response.Listener<JSONObject> toUserCenterListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("toUserCenterListener : " + response);
			if (response != null && "success".equals(response.optString("code"))) {
				// Common.isRefresh is set only when the user-center call returns "success".
				Common.isRefresh = true;
				ToUserCenterModel model = new ToUserCenterModel(response);
				ToUserCenterResult toUserCenterresult = model.getResult();
				// Uses the mobile number from the earlier status result, so this path depends on a
				// status response having arrived.
				LocalUserInfo.getInstance().save(PayStateActivity.this, toUserCenterresult, password, result.userMobile);

				// The chat login uses the credentials just saved into LocalUserInfo.
				EMChatManager.getInstance().login(LocalUserInfo.getInstance().getUserHuanxinUsername(), LocalUserInfo.getInstance().getUserHuanxinPassword(), new EMLoginCallBack());
				handler.sendEmptyMessage(0);
			}
			Utils.showToast(response.optString("description"));
			Utils.dissmissProgressDialog(pglog);
		}
	};

	private Response.Listener<JSONObject> remarkListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("remarkListener : " + response);
			// The description toast and dismissal below run whatever the code is.
			if ("success".equals(response.optString("code"))) {

			}
			Utils.dissmissProgressDialog(pglog);
			Utils.showToast(response.optString("description"));
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		timerDialog.cancel();
		// Resets the shared order id to -1 after the timers stop.
		Common.TYPE_ORDERID = -1;
		Common.isPayFriendZone = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the payment flow like the back-to-index buttons, and the event is still
		// passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApplication.exitPayActivity();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes no order id; the status and remark requests read it from Common.TYPE_ORDERID.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, PayStateActivity.class);
		context.startActivity(intent);
	}
}
