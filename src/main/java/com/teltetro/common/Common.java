/*
 * Holds app-wide static state that screens read and write directly; each field starts at Java's
 * default of 0, false or null.
 */
package com.teltetro.common;

/**
 * 全局状态标志
 */
public class Common {

	/** 当前支付的订单号 */
	public static int TYPE_ORDERID;
	/** 微信登录返回的 code */
	public static String WX_CODE;
	public static boolean isRefresh;
	public static boolean isRefreshFind;
	public static boolean isRefreshRecommend;
	public static boolean isChangeCity;
	public static boolean isPayFriendZone;
	/** 选图弹窗的类型：1 头像，2 照片墙 */
	public static int typeWindow;
}
