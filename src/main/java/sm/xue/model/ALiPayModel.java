/*
 * pay builds an unsigned order string on the calling thread and runs the blocking PayTask.pay on a
 * new thread. The raw result is posted back to the main thread. onPayResult reads resultStatus
 * with getValue. Cancel only shows a toast; a failure shows a toast and then continues like
 * success or processing to the status screen.
 */
package sm.xue.model;

import java.net.URLEncoder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.teltetro.MyApplication;

import sm.xue.activities.PayStateActivity;
import sm.xue.util.L;
import sm.xue.util.Utils;

/**
 * 支付宝支付：按订单号、金额、标题组成订单信息，交给支付宝 SDK 支付。
 * 用户取消（6001）时提示并停留在支付页；其余结果（成功、处理中、失败）都打开 PayStateActivity，
 * 由服务器的订单状态说明是否已支付（订单已生成），并关闭支付页。
 */
public class ALiPayModel {

	/** 支付成功 */
	public static final String STATUS_SUCCESS = "9000";
	/** 支付结果确认中 */
	public static final String STATUS_PROCESSING = "8000";
	/** 用户取消 */
	public static final String STATUS_CANCEL = "6001";

	/** 支付宝异步通知地址 */
	private static final String NOTIFY_URL = "http://203.0.113.10:7521/IOrderV2Servlet?method=payNotify";

	private Activity activity;
	private int orderid;
	private String price;
	private String title;
	/**
	 * Bound to the main looper, so onPayResult runs on the UI thread whichever thread created this
	 * object.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ALiPayModel(Activity activity, int orderid, String price, String title) {
		this.activity = activity;
		this.orderid = orderid;
		this.price = price;
		this.title = title;
	}

	/**
	 * 调起支付宝。支付宝 SDK 会阻塞，所以在子线程中执行，结果回到主线程处理
	 */
	public void pay() {
		final String orderInfo = getOrderInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				final String result = payTask.pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPayResult(result);
					}
				});
			}
		}).start();
	}

	private void onPayResult(String result) {
		L.e("ALiPayModel result : " + result);
		String status = getValue(result, "resultStatus");
		if (STATUS_CANCEL.equals(status)) {
			Utils.showToast("支付已取消");
			return;
		}
		// A failure shows the memo, or a default text when it is empty, and then still falls
		// through to the status screen.
		if (!STATUS_SUCCESS.equals(status) && !STATUS_PROCESSING.equals(status)) {
			String memo = getValue(result, "memo");
			Utils.showToast(TextUtils.isEmpty(memo) ? "支付失败" : memo);
		}
		// 支付结果以服务器为准：PayStateActivity 轮询订单状态
		PayStateActivity.startActivity(activity);
		MyApplication.exitPayActivity();
		activity.finish();
	}

	/**
	 * 订单信息（mobile.securitypay.pay 格式）。签名由服务器负责，这里不带私钥
	 */
	private String getOrderInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("service=\"mobile.securitypay.pay\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&payment_type=\"1\"");
		// Every value is wrapped in double quotes, so order 1024 becomes out_trade_no="1024". A
		// null title or price becomes an empty value.
		sb.append("&out_trade_no=\"").append(orderid).append("\"");
		sb.append("&subject=\"").append(title == null ? "" : title).append("\"");
		sb.append("&body=\"").append(title == null ? "" : title).append("\"");
		sb.append("&total_fee=\"").append(price == null ? "" : price).append("\"");
		// If encoding fails, the URL is sent unencoded.
		sb.append("&notify_url=\"").append(encode(NOTIFY_URL)).append("\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** 从 "resultStatus={9000};memo={...};result={...}" 中取值 */
	private static String getValue(String result, String key) {
		if (result == null) {
			return "";
		}
		for (String part : result.split(";")) {
			String p = part.trim();
			if (p.startsWith(key + "={") && p.endsWith("}")) {
				return p.substring(key.length() + 2, p.length() - 1);
			}
		}
		return "";
	}
}
