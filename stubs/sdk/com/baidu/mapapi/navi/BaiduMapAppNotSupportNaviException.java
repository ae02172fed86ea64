// Stand-in for the Baidu navigation SDK (not served); plain stand-in: the Baidu Maps app is absent.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
