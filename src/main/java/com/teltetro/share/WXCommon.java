/*
 * Holds the app id that WeixinShare passes when creating and registering its WeChat API.
 */
package com.teltetro.share;

public class WXCommon {
	public static final String APP_ID = "YOUR_WX_APP_ID";
}
