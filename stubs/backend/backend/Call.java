// Part of the backend stand-in for the app's server (sm.xue), which can't be had.
// One request as a server method sees it: the parameters, servicestr, the session and its user.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

class Call {
	final BackendServer server;
	final DataStore db;
	final BackendServer.Session session;
	final String servlet;
	final String method;
	final Map<String, String> params;
	/** servicestr, {} when none was sent. */
	final JSONObject serviceStr;
	final List<BackendServer.Upload> uploads;
	/** Set by a method that answers bytes (an image) instead of JSON. */
	byte[] binary;
	String binaryType;

	Call(BackendServer server, BackendServer.Session session, String servlet, String method,
			Map<String, String> params, JSONObject serviceStr, List<BackendServer.Upload> uploads) {
		this.server = server;
		this.db = server.db;
		this.session = session;
		this.servlet = servlet;
		this.method = method;
		this.params = params;
		this.serviceStr = serviceStr;
		this.uploads = uploads;
	}

	/** The logged-in user, or null. */
	JSONObject user() {
		return session.userId < 0 ? null : db.user(session.userId);
	}

	int userId() {
		return user() == null ? -1 : session.userId;
	}

	/** The logged-in user, or a "please log in" answer (code error_1). */
	JSONObject requireUser() {
		JSONObject u = user();
		if (u == null) {
			throw new BackendServer.Fail("error_1", "请先登录");
		}
		return u;
	}

	void login(JSONObject user) {
		session.userId = user.optInt("id");
	}

	void logout() {
		session.userId = -1;
	}

	boolean has(String key) {
		return (serviceStr.has(key) && !serviceStr.isNull(key)) || params.containsKey(key);
	}

	/** A servicestr field (or a plain parameter of the same name), as text, "" when absent. */
	String str(String key) {
		if (serviceStr.has(key) && !serviceStr.isNull(key)) {
			return serviceStr.optString(key, "").trim();
		}
		String v = params.get(key);
		return v == null ? "" : v.trim();
	}

	/** The first of these keys that is present, as text. */
	String str(String... keys) {
		for (String k : keys) {
			if (has(k)) {
				return str(k);
			}
		}
		return "";
	}

	int i(String key, int def) {
		String v = str(key);
		if (v.isEmpty()) {
			return def;
		}
		try {
			return (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	int i(String key) {
		return i(key, 0);
	}

	double d(String key, double def) {
		String v = str(key);
		try {
			return v.isEmpty() ? def : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	JSONArray arr(String key) {
		JSONArray a = serviceStr.optJSONArray(key);
		if (a == null) {
			String v = str(key);
			if (v.startsWith("[")) {
				try {
					a = new JSONArray(v);
				} catch (Exception e) {
					a = null;
				}
			}
		}
		return a == null ? new JSONArray() : a;
	}

	int pageIndex() {
		return Math.max(1, i("pageindex", i("pageNum", 1)));
	}

	/** Latitude/longitude of the caller (nowx = latitude, nowy = longitude), NaN when not sent. */
	double lat() {
		return fix(d("nowx", d("userx", Double.NaN)));
	}

	double lng() {
		return fix(d("nowy", d("usery", Double.NaN)));
	}

	/** The app sends Double.MIN_VALUE ("4.9E-324") when the device has no location fix. */
	private static double fix(double coordinate) {
		return coordinate == Double.MIN_VALUE ? Double.NaN : coordinate;
	}
}
