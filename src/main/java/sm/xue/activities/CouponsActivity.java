/*
 * Shows the user's coupons in three tabs (usable, used, expired) and, when opened in select mode,
 * lets a caller pick one for a purchase. onCreate reads the launch extras, builds the views and
 * starts one of two network loads: the plain coupon list, or in select mode a list queried with
 * price, current voucher id and course id, after a login round trip if nobody is logged in. Both
 * loads land in vouchListListener, which stores the parsed result, rebuilds the adapter and resets
 * to the usable tab. Tab clicks then only swap lists inside that stored result, and redeeming a
 * code reloads through the same listener.
 */
package sm.xue.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.adapters.CouponsNewAdapter;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.VoucherModel;
import sm.xue.request.IOrderV2Servlet;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.VouchListResult;
import sm.xue.util.L;
import sm.xue.util.Utils;

/**
 * 优惠券
 * 
 * 
 */
public class CouponsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Created only after a successful load; while it is null, onRefreshList ignores tab clicks.
	 */
	CouponsNewAdapter adapter;

	TextView cleanTV;
	EditText codeET;
	TextView useTV;
	TextView usedTV;
	TextView timeOutTV;
	TextView exchangeTV;
	View useLineV;
	View usedLineV;
	View timeOutLineV;
	ListView listview;
	ProgressDialog pglog;
	/**
	 * Latest parsed list response; its useList, usedList and timeOutList feed the three tabs.
	 */
	VouchListResult vouchListResult;
	/**
	 * True when launched to pick a coupon; it hides the redeem-code area and shows the "no coupon"
	 * button.
	 */
	boolean isSelect = false;
	/**
	 * Currently shown tab; starts at TYPE_USE, matching setupView, which always fills the adapter
	 * with useList.
	 */
	private int typeState = 0;
	private final int TYPE_USE = 0;
	private final int TYPE_USED = 1;
	private final int TYPE_TIME_OUT = 2;
	/**
	 * price, voucherId and courseId are read from the intent only in select mode and stay 0
	 * otherwise.
	 */
	double price = 0;
	int voucherId = 0;
	int courseId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons);
		// Keeps the keyboard closed on open even though the screen has a code field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		isSelect = getIntent().getBooleanExtra("isSelect", false);
		if (isSelect) {
			price = getIntent().getDoubleExtra("price", 0);
			voucherId = getIntent().getIntExtra("voucherid", 0);
			courseId = getIntent().getIntExtra("courseid", 0);
		}
		initView();
		pglog = new ProgressDialog(this);
		// The dialog is shown before the branch, so every path must dismiss it: the listeners do,
		// and the login path relies on onActivityResult.
		Utils.showProgressDialog(pglog);
		if (isSelect) {
			if (LocalUserInfo.getInstance().isLogin()) {
				getSelectCouponsInfo();
			} else {
				Utils.showToast("请先登录");
				LoginOrRegistActivity.startActivityForResult(this);
			}
		} else {
			getCouponsInfo();
		}
	}

	private void getCouponsInfo() {
		IUserCenterServlet.vouchList(vouchListListener, errorListener);
	}

	private void getSelectCouponsInfo() {
		// price is sent as text by string concatenation, so 99.5 becomes "99.5".
		IOrderV2Servlet.sendFindVoucher(price + "", voucherId, courseId,
				vouchListListener, errorListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.exchange_textview :
				// Redeems only with a non-empty code; on success the dialog stays up until the
				// reloaded list answers.
				if (check()) {
					Utils.showProgressDialog(pglog);
					IUserCenterServlet.sendVoucheConvert(getCode(),
							voucheConvertListener, errorListener);
				}
				break;
			case R.id.use_textview :
				onRefreshList(TYPE_USE);
				break;
			case R.id.used_textview :
				onRefreshList(TYPE_USED);
				break;
			case R.id.time_out_textview :
				onRefreshList(TYPE_TIME_OUT);
				break;
			case R.id.top_back_iv :
				finish();
				break;
			case R.id.topbar_right_textview :
				// Returns RESULT_OK with a null voucher extra to mean no coupon chosen, unlike the
				// back button, which finishes without setting a result.
				VoucherModel voucher = null;
				Intent intent = new Intent();
				intent.putExtra("voucher", voucher);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default :
				break;
		}
	}

	private void onRefreshList(int type) {
		// Does nothing when the tab is already active or no data has loaded, so repeated taps do
		// not reset the list. Example: on the used tab, tapping expired hides the used underline,
		// shows the expired one, turns only the expired label black and swaps in timeOutList.
		if (typeState != type && adapter != null) {
			useLineV.setVisibility(type == TYPE_USE ? View.VISIBLE
					: View.INVISIBLE);
			usedLineV.setVisibility(type == TYPE_USED ? View.VISIBLE
					: View.INVISIBLE);
			timeOutLineV.setVisibility(type == TYPE_TIME_OUT ? View.VISIBLE
					: View.INVISIBLE);
			useTV.setTextColor(getResources().getColor(
					type == TYPE_USE ? R.color.text_black
							: R.color.text_gray_light));
			usedTV.setTextColor(getResources().getColor(
					type == TYPE_USED ? R.color.text_black
							: R.color.text_gray_light));
			timeOutTV.setTextColor(getResources().getColor(
					type == TYPE_TIME_OUT ? R.color.text_black
							: R.color.text_gray_light));
			if (type == TYPE_USE) {
				adapter.setList(vouchListResult.useList);
			} else if (type == TYPE_USED) {
				adapter.setList(vouchListResult.usedList);
			} else if (type == TYPE_TIME_OUT) {
				adapter.setList(vouchListResult.timeOutList);
			}
			typeState = type;
		}
	}

	private boolean check() {
		boolean flag = true;
		if (TextUtils.isEmpty(getCode())) {
			Utils.showToast(getString(R.string.input_exchange_code));
			flag = false;
		}
		return flag;
	}

	private String getCode() {
		return codeET.getText().toString();
	}

	/*************************************** Listener start **************************************/
	private Response.Listener<JSONObject> voucheConvertListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			L.e("voucheConvertListener : " + response);
			String code = response.optString("code");
			String description = response.optString("description");
			// On success the dialog is kept and the list is requested again; vouchListListener
			// dismisses it. Any other code shows the server's description.
			if ("success".equals(code)) {
				IUserCenterServlet.vouchList(vouchListListener, errorListener);
			} else {
				Utils.dissmissProgressDialog(pglog);
				Utils.showToast(description);
			}
		}
	};

	private Response.Listener<JSONObject> vouchListListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			vouchListResult = new VouchListResult(response);
			// setupView already shows useList, so onRefreshList(TYPE_USE) only restyles the tabs
			// and resets typeState when another tab was active.
			if (vouchListResult.success) {
				setupView();
				onRefreshList(TYPE_USE);
				Utils.showToast(vouchListResult.description);
			}
			// Dismissed whether or not the list parsed as success; a failed list shows no message.
			Utils.dissmissProgressDialog(pglog);
		}
	};
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Shared by all three requests, so any network failure ends the spinner with the same
			// generic toast.
			Utils.dissmissProgressDialog(pglog);
			Utils.showToaseNetError();
		}
	};

	/*************************************** setupView start **************************************/
	/**
	 * 刷新数据
	 */
	private void setupView() {
		// A new adapter on each successful load, so the list always restarts on usable coupons.
		adapter = new CouponsNewAdapter(this, vouchListResult.useList);
		listview.setAdapter(adapter);
	}

	private void initView() {
		TextView titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("优惠券");
		codeET = (EditText) findViewById(R.id.code_edittext);
		useTV = (TextView) findViewById(R.id.use_textview);
		usedTV = (TextView) findViewById(R.id.used_textview);
		timeOutTV = (TextView) findViewById(R.id.time_out_textview);
		useLineV = findViewById(R.id.use_line_view);
		usedLineV = findViewById(R.id.used_line_view);
		timeOutLineV = findViewById(R.id.time_out_line_view);
		cleanTV = (TextView) findViewById(R.id.topbar_right_textview);
		cleanTV.setText("不使用优惠券");
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		useTV.setOnClickListener(this);
		usedTV.setOnClickListener(this);
		timeOutTV.setOnClickListener(this);
		cleanTV.setOnClickListener(this);
		((TextView) findViewById(R.id.exchange_textview)).setOnClickListener(this);
		setupVisible();
	}

	private void setupVisible() {
		// Select mode hides the code and info areas, keeps the divider's space with INVISIBLE and
		// shows the "no coupon" button.
		findViewById(R.id.code_layout).setVisibility(isSelect ? View.GONE : View.VISIBLE);
		findViewById(R.id.info_layout).setVisibility(isSelect ? View.GONE : View.VISIBLE);
		findViewById(R.id.line).setVisibility(isSelect ? View.INVISIBLE : View.VISIBLE);
		cleanTV.setVisibility(isSelect ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the login screen's answer: result code 2 retries the load skipped in
		// onCreate; any other result drops the dialog and closes this screen.
		if (requestCode == 1) {
			if (resultCode == 2) {
				if (isSelect) {
					getSelectCouponsInfo();
				} else {
					getCouponsInfo();
				}
			} else {
				Utils.dissmissProgressDialog(pglog);
				finish();
			}
		}
	}

	public static void startActivity(Context content, boolean isSelect) {
		Intent intent = new Intent(content, CouponsActivity.class);
		intent.putExtra("isSelect", isSelect);
		content.startActivity(intent);
	}

	/**
	 * Opens select mode with request code 12; the caller gets RESULT_OK with the chosen
	 * VoucherModel under "voucher".
	 */
	public static void startActivityForResult(Context context, boolean isSelect,
			double allPrice, int courseid, int voucherid) {
		Intent intent = new Intent(context, CouponsActivity.class);
		intent.putExtra("isSelect", isSelect);
		intent.putExtra("price", allPrice);
		intent.putExtra("courseid", courseid);
		intent.putExtra("voucherid", voucherid);
		((Activity)context).startActivityForResult(intent, 12);
	}

	/*************************************** onItemClick start **************************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside select mode, tapping a coupon does nothing.
		if (isSelect) {
			VoucherModel voucher = (VoucherModel) adapter.getItem(position);
			Intent intent = new Intent();
			intent.putExtra("voucher", voucher);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onResume(){
	    super.onResume();
	    // Analytics session tracking, paired with the onPause call below.
	    MobclickAgent.onResume(this);
	}


	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
