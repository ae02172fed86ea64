// Stand-in for the Alipay client SDK (not served); plain stand-in: billing is not available here,
// so every payment answers "not paid" (resultStatus 4000) and nothing is charged.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The status text of the answer: 9000 paid, 8000 processing, 6001 cancelled, 4000 failed. */
	public static final String NOT_PAID = "resultStatus={4000};memo={支付宝不可用，订单未支付};result={}";

	public PayTask(Activity activity) {
	}

	/**
	 * Pays the signed order. The real SDK blocks until the user has finished in Alipay, so it must
	 * not run on the main thread; this one answers at once that the order was not paid.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return NOT_PAID;
	}

	public String getVersion() {
		return "stand-in";
	}
}
