/*
 * Test case that posts to a fixed server URL with no parameters and logs the response body.
 */
package com.teltetro.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.ixnevia.Httphelp;

public class Paytext1 extends AndroidTestCase {
	private final String TAG = Paytext1.class.getSimpleName();
	String serverUrl = "http://203.0.113.10/IOrderServlet";
	String methodKey = "method";
	String methodValue = "scheduleForPay";
	String charset = "UTF-8";
	public void name() {
		// new String here decodes the bytes with the platform default charset.
		byte[] resp = Httphelp.post(serverUrl, charset, null, null, null);
		String json = new String(resp);
		Log.i(TAG, json);
	}

}
