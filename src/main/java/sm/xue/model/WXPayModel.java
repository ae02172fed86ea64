/*
 * The constructor creates the WeChat API handle and registers the app id, so pay can run at once.
 * pay sends a PayReq built from the prepay id and, in every branch, then opens the status page and
 * closes the pay screens.
 */
package sm.xue.model;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teltetro.MyApplication;
import com.teltetro.share.WXCommon;

import sm.xue.activities.PayStateActivity;
import sm.xue.util.L;
import sm.xue.util.Utils;

/**
 * 微信支付：用服务器下单返回的预支付ID调起微信。订单已在服务器生成，支付结果以服务器为准：
 * 调起之后（未安装微信或调起失败时先提示）打开 PayStateActivity 查询订单状态，并关闭支付页。
 */
public class WXPayModel {

	private Activity activity;
	private String prepayId;
	private IWXAPI api;

	public WXPayModel(Activity activity, String prepayId) {
		this.activity = activity;
		this.prepayId = prepayId;
		api = WXAPIFactory.createWXAPI(activity, WXCommon.APP_ID);
		api.registerApp(WXCommon.APP_ID);
	}

	public void pay() {
		if (!api.isWXAppInstalled()) {
			Utils.showToast("请先安装微信客户端");
		} else if (prepayId == null || prepayId.length() == 0) {
			Utils.showToast("微信支付下单失败，请稍后再试");
		} else {
			PayReq req = new PayReq();
			req.appId = WXCommon.APP_ID;
			req.prepayId = prepayId;
			req.packageValue = "Sign=WXPay";
			// nonceStr comes from nanoTime, and timeStamp is whole seconds, e.g. 12,345,678 ms
			// gives "12345"; transaction keeps milliseconds.
			req.nonceStr = String.valueOf(System.nanoTime());
			req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			req.transaction = String.valueOf(System.currentTimeMillis());
			// A false return shows a toast; the flow still moves on to the status page.
			boolean sent = api.sendReq(req);
			L.e("WXPayModel sendReq : " + sent + " | prepayId = " + prepayId);
			if (!sent) {
				Utils.showToast("无法调起微信支付");
			}
		}
		PayStateActivity.startActivity(activity);
		MyApplication.exitPayActivity();
		activity.finish();
	}
}
