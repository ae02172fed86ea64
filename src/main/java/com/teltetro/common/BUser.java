/*
 * Keeps the local user's fields both in memory and in shared preferences under keys prefixed
 * "buser_". The single instance is built on first use by loading each of the five FIELDS keys,
 * with "" as the default. update either saves a new user or removes the keys and drops the
 * instance, and a non-empty userid is what counts as logged in.
 */
package com.teltetro.common;

import com.teltetro.MyApplication;
import com.teltetro.uitls.SharedPreferencesUtil;

/**
 * 旧版的本地用户信息（userid、username、userphoto、recommendnum、password）
 */
public class BUser {

	private static final String PREFIX = "buser_";
	private static final String[] FIELDS = { "userid", "username", "recommendnum", "userphoto", "password" };
	private static BUser user;

	/**
	 * Filled in the constructor and by setField; getString turns a missing key into "".
	 */
	private final java.util.HashMap<String, String> fields = new java.util.HashMap<String, String>();

	private BUser() {
		for (String key : FIELDS) {
			fields.put(key, SharedPreferencesUtil.getStringSharedPreference(MyApplication.getContext(), PREFIX + key, ""));
		}
	}

	public static synchronized BUser getUser() {
		if (user == null) {
			user = new BUser();
		}
		return user;
	}

	public static boolean isLogined() {
		return getUser().getString("userid").length() > 0;
	}

	/** 换成给定的用户；null 即退出登录，清除本地信息 */
	public static synchronized void update(BUser newUser) {
		// Removing every key and dropping the instance makes the next getUser reload, now with all
		// five values "".
		if (newUser == null) {
			for (String key : FIELDS) {
				SharedPreferencesUtil.removeKey(MyApplication.getContext(), PREFIX + key, null);
			}
			user = null;
		} else {
			// Replaces the shared instance before saving it, so readers see the new user straight
			// away.
			user = newUser;
			user.save();
		}
	}

	public String getString(String key) {
		String value = fields.get(key);
		return value == null ? "" : value;
	}

	public String getUsername() {
		return getString("username");
	}

	public void setField(String key, String value) {
		// Null becomes "", so getString never returns null for a key that was set.
		fields.put(key, value == null ? "" : value);
	}

	public void save() {
		// Writes every map entry under the prefixed key, including keys added through setField.
		for (java.util.Map.Entry<String, String> entry : fields.entrySet()) {
			SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), PREFIX + entry.getKey(), entry.getValue());
		}
	}
}
