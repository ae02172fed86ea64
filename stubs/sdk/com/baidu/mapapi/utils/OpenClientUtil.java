// Stand-in for the Baidu map SDK (not served); plain stand-in: there is nowhere to get the Baidu
// Maps app from, so this does nothing.
package com.baidu.mapapi.utils;

import android.content.Context;

public class OpenClientUtil {

	private OpenClientUtil() {
	}

	public static void getLatestBaiduMapApp(Context context) {
	}
}
