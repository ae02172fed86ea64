/*
 * Wraps SharedPreferencesUtil with the application context from MyApplication.getContext(), so
 * preferences can be read and written without passing a Context. Each getter takes the default to
 * return when the key is absent.
 */
package sm.xue.util;

import com.teltetro.MyApplication;
import com.teltetro.uitls.SharedPreferencesUtil;

/**
 * 不需要 Context 的 SharedPreferences 读写（与 SharedPreferencesUtil 同一个文件）
 */
public class SPUtil {

	public static boolean getBooelan(String key, boolean defValue) {
		return SharedPreferencesUtil.getBooleanSharedPreference(MyApplication.getContext(), key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferencesUtil.saveBooleanSharedPreference(MyApplication.getContext(), key, value);
	}

	public static int getInt(String key, int defValue) {
		return SharedPreferencesUtil.getIntSharedPreference(MyApplication.getContext(), key, defValue);
	}

	public static void putInt(String key, int value) {
		SharedPreferencesUtil.saveIntSharedPreference(MyApplication.getContext(), key, value);
	}

	/**
	 * No default parameter is offered here; an absent key gives "".
	 */
	public static String getString(String key) {
		return SharedPreferencesUtil.getStringSharedPreference(MyApplication.getContext(), key, "");
	}

	public static void putString(String key, String value) {
		SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), key, value);
	}
}
