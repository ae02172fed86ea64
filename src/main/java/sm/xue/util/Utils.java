/*
 * Static helpers used across screens. They read the latitude, longitude and province from the map
 * plugin's last location, read the channel meta-data, and show or hide progress dialogs. They also
 * show one shared Toast, check phone numbers, and keep one-time flags and the interest tags in
 * preferences. The last helper maps a stored city key to a display name.
 */
package sm.xue.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.teltetro.MyApplication;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.teltetro.uitls.SharedPreferencesUtil;

public class Utils {
	/**
	 * Reused across calls, so repeated messages replace the text of one toast instead of queuing
	 * new ones.
	 */
	private static Toast toast = null;

	/** 获取当前设备纬度 */
	public static String getLatitude() {

		// The default text equals String.valueOf(Double.MIN_VALUE) and is returned when the plugin
		// has no location.
		String la = "4.9E-324";
		// The plugin is looked up by its simple class name, and the cast requires that name to be
		// registered to a BaiduMapPlug.
		BaiduMapPlug mapPlug = (BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
		BDLocation loca = mapPlug.getLocation();
		if (loca != null) {
			la = String.valueOf(loca.getLatitude());
		}
		return la;
	}
	/** 获取当前设备经度 */
	public static String getLongitude() {
		String ln = "4.9E-324";
		BaiduMapPlug mapPlug = (BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
		BDLocation loc = mapPlug.getLocation();
		if (loc != null) {
			ln = String.valueOf(loc.getLongitude());
		}
		return ln;
	}
	/** 获取当前设备所在的省市 */
	public static String getCity() {
		String city = "";
		BaiduMapPlug mapPlug = (BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
		BDLocation loc = mapPlug.getLocation();
		if (loc != null) {
			// Returns the province from the location, or an empty string when there is none.
			city = loc.getProvince();
		}
		return city;
	}

	public static String getChannelNo(Context context) {
		String channelNo = "";
		try {
			// GET_META_DATA is needed for metaData to be filled in. Bundle.getString returns null
			// if the bundle exists but lacks the key.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				channelNo = appInfo.metaData.getString("UMENG_CHANNEL");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelNo;
	}

	/** 显示Dialog */
	public static void showProgressDialog(ProgressDialog pglog, String msg) {
		// A dialog that is already showing is left untouched, so its message is not replaced. A
		// null or empty msg falls back to the default text.
		if (pglog != null && !pglog.isShowing()) {
			pglog.setMessage(TextUtils.isEmpty(msg) ? "请稍候..." : msg);
			pglog.show();
		}
	}

	/** 显示Dialog */
	public static void showProgressDialog(ProgressDialog pglog) {
		showProgressDialog(pglog, null);
	}

	/** 显示不能取消Dialog */
	public static void showNoDismissProgressDialog(ProgressDialog pglog) {
		// pglog must be non-null here, since setCancelable runs before the null check in
		// showProgressDialog.
		pglog.setCancelable(false);
		showProgressDialog(pglog, null);
	}

	/** 显示不能取消的Dialog */
	public static void showNoDismissProgressDialog(ProgressDialog pglog, String msg) {
		pglog.setCancelable(false);
		showProgressDialog(pglog, msg);
	}

	/** 隐藏Dialog */
	public static void dissmissProgressDialog(ProgressDialog pglog) {
		if (pglog != null && pglog.isShowing()) {
			pglog.dismiss();
		}
	}

	/** 显示Toast */
	public static void showToast(String str) {
		// Nothing is shown while there is no application context.
		if (MyApplication.getContext() != null) {
			// The toast is built once with the first text, and later calls only change its text.
			if (Utils.toast == null) {
				toast = Toast.makeText(MyApplication.getContext(), str, Toast.LENGTH_SHORT);
			}
			toast.setText(TextUtils.isEmpty(str) ? "请稍候" : str);
			toast.show();
		}
	}
	

	/** 不为空时，弹出提示；为空时返回true */
	public static boolean showToastIsNotNull(String str) {
		// Returns true for null or empty text, so the caller can go on. Otherwise it shows the
		// text and returns false.
		if (TextUtils.isEmpty(str)) {
			return true;
		} else {
			showToast(str);
			return false;
		}
	}

	/** 显示Toast */
	public static void showToaseNetError() {
		showToast("服务器异常，请稍后再试");
	}

	// 判断是不是电话号码
	public static boolean isMobile(String mobile) {
		// Checks only the leading "1" and the length of 11; e.g. "13800000000" passes and
		// "23800000000" fails.
		if (mobile != null && mobile.startsWith("1") && mobile.length() == 11)
			return true;
		else
			return false;
	}

	/** 是不是第一次进入 **/
	public static boolean isFirst() {
		// The flag defaults to true, and the first call stores false, so the first call returns
		// true and every later call returns false.
		boolean isFirst = SPUtil.getBooelan("isFirst", true);
		if (isFirst)
			SPUtil.putBoolean("isFirst", isFirst ? false : true);
		return isFirst;
	}
	
	/** 是不是第一次显示详情引导层 **/
	public static boolean isGuideDetail() {
		// The same one-shot pattern as isFirst, kept under its own key.
		boolean isFirst = SPUtil.getBooelan("isGuideDetail", true);
		if (isFirst)
			SPUtil.putBoolean("isGuideDetail", isFirst ? false : true);
		return isFirst;
	}

	/**
	 * 保存兴趣评估结果
	 */
	public static void saveTags(String string) {
		SPUtil.putString("tags", string);
	}
	
	/**
	 * 得到兴趣评估结果
	 */
	public static String getTags() {
		return SPUtil.getString("tags");
	}

	/**
	 * 得到当前城市，用于展示
	 */
	public static String getCityString() {
		// Known keys map to display names, e.g. "shanghai" becomes 上海. An empty value falls back
		// to 北京, and any other value is returned unchanged.
		String cityName = SharedPreferencesUtil.getStringSharedPreference(MyApplication.getContext(), "city", "北京");
		if (cityName.equals("beijing")) {
			cityName = "北京";
		} else if (cityName.equals("shanghai")) {
			cityName = "上海";
		}else if (cityName.equals("guangzhou")) {
			cityName = "广州";
		}else if (cityName.equals("shenzhen")) {
			cityName = "深圳";
		} else if (TextUtils.isEmpty(cityName)) {
			cityName = "北京";
		}
		return cityName;
	}
}
