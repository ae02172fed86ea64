// Stand-in for the Baidu navigation SDK (not served); plain stand-in: the Baidu Maps app is not
// installed, so navigation always fails.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

	private BaiduMapNavigation() {
	}

	/** Navigation runs in the Baidu Maps app, which is not installed here. */
	public static void openBaiduMapNavi(NaviParaOption option, Context context)
			throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException("Baidu Maps app is not installed");
	}
}
