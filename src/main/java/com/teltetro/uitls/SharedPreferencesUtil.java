/*
 * Reads and writes typed values in one private preferences file named by PREFERENCES_NAME. Every
 * call looks the file up again through get, and each save commits before returning.
 */
package com.teltetro.uitls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的 SharedPreferences 文件的读写
 */
public class SharedPreferencesUtil {

	public static final String PREFERENCES_NAME = "sm_xue";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringSharedPreference(Context context, String key, String defValue) {
		return get(context).getString(key, defValue);
	}

	public static int getIntSharedPreference(Context context, String key, int defValue) {
		return get(context).getInt(key, defValue);
	}

	public static long getLongSharedPreference(Context context, String key, long defValue) {
		return get(context).getLong(key, defValue);
	}

	public static boolean getBooleanSharedPreference(Context context, String key, boolean defValue) {
		return get(context).getBoolean(key, defValue);
	}

	/**
	 * commit writes to disk on the calling thread, and its boolean result is dropped, so a failed
	 * write goes unreported.
	 */
	public static void saveStringSharedPreference(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static void saveIntSharedPreference(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	public static void saveLongSharedPreference(Context context, String key, long value) {
		get(context).edit().putLong(key, value).commit();
	}

	public static void saveBooleanSharedPreference(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * The third argument is ignored; only the key is removed.
	 */
	public static void removeKey(Context context, String key, Object unused) {
		get(context).edit().remove(key).commit();
	}
}
