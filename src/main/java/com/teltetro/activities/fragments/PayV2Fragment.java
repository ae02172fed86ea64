/*
 * Drives the booking-and-payment screen for one course price: it loads order details, lets the
 * user pick session counts, a booking mobile, a coupon and Alipay or WeChat, then places the
 * order. Data goes from the toPayDetail response into result and list, then into ReserveAdapter,
 * and comes back through reserveCallback, which recomputes allPrice, couponsPrice, needPrice and
 * actCount. Paying runs check, an optional code dialog, toPay, toPayV2Listener,
 * toUserCenterListener for guests, and finally goToPay. Common.TYPE_ORDERID and the "pay_type"
 * preference are shared with other screens, and the pay button is disabled from toPay until a
 * failure or onResume.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.teltetro.MyApplication;
import com.teltetro.activities.PaySuccessV2Activity;
import com.teltetro.common.Common;
import com.teltetro.controls.dialogs.PayCodeV2Dialog;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.CouponsActivity;
import sm.xue.adapters.ReserveAdapter;
import sm.xue.callback.EMLoginCallBack;
import sm.xue.callback.PayCodeCallback;
import sm.xue.callback.ReserveCallback;
import sm.xue.model.ALiPayModel;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.SyllabusModel;
import sm.xue.model.ToPayDetailModel;
import sm.xue.model.ToPayModel;
import sm.xue.model.ToUserCenterModel;
import sm.xue.model.VoucherModel;
import sm.xue.model.WXPayModel;
import sm.xue.request.IOrderV2Servlet;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.ToPayDetailResult;
import sm.xue.result.ToPayResult;
import sm.xue.result.ToUserCenterResult;
import sm.xue.util.L;
import sm.xue.util.SPUtil;
import sm.xue.util.Utils;
import sm.xue.view.ListViewForScrollView;

/**
 * 报名支付（PayV2Activity 的内容）：参数 "courseid"、"priceid"。选上课时间与份数、预约手机、优惠券、
 * 支付方式，然后下单（IOrderV2Servlet toPayDetail / toPayOrderHavCode），与当前版本的 PayActivity 同一流程。
 * 优惠券页用宿主 activity 以请求码 12 打开，结果由宿主转回 onActivityResult。
 * 免费订单直接打开 PaySuccessV2Activity 查询结果；支付宝、微信交给各自的支付模块。
 */
public class PayV2Fragment extends Fragment implements View.OnClickListener {
	/**
	 * -1 when the fragment has no arguments or no "courseid"; passed as is to every order request.
	 */
	private int courseid;
	private int priceid;
	/**
	 * -1 means no method is chosen; 0 is never stored here and is only computed locally for a free
	 * order.
	 */
	private int payType = -1;// 支付方式 1：支付宝支付 2：微信支付
	double allPrice = 0;// 总价
	double couponsPrice = 0;// 抵扣卷钱数
	double needPrice = 0;// 需支付金额=总价-抵扣卷钱数
	int actCount = 0;// 活动上课次数

	/** 宿主的 handler，用来把量列表高度的工作排到布局之后 */
	private Handler handler;

	/**
	 * Never cleared, so a details response that arrives late still finds a view to refresh.
	 */
	private View view;
	private TextView payTV;
	private ListViewForScrollView reserveLV;// 选择课表
	private EditText reserveMobileET;// 预约的手机号
	private TextView reserveDetailTV;// 可多选
	private TextView reserveCouponsDetailTV;// 优惠卷
	private ReserveAdapter reserveAdapter;
	/**
	 * The created order, set in toPayV2Listener and read by goToPay for the order id, prepay id
	 * and price.
	 */
	private ToPayResult toPayResult;
	/**
	 * Null until details load; onClick ignores taps and onCreateView refetches while it is null.
	 */
	private ToPayDetailResult result;
	/**
	 * The same list object as result.courseSyllabusList, so count changes are seen by both.
	 */
	private List<SyllabusModel> list;
	private ProgressDialog pglog;

	/**
	 * Always two decimals, e.g. 150 is shown as "150.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Must be set before the details arrive for the list measuring to use it; otherwise the list
	 * view's own post is used.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null arguments are tolerated: both ids fall back to -1.
		Bundle args = getArguments();
		courseid = args == null ? -1 : args.getInt("courseid", -1);
		priceid = args == null ? -1 : args.getInt("priceid", -1);
		// The saved method defaults to 2 (WeChat), as in PayActivity.
		payType = SPUtil.getInt("pay_type", 2);
		// A stale order id from an earlier visit is never reused.
		Common.TYPE_ORDERID = -1;
		// Created once per fragment instance and reused for every request; it is dismissed in
		// onDestroy.
		pglog = new ProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_pay_v2, container, false);
		initView();
		// When the view is recreated but details are already held, the screen is redrawn from
		// memory instead of being requested again.
		if (result == null) {
			Utils.showProgressDialog(pglog);
			IOrderV2Servlet.sendToPayDetail(courseid, priceid, toPayDetailListener, errorListener);
		} else {
			onRefresh();
		}
		return view;
	}

	private void initView() {
		reserveLV = (ListViewForScrollView) view.findViewById(R.id.reserve_listview);
		reserveMobileET = (EditText) view.findViewById(R.id.reserve_mobile_edittext);
		reserveDetailTV = (TextView) view.findViewById(R.id.reserve_detail_textview);
		reserveCouponsDetailTV = (TextView) view.findViewById(R.id.reserve_coupons_detail_textview);
		payTV = (TextView) view.findViewById(R.id.pay_textview);

		reserveDetailTV.setOnClickListener(this);
		reserveCouponsDetailTV.setOnClickListener(this);
		payTV.setOnClickListener(this);
		view.findViewById(R.id.reserve_alipay_textview).setOnClickListener(this);
		view.findViewById(R.id.reserve_wx_textview).setOnClickListener(this);
		// Called before details load so the saved method's icon shows at once.
		setupPayTV();
	}

	@Override
	public void onClick(View v) {
		// Nothing to act on until the details have loaded.
		if (result == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.reserve_coupons_detail_textview:// 优惠卷
			// The coupon screen takes the current total, so at least one session must be chosen.
			if (actCount != 0) {
				// Started from the host activity, which forwards request 12 back here.
				CouponsActivity.startActivityForResult(getActivity(), true, allPrice, courseid, result.voucherid);
			} else {
				Utils.showToast("请选择课程");
			}
			break;
		case R.id.reserve_detail_textview:// 时间选择
			// The arrow is chosen from the visibility before the toggle: a visible list gets the
			// right arrow and is then hidden.
			reserveDetailTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					reserveLV.getVisibility() == View.VISIBLE ? R.drawable.img_arrow_right_gray : R.drawable.img_arrow_down_gray, 0);
			reserveLV.setVisibility(reserveLV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.reserve_alipay_textview: // 支付宝支付
			// Tapping the selected method again clears it.
			payType = payType == 1 ? -1 : 1;
			setupPayTV();
			break;
		case R.id.reserve_wx_textview: // 微信支付
			payType = payType == 2 ? -1 : 2;
			setupPayTV();
			break;
		case R.id.pay_textview: // 立即支付
			if (check()) {
				// A code is asked for only when the booking mobile differs from the account mobile.
				if (!getReserveMobile().equals(result.userMobile)) {
					PayCodeV2Dialog payCodeDialog = new PayCodeV2Dialog();
					payCodeDialog.setReserveMobile(getReserveMobile());
					payCodeDialog.setPayCodeCallback(new PayCodeCallback() {
						@Override
						public void payCodeSuccess(String code) {
							toPay(code);
						}
					});
					// The dialog hands its code back through payCodeSuccess, which continues into
					// toPay.
					payCodeDialog.show(getFragmentManager(), "");
				} else {
					toPay("");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查；有错时提示出来。A zero amount needs no payment method.
	 */
	private boolean check() {
		// Only the first failing rule sets msg, in the order sessions, empty mobile, mobile
		// format, payment method.
		String msg = "";
		// For example, when a coupon covers the whole total, needPrice is 0, so an unset payType
		// (-1) still passes.
		int tPayType = needPrice == 0 ? 0 : payType;
		if (actCount == 0) {
			msg = getString(R.string.null_act);
		} else if (TextUtils.isEmpty(getReserveMobile())) {
			msg = getString(R.string.input_reserve_mobile);
		} else if (!Utils.isMobile(getReserveMobile())) {
			msg = getString(R.string.wrong_reserve_mobile);
		} else if (tPayType == -1) {
			msg = getString(R.string.null_pay_type);
		}
		return Utils.showToastIsNotNull(msg);
	}

	/**
	 * 下单
	 */
	private void toPay(String authCode) {
		Utils.showNoDismissProgressDialog(pglog);
		// Disabled against double submission; re-enabled on failure and in onResume.
		setPayEnabled(false);
		// TextUtils.isEmpty treats null as empty, so a null code is sent as "".
		String payCode = TextUtils.isEmpty(authCode) ? "" : authCode;
		int tPayType = needPrice == 0 ? 0 : payType;
		// The adapter's list carries the chosen counts; the response goes to toPayV2Listener, and
		// a network failure goes to errorListener.
		IOrderV2Servlet.sendToPayV2(getActivity(), getReserveMobile(), payCode, courseid, priceid,
				reserveAdapter.getList(), result.voucherid, tPayType, toPayV2Listener, errorListener);
	}

	/**
	 * 订单已生成：付钱，或免费时直接看结果
	 */
	private void goToPay() {
		// The response can arrive after the fragment is detached; in that case nothing is paid or
		// started.
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		int tPayType = needPrice == 0 ? 0 : payType;
		// Set again in case another screen changed it after toPayV2Listener ran; the result
		// screens read it.
		Common.TYPE_ORDERID = toPayResult.orderid;
		// A free order is remembered as 2 so the saved preference is always a real payment method.
		SPUtil.putInt("pay_type", tPayType == 0 ? 2 : tPayType);
		if (tPayType == 2) {
			// WeChat needs only the prepay id, while Alipay builds its request from the order id,
			// the server price and the course title.
			new WXPayModel(activity, toPayResult.prepayId).pay();
		} else if (tPayType == 1) {
			new ALiPayModel(activity, toPayResult.orderid, toPayResult.price, result.courseModel.courseTitle).pay();
		} else {
			// No payment step: the result screen queries the order (Common.TYPE_ORDERID).
			Intent intent = new Intent(activity, PaySuccessV2Activity.class);
			intent.putExtra("title", result.courseModel.courseTitle);
			startActivity(intent);
			// Called before finishing the host, so the result screen is what remains.
			MyApplication.exitPayActivity();
			activity.finish();
		}
	}

	/************************************************* 数据监听方法 *************************************************/

	private Response.Listener<JSONObject> toPayDetailListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("PayV2Fragment toPayDetail : " + response);
			Utils.dissmissProgressDialog(pglog);
			// Only an exact "success" loads details; anything else shows the server's description.
			if ("success".equals(response.optString("code"))) {
				result = new ToPayDetailModel(response).getResult();
				// A single session with nothing reserved gets one reservation preselected.
				if (result.courseSyllabusList.size() == 1 && result.courseSyllabusList.get(0).syllabusReserveCount == 0) {
					result.courseSyllabusList.get(0).syllabusReserveCount = 1;
				}
				list = result.courseSyllabusList;
				// Without a view the result is only kept, and onCreateView draws it later through
				// onRefresh.
				if (view != null) {
					onRefresh();
				}
			} else {
				Utils.showToast(response.optString("description"));
			}
		}
	};

	private Response.Listener<JSONObject> toPayV2Listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("PayV2Fragment toPayV2 : " + response);
			// The progress dialog stays up here if a user-center request follows, and is dismissed
			// in toUserCenterListener.
			if ("success".equalsIgnoreCase(response.optString("code"))) {
				toPayResult = new ToPayModel(response).getResult();
				Common.TYPE_ORDERID = toPayResult.orderid;
				// A guest is logged in by the order: load the user, save it with the booking mobile
				// and log in to chat before paying.
				if (!LocalUserInfo.getInstance().isLogin()) {
					// The user record comes back in toUserCenterListener, which then calls
					// goToPay.
					IUserCenterServlet.sendToUserCenter(toUserCenterListener, errorListener);
				} else {
					Utils.dissmissProgressDialog(pglog);
					goToPay();
				}
			} else {
				// Lets the user retry after a server-side refusal.
				setPayEnabled(true);
				Utils.dissmissProgressDialog(pglog);
				Utils.showToast(response.optString("description"));
			}
		}
	};

	private Response.Listener<JSONObject> toUserCenterListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("PayV2Fragment toUserCenter : " + response);
			Utils.dissmissProgressDialog(pglog);
			// A null response is handled like a failure, with an empty toast.
			if (response != null && "success".equals(response.optString("code"))) {
				ToUserCenterResult toUserCenterResult = new ToUserCenterModel(response).getResult();
				// Stores the fetched user with the booking mobile, so the guest becomes the
				// logged-in user.
				LocalUserInfo.getInstance().save(MyApplication.getContext(), toUserCenterResult, "", getReserveMobile());
				// Chat login runs asynchronously with EMLoginCallBack; goToPay does not wait for
				// it to finish.
				EMChatManager.getInstance().login(LocalUserInfo.getInstance().getUserHuanxinUsername(),
						LocalUserInfo.getInstance().getUserHuanxinPassword(), new EMLoginCallBack());
				goToPay();
			} else {
				setPayEnabled(true);
				Utils.showToast(response == null ? "" : response.optString("description"));
			}
		}
	};

	/**
	 * Shared by all three requests, so a failed detail load also re-enables the pay button and
	 * dismisses the dialog.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			setPayEnabled(true);
			Utils.dissmissProgressDialog(pglog);
			Utils.showToaseNetError();
		}
	};

	/************************************************* END *************************************************/

	/**
	 * 预约列表的接口: price first, then the coupon, then the amount due.
	 */
	private ReserveCallback reserveCallback = new ReserveCallback() {
		@Override
		public void setReserveInfo() {
			// The coupon text compares against allPrice, and the amount due uses both allPrice and
			// couponsPrice, so this order is needed; setupReserveDetailTV also refreshes actCount,
			// which check and the coupon click read.
			setupReservePriceTV();
			setupReserveDetailTV();
			setupReserveCouponsDetailTV();
			setupReserveNeedPayDetailTV();
		}
	};

	/**
	 * 刷新界面
	 */
	private void onRefresh() {
		// Requires result and view; the adapter is rebuilt here, and the totals follow in the same
		// dependency order as reserveCallback.
		setupCourseInfo();
		setupReserveLV();
		setupReserveMobileET();
		setupReservePriceTV();
		setupReserveDetailTV();
		setupPayTV();
		setupReserveCouponsDetailTV();
		setupReserveNeedPayDetailTV();
	}

	private void setupCourseInfo() {
		((TextView) view.findViewById(R.id.pay_course_title_textview)).setText(result.courseModel.courseTitle);
		// Date and site are joined with two spaces, and empty parts are skipped; for example, only
		// a site gives just the site.
		StringBuilder info = new StringBuilder();
		if (!TextUtils.isEmpty(result.courseModel.courseDatetimeStr)) {
			info.append(result.courseModel.courseDatetimeStr);
		}
		if (!TextUtils.isEmpty(result.courseModel.courseSite)) {
			if (info.length() > 0) {
				info.append("  ");
			}
			info.append(result.courseModel.courseSite);
		}
		((TextView) view.findViewById(R.id.pay_course_info_textview)).setText(info.toString());
		((TextView) view.findViewById(R.id.pay_course_price_textview)).setText("单价 ￥" + result.courseModel.coursePrice);
	}

	private void setupReserveLV() {
		// A fresh adapter is built on each refresh, with the server's purchase limits passed in.
		reserveAdapter = new ReserveAdapter(getActivity(), list, result.courseLimitbuycount, result.limitBuyType, result.limitBuyTypeDay);
		reserveAdapter.setCallback(reserveCallback);
		reserveLV.setAdapter(reserveAdapter);
		// Hands the enclosing ScrollView to the list view.
		reserveLV.setParentScrollView((ScrollView) view.findViewById(R.id.scrollview));

		if (list != null && list.size() > 0) {
			// Measured after the list is attached; the height shows at most 3 rows.
			Runnable measure = new Runnable() {
				@Override
				public void run() {
					// The posted task can run after the fragment is detached, so it stops when
					// there is no activity.
					if (getActivity() == null) {
						return;
					}
					View item = View.inflate(getActivity(), R.layout.item_reserve, null);
					// Zero specs mean unspecified width and height, so the row reports its natural
					// height.
					item.measure(0, 0);
					ViewGroup.LayoutParams params = reserveLV.getLayoutParams();
					// For example, 5 sessions with an 80px row give 80 × 3 = 240px, while 2
					// sessions give 160px.
					params.height = item.getMeasuredHeight() * (list.size() <= 3 ? list.size() : 3);
					reserveLV.setLayoutParams(params);
					// A single session is shown expanded, since there is nothing else to choose.
					if (list.size() == 1) {
						reserveLV.setVisibility(View.VISIBLE);
					}
				}
			};
			if (handler != null) {
				handler.post(measure);
			} else {
				reserveLV.post(measure);
			}
		}
	}

	/**
	 * 预约的手机号
	 */
	private void setupReserveMobileET() {
		// The server's account mobile wins over the locally stored one; when both are empty the
		// field is left as it is.
		if (!TextUtils.isEmpty(result.userMobile)) {
			reserveMobileET.setText(result.userMobile);
		} else if (!TextUtils.isEmpty(LocalUserInfo.getInstance().getMobile())) {
			reserveMobileET.setText(LocalUserInfo.getInstance().getMobile());
		}
	}

	/**
	 * 可多选: e.g. counts 2, 0 and 3 give "已选择2次活动共5次".
	 */
	private void setupReserveDetailTV() {
		// Reset on every call, so it counts only sessions whose count is currently above 0.
		actCount = 0;
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).syllabusReserveCount > 0) {
				actCount++;
				count = count + list.get(i).syllabusReserveCount;
			}
		}
		reserveDetailTV.setText(actCount == 0 ? "时间选择(可多选)" : "已选择" + actCount + "次活动共" + count + "次");
	}

	/**
	 * 课程价格 = 单价 × 份数
	 */
	private void setupReservePriceTV() {
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			count = count + list.get(i).syllabusReserveCount;
		}
		// For example, a unit price "50" with counts 2, 0 and 3 gives 5 × 50 = 250, shown as
		// "250.00"; an unparseable price gives 0.
		allPrice = parsePrice(result.courseModel.coursePrice) * count;
		((TextView) view.findViewById(R.id.reserve_price_detail_textview)).setText(df.format(allPrice));
	}

	/**
	 * 优惠卷显示的钱数
	 */
	private void setupReserveCouponsDetailTV() {
		String content = "";
		// Read even when voucherid is 0, so a cleared coupon (money "0") contributes 0 to the
		// amount due.
		couponsPrice = parsePrice(result.voucherMoney);
		if (result.voucherid == 0) {
			content = "未选择优惠券 >";
		} else if (allPrice > 0 && allPrice >= couponsPrice) {
			// The number comes from string concatenation rather than df, so 30 appears as "抵扣30.0元
			// >"; a coupon of 200 on a total of 150 reaches the last branch and shows "抵扣150.0元
			// >".
			content = "抵扣" + couponsPrice + "元 >";
		} else if (allPrice == 0) {
			content = "可抵扣" + couponsPrice + "元 >";
		} else if (allPrice > 0 && allPrice < couponsPrice) {
			content = "抵扣" + allPrice + "元 >";
		}
		reserveCouponsDetailTV.setText(content);
	}

	/**
	 * 需支付金额, never below 0
	 */
	private void setupReserveNeedPayDetailTV() {
		// For example, 250 - 30 gives 220.00, and 150 - 200 gives -50, clamped to 0, which then
		// lets check and toPay skip the payment method.
		needPrice = allPrice - couponsPrice;
		if (needPrice < 0) {
			needPrice = 0;
		}
		((TextView) view.findViewById(R.id.reserve_need_pay_detail_textview)).setText(df.format(needPrice));
	}

	/**
	 * 支付方式
	 */
	private void setupPayTV() {
		// When payType is -1, both icons show unselected.
		TextView reserveAlipayTV = (TextView) view.findViewById(R.id.reserve_alipay_textview);
		reserveAlipayTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, payType == 1 ? R.drawable.img_j_select : R.drawable.img_j_unselect, 0);
		TextView reserveWxTV = (TextView) view.findViewById(R.id.reserve_wx_textview);
		reserveWxTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, payType == 2 ? R.drawable.img_j_select : R.drawable.img_j_unselect, 0);
	}

	private void setPayEnabled(boolean enabled) {
		// Guarded because errorListener and onResume can run when initView has not set the button.
		if (payTV != null) {
			payTV.setEnabled(enabled);
			payTV.setClickable(enabled);
		}
	}

	/** 金额字符串，空或不是数字时为 0 */
	private static double parsePrice(String price) {
		try {
			// For example, null, "" and "abc" all give 0, and "12.5" gives 12.5.
			return TextUtils.isEmpty(price) ? 0 : Double.parseDouble(price);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 优惠券页（请求码 12）的结果，由宿主转来。A null voucher clears the selection.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, a cancel, missing data or details not yet loaded leave the
		// coupon unchanged.
		if (requestCode == 12 && resultCode == Activity.RESULT_OK && result != null && data != null) {
			VoucherModel voucherModel = (VoucherModel) data.getSerializableExtra("voucher");
			if (voucherModel == null) {
				result.voucherMoney = "0";
				result.voucherid = 0;
			} else {
				result.voucherMoney = voucherModel.voucherPrice;
				result.voucherid = voucherModel.voucherId;
			}
			// Only the coupon and amount due are redrawn, because the total does not depend on the
			// coupon.
			if (view != null) {
				setupReserveCouponsDetailTV();
				setupReserveNeedPayDetailTV();
			}
		}
	}

	private String getReserveMobile() {
		// "" before the view exists; trimmed so spaces around the number do not fail the mobile
		// checks or the comparison with the account mobile.
		return reserveMobileET == null ? "" : reserveMobileET.getText().toString().trim();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from a payment module lands here, so the button becomes usable again.
		setPayEnabled(true);
		// The mobile is refilled only if the field is empty, so user input is kept.
		if (result != null && reserveMobileET != null && TextUtils.isEmpty(getReserveMobile())) {
			setupReserveMobileET();
		}
		// Analytics page tracking is named by the class, and paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes any dialog still showing, so it is not left attached to a finishing activity.
		Utils.dissmissProgressDialog(pglog);
	}
}
