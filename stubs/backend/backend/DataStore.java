// Part of the backend stand-in for the app's server (sm.xue), which can't be had.
// The data, kept in memory as JSON records, seeded from stubs/backend/seed.json; plus the shapes
// (course, teacher, ... as the app's parsers read them) that several servlets share.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class DataStore {
	static final long DAY = 24L * 3600 * 1000;
	static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	final List<JSONObject> cities = new ArrayList<JSONObject>();
	final List<JSONObject> users = new ArrayList<JSONObject>();
	final List<JSONObject> tags = new ArrayList<JSONObject>();
	final List<JSONObject> courses = new ArrayList<JSONObject>();
	final List<JSONObject> articleSubjects = new ArrayList<JSONObject>();
	final List<JSONObject> articles = new ArrayList<JSONObject>();
	final List<JSONObject> adverts = new ArrayList<JSONObject>();
	final List<JSONObject> homeSections = new ArrayList<JSONObject>();
	final List<JSONObject> dissertations = new ArrayList<JSONObject>();
	final List<JSONObject> voucherTypes = new ArrayList<JSONObject>();
	final List<JSONObject> userVouchers = new ArrayList<JSONObject>();
	final List<JSONObject> favourites = new ArrayList<JSONObject>();
	final List<JSONObject> orders = new ArrayList<JSONObject>();
	final List<JSONObject> tickets = new ArrayList<JSONObject>();
	final List<JSONObject> assessments = new ArrayList<JSONObject>();
	final List<JSONObject> quests = new ArrayList<JSONObject>();
	final List<JSONObject> systemMessages = new ArrayList<JSONObject>();
	final List<JSONObject> privateMessages = new ArrayList<JSONObject>();
	final List<JSONObject> chats = new ArrayList<JSONObject>();
	final List<JSONObject> dynamics = new ArrayList<JSONObject>();
	final List<JSONObject> leads = new ArrayList<JSONObject>();
	final List<JSONObject> withdrawals = new ArrayList<JSONObject>();
	JSONObject config = new JSONObject();

	/** Uploaded files by the path the upload answered. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** mobile -> {code, time} */
	private final Map<String, String[]> sms = new HashMap<String, String[]>();
	private final Map<String, Integer> counters = new HashMap<String, Integer>();

	// ---- loading ----

	static DataStore load(String seedPath) throws IOException {
		File f = new File(seedPath);
		String text = new String(Files.readAllBytes(f.toPath()), BackendServer.UTF8);
		DataStore d = new DataStore();
		try {
			d.seed(new JSONObject(text));
		} catch (org.json.JSONException e) {
			throw new IOException("seed file " + f.getPath() + " is not valid JSON: " + e.getMessage(), e);
		}
		System.out.println("[backend] seeded from " + f.getPath() + ": " + d.users.size() + " users, "
				+ d.courses.size() + " courses, " + d.articles.size() + " articles");
		return d;
	}

	private void seed(JSONObject root) {
		fill(cities, root.optJSONArray("cities"));
		fill(users, root.optJSONArray("users"));
		fill(tags, root.optJSONArray("tags"));
		fill(courses, root.optJSONArray("courses"));
		fill(articleSubjects, root.optJSONArray("article_subjects"));
		fill(articles, root.optJSONArray("articles"));
		fill(adverts, root.optJSONArray("adverts"));
		fill(homeSections, root.optJSONArray("home_sections"));
		fill(dissertations, root.optJSONArray("dissertations"));
		fill(voucherTypes, root.optJSONArray("vouchers"));
		fill(userVouchers, root.optJSONArray("user_vouchers"));
		fill(favourites, root.optJSONArray("favourites"));
		fill(assessments, root.optJSONArray("assessments"));
		fill(quests, root.optJSONArray("quests"));
		fill(systemMessages, root.optJSONArray("system_messages"));
		fill(privateMessages, root.optJSONArray("private_messages"));
		fill(chats, root.optJSONArray("chats"));
		fill(dynamics, root.optJSONArray("dynamics"));
		fill(orders, root.optJSONArray("orders"));
		if (root.optJSONObject("config") != null) {
			config = root.optJSONObject("config");
		}
		long now = System.currentTimeMillis();
		// Times in the seed are relative ("in_days", "at") so the data stays current.
		for (JSONObject c : courses) {
			JSONArray syl = c.optJSONArray("syllabus");
			if (syl == null) {
				syl = new JSONArray();
				put(c, "syllabus", syl);
			}
			for (int i = 0; i < syl.length(); i++) {
				JSONObject s = syl.optJSONObject(i);
				put(s, "datetime", when(s));
				put(s, "course", c.optInt("id"));
			}
			if (c.optJSONArray("prices") == null || c.optJSONArray("prices").length() == 0) {
				JSONArray prices = new JSONArray();
				JSONObject p = new JSONObject();
				put(p, "id", c.optInt("id") * 10 + 1);
				put(p, "name", "标准价");
				put(p, "price", c.optInt("price"));
				prices.put(p);
				put(c, "prices", prices);
			}
		}
		for (JSONObject v : userVouchers) {
			if (!v.has("endtime")) {
				put(v, "endtime", now + v.optInt("in_days", 30) * DAY);
			}
		}
		for (List<JSONObject> l : timed()) {
			for (JSONObject o : l) {
				if (!o.has("time")) {
					put(o, "time", now + o.optInt("in_days", 0) * DAY + o.optInt("in_minutes", 0) * 60000L);
				}
			}
		}
		// seeded orders: buytime from in_days, a ticket per item
		for (JSONObject o : orders) {
			if (!o.has("buytime")) {
				put(o, "buytime", now + o.optInt("in_days", 0) * DAY);
			}
			JSONArray items = o.optJSONArray("items");
			int count = 0;
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject it = items.optJSONObject(i);
				JSONObject t = new JSONObject();
				put(t, "id", tickets.size() + 1);
				put(t, "order", o.optInt("id"));
				put(t, "syllabus", it.optInt("syllabus"));
				put(t, "count", it.optInt("count", 1));
				put(t, "number", String.format(Locale.ROOT, "8%05d%06d", o.optInt("id"), i + 1));
				put(t, "used", 0);
				tickets.add(t);
				count += it.optInt("count", 1);
			}
			put(o, "count", count);
			for (String k : new String[]{"price", "cash", "voucher_money"}) {
				if (!o.has(k)) {
					put(o, k, 0);
				}
			}
			if (!o.has("remark")) {
				put(o, "remark", "");
			}
		}
		for (JSONObject u : users) {
			JSONArray tr = u.optJSONArray("transactions");
			if (tr != null) {
				for (int i = 0; i < tr.length(); i++) {
					JSONObject t = tr.optJSONObject(i);
					if (!t.has("createDate")) {
						put(t, "createDate", now + t.optInt("in_days", 0) * DAY);
					}
				}
			}
			for (String k : new String[]{"pics", "videos", "attestations", "interest_tags", "transactions"}) {
				if (u.optJSONArray(k) == null) {
					put(u, k, new JSONArray());
				}
			}
		}
	}

	private List<List<JSONObject>> timed() {
		List<List<JSONObject>> l = new ArrayList<List<JSONObject>>();
		l.add(assessments);
		l.add(quests);
		l.add(systemMessages);
		l.add(privateMessages);
		l.add(chats);
		l.add(dynamics);
		return l;
	}

	/** A time from "in_days"+"at" ("HH:mm"), or "weekday" (1 Monday .. 7 Sunday, the next one) + "at". */
	static long when(JSONObject s) {
		if (s.has("datetime") && s.optLong("datetime") > 0) {
			return s.optLong("datetime");
		}
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (s.has("weekday")) {
			int want = s.optInt("weekday") % 7 + 1; // Calendar: 1 Sunday .. 7 Saturday
			int days = (want - cal.get(Calendar.DAY_OF_WEEK) + 7) % 7;
			if (days == 0) {
				days = 7;
			}
			cal.add(Calendar.DAY_OF_MONTH, days + 7 * s.optInt("weeks_later", 0));
		} else {
			cal.add(Calendar.DAY_OF_MONTH, s.optInt("in_days", 1));
		}
		String at = s.optString("at", "10:00");
		String[] hm = at.split(":");
		try {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
			cal.set(Calendar.MINUTE, hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0);
		} catch (NumberFormatException e) {
			cal.set(Calendar.HOUR_OF_DAY, 10);
		}
		return cal.getTimeInMillis();
	}

	private static void fill(List<JSONObject> into, JSONArray a) {
		if (a == null) {
			return;
		}
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null) {
				into.add(o);
			}
		}
	}

	static JSONObject put(JSONObject o, String k, Object v) {
		return BackendServer.put(o, k, v);
	}

	// ---- ids and lookups ----

	int nextId(String kind, List<JSONObject> list, int base) {
		Integer n = counters.get(kind);
		if (n == null) {
			n = base;
			for (JSONObject o : list) {
				n = Math.max(n, o.optInt("id"));
			}
		}
		n = n + 1;
		counters.put(kind, n);
		return n;
	}

	static JSONObject byId(List<JSONObject> list, int id) {
		for (JSONObject o : list) {
			if (o.optInt("id", Integer.MIN_VALUE) == id) {
				return o;
			}
		}
		return null;
	}

	JSONObject user(int id) {
		return byId(users, id);
	}

	JSONObject userByMobile(String mobile) {
		for (JSONObject u : users) {
			if (mobile.equals(u.optString("mobile"))) {
				return u;
			}
		}
		return null;
	}

	JSONObject userByHuanxin(String name) {
		for (JSONObject u : users) {
			if (name.equals(u.optString("huanxin_username"))) {
				return u;
			}
		}
		return null;
	}

	JSONObject course(int id) {
		return byId(courses, id);
	}

	JSONObject tag(int id) {
		return byId(tags, id);
	}

	JSONObject article(int id) {
		return byId(articles, id);
	}

	/** Creates a user with the defaults a fresh account has. */
	JSONObject newUser(String mobile) {
		JSONObject u = new JSONObject();
		int id = nextId("user", users, 0);
		put(u, "id", id);
		put(u, "mobile", mobile);
		put(u, "password", "");
		put(u, "nickname", "用户" + (mobile.length() >= 4 ? mobile.substring(mobile.length() - 4) : mobile));
		put(u, "photo", "");
		put(u, "oneabstract", "");
		put(u, "remark", "");
		put(u, "sex", 0);
		put(u, "birthday", "");
		put(u, "type", "");
		put(u, "city", "北京");
		put(u, "recommendnum", "XUE" + (10000 + id));
		put(u, "huanxin_username", "xue_" + id);
		put(u, "huanxin_password", "hx" + (100000 + id));
		put(u, "privacy_collect", 1);
		put(u, "privacy_order", 1);
		put(u, "privacy_chat", 1);
		put(u, "voucher_iswarn", 1);
		JSONObject w = new JSONObject();
		put(w, "sum", 0);
		put(w, "income", 0);
		put(w, "rebate", 0);
		put(w, "rechargeofCash", 0);
		put(w, "denomination", 0);
		put(u, "wallet", w);
		for (String k : new String[]{"pics", "videos", "attestations", "interest_tags", "transactions"}) {
			put(u, k, new JSONArray());
		}
		users.add(u);
		int welcome = config.optInt("new_user_voucher");
		if (welcome > 0 && byId(voucherTypes, welcome) != null) {
			JSONObject uv = new JSONObject();
			put(uv, "id", nextId("uservoucher", userVouchers, 0));
			put(uv, "voucher", welcome);
			put(uv, "user", id);
			put(uv, "used", 0);
			put(uv, "endtime", System.currentTimeMillis() + 30 * DAY);
			userVouchers.add(uv);
		}
		return u;
	}

	// ---- SMS codes ----

	void putSms(String mobile, String code) {
		sms.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
	}

	String smsCode(String mobile) {
		String[] e = sms.get(mobile);
		return e == null ? null : e[0];
	}

	/** True when code is the valid (10 minutes) code last sent to mobile. */
	boolean checkSms(String mobile, String code) {
		String[] e = sms.get(mobile);
		return e != null && e[0].equals(code.trim())
				&& System.currentTimeMillis() - Long.parseLong(e[1]) < 10 * 60 * 1000L;
	}

	// ---- cities ----

	/** The pinyin key of a city given as pinyin or Chinese name ("北京", "北京市"); "" stays "". */
	String cityKey(String city) {
		if (city == null) {
			return "";
		}
		String c = city.trim();
		if (c.endsWith("市")) {
			c = c.substring(0, c.length() - 1);
		}
		for (JSONObject o : cities) {
			if (c.equalsIgnoreCase(o.optString("pinyin")) || c.equals(o.optString("name"))) {
				return o.optString("pinyin");
			}
		}
		return c.toLowerCase(Locale.ROOT);
	}

	String cityName(String key) {
		for (JSONObject o : cities) {
			if (o.optString("pinyin").equals(key) || o.optString("name").equals(key)) {
				return o.optString("name");
			}
		}
		return key;
	}

	// ---- favourites ----
	// kinds: "user", "course", "article", "tag"

	JSONObject fav(int userId, String kind, int id) {
		for (JSONObject f : favourites) {
			if (f.optInt("user") == userId && kind.equals(f.optString("kind")) && f.optInt("id") == id) {
				return f;
			}
		}
		return null;
	}

	boolean isFav(int userId, String kind, int id) {
		return userId >= 0 && fav(userId, kind, id) != null;
	}

	/** Toggles; true when it is now a favourite. */
	boolean toggleFav(int userId, String kind, int id) {
		JSONObject f = fav(userId, kind, id);
		if (f != null) {
			favourites.remove(f);
			return false;
		}
		f = new JSONObject();
		put(f, "user", userId);
		put(f, "kind", kind);
		put(f, "id", id);
		put(f, "time", System.currentTimeMillis());
		favourites.add(f);
		return true;
	}

	int favCount(String kind, int id) {
		int n = 0;
		for (JSONObject f : favourites) {
			if (kind.equals(f.optString("kind")) && f.optInt("id") == id) {
				n++;
			}
		}
		return n;
	}

	/** The ids a user has favourited of a kind, newest first. */
	List<Integer> favIds(int userId, String kind) {
		List<Integer> l = new ArrayList<Integer>();
		for (int i = favourites.size() - 1; i >= 0; i--) {
			JSONObject f = favourites.get(i);
			if (f.optInt("user") == userId && kind.equals(f.optString("kind"))) {
				l.add(f.optInt("id"));
			}
		}
		return l;
	}

	/** Users following userId, newest first. */
	List<Integer> followers(int userId) {
		List<Integer> l = new ArrayList<Integer>();
		for (int i = favourites.size() - 1; i >= 0; i--) {
			JSONObject f = favourites.get(i);
			if ("user".equals(f.optString("kind")) && f.optInt("id") == userId) {
				l.add(f.optInt("user"));
			}
		}
		return l;
	}

	// ---- courses ----

	List<JSONObject> sessions(JSONObject c) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = c.optJSONArray("syllabus");
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		Collections.sort(l, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return Long.compare(x.optLong("datetime"), y.optLong("datetime"));
			}
		});
		return l;
	}

	JSONObject session(int syllabusId) {
		for (JSONObject c : courses) {
			for (JSONObject s : sessions(c)) {
				if (s.optInt("id") == syllabusId) {
					return s;
				}
			}
		}
		return null;
	}

	/** The next session still to come, or the last one, or null. */
	JSONObject nextSession(JSONObject c) {
		List<JSONObject> l = sessions(c);
		long now = System.currentTimeMillis();
		for (JSONObject s : l) {
			if (s.optLong("datetime") > now) {
				return s;
			}
		}
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	boolean isOver(JSONObject c) {
		if (c.optInt("isover") == 1) {
			return true;
		}
		JSONObject s = nextSession(c);
		return s == null || s.optLong("datetime") <= System.currentTimeMillis();
	}

	/** Places left over the sessions still to come. */
	int stockLeft(JSONObject c) {
		int n = 0;
		long now = System.currentTimeMillis();
		for (JSONObject s : sessions(c)) {
			if (s.optLong("datetime") > now) {
				n += Math.max(0, s.optInt("stock"));
			}
		}
		return n;
	}

	boolean hasTag(JSONObject c, int tagId) {
		JSONArray a = c.optJSONArray("tags");
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optInt(i) == tagId) {
				return true;
			}
		}
		return false;
	}

	boolean inWeekend(JSONObject c) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		int dow = cal.get(Calendar.DAY_OF_WEEK);
		long start;
		long end;
		if (dow == Calendar.SUNDAY) {
			start = cal.getTimeInMillis() - DAY;
			end = start + 2 * DAY;
		} else {
			start = cal.getTimeInMillis() + (Calendar.SATURDAY - dow) * DAY;
			end = start + 2 * DAY;
		}
		long now = System.currentTimeMillis();
		for (JSONObject s : sessions(c)) {
			long t = s.optLong("datetime");
			if (t >= start && t < end && t > now) {
				return true;
			}
		}
		return false;
	}

	/** Courses in a city ("" = any), not hidden, hottest first. */
	List<JSONObject> coursesIn(String city) {
		String key = cityKey(city);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : courses) {
			if (c.optInt("hidden") == 1) {
				continue;
			}
			if (key.isEmpty() || key.equals(c.optString("city"))) {
				l.add(c);
			}
		}
		sortBy(l, "hotsort", true);
		return l;
	}

	static void sortBy(List<JSONObject> l, final String key, final boolean desc) {
		Collections.sort(l, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				int r = Double.compare(x.optDouble(key, 0), y.optDouble(key, 0));
				return desc ? -r : r;
			}
		});
	}

	// ---- formats ----

	static String fmt(long t, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t));
	}

	/** "05月16日 周六 14:00" */
	static String dateStr(long t) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(t);
		return fmt(t, "MM月dd日") + " " + WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1] + " " + fmt(t, "HH:mm");
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** "800m" / "3.2km" from the caller to the course, "" without a position. */
	static String distance(JSONObject c, Call call) {
		double km = distanceKmTo(c, call);
		if (Double.isNaN(km)) {
			return "";
		}
		if (km < 1) {
			return Math.round(km * 1000) + "m";
		}
		return String.format(Locale.ROOT, "%.1fkm", km);
	}

	static double distanceKmTo(JSONObject c, Call call) {
		if (call == null || Double.isNaN(call.lat()) || Double.isNaN(call.lng()) || !c.has("place_x")) {
			return Double.NaN;
		}
		return distanceKm(call.lat(), call.lng(), c.optDouble("place_x"), c.optDouble("place_y"));
	}

	String courseTime(JSONObject c) {
		JSONObject s = nextSession(c);
		return s == null ? "时间待定" : dateStr(s.optLong("datetime"));
	}

	/** The Course / TcrModel shape (v3_3_0.bean.Course, sm.xue.model.TcrModel). */
	JSONObject courseV2(JSONObject c, Call call) {
		JSONObject o = new JSONObject();
		int id = c.optInt("id");
		JSONObject tag = firstTag(c);
		put(o, "courseid", id);
		put(o, "headphoto", c.optString("photo"));
		put(o, "title", c.optString("title"));
		put(o, "course_vice_title", c.optString("vice_title"));
		put(o, "course_time", courseTime(c));
		put(o, "coursesite", c.optString("site"));
		put(o, "coursedistance", distance(c, call));
		put(o, "collectcount", favCount("course", id));
		put(o, "course_isover", isOver(c) ? 1 : 0);
		put(o, "iscollect", call != null && isFav(call.userId(), "course", id) ? 1 : 0);
		put(o, "courseprice", c.optInt("price"));
		put(o, "old_courseprice", c.optInt("old_price"));
		put(o, "courseprice_suffix", c.optString("price_suffix"));
		put(o, "course_new_havecount", stockLeft(c));
		put(o, "course_attributesubjectname_type", tag == null ? -1 : tag.optInt("id"));
		put(o, "course_attributesubjectname", tag == null ? c.optString("subject_name") : tag.optString("name"));
		put(o, "course_fenleiphoto", c.optString("fenleiphoto"));
		put(o, "courseplacex", c.optDouble("place_x", 0));
		put(o, "courseplacey", c.optDouble("place_y", 0));
		put(o, "course_place_x", String.valueOf(c.optDouble("place_x", 0)));
		put(o, "course_place_y", String.valueOf(c.optDouble("place_y", 0)));
		put(o, "coursetype", c.optInt("coursetype"));
		put(o, "hotsort", c.optInt("hotsort"));
		return o;
	}

	JSONObject firstTag(JSONObject c) {
		JSONArray a = c.optJSONArray("tags");
		return a == null || a.length() == 0 ? null : tag(a.optInt(0));
	}

	/** The CourseModel shape (sm.xue.model.CourseModel; orders, pay detail, HotCourseView). */
	JSONObject courseModel(JSONObject c, Call call) {
		JSONObject o = new JSONObject();
		int id = c.optInt("id");
		JSONObject next = nextSession(c);
		put(o, "courseid", id);
		put(o, "course_photo", c.optString("photo"));
		put(o, "course_title", c.optString("title"));
		put(o, "course_vice_title", c.optString("vice_title"));
		put(o, "course_collect_count", favCount("course", id));
		put(o, "course_iscollect", call != null && isFav(call.userId(), "course", id) ? 1 : 0);
		put(o, "course_datetime", next == null ? "" : String.valueOf(next.optLong("datetime")));
		put(o, "course_datetime_str", courseTime(c));
		put(o, "course_site", c.optString("site"));
		put(o, "course_coursesite", c.optString("site"));
		put(o, "course_detailplace", c.optString("detailplace"));
		put(o, "course_distance", distance(c, call));
		put(o, "course_price", String.valueOf(c.optInt("price")));
		put(o, "course_old_price", String.valueOf(c.optInt("old_price")));
		put(o, "courseprice_suffix", c.optString("price_suffix"));
		put(o, "course_teacherway", c.optString("teacherway"));
		put(o, "course_place_x", String.valueOf(c.optDouble("place_x", 0)));
		put(o, "course_place_y", String.valueOf(c.optDouble("place_y", 0)));
		return o;
	}

	/** The TeacherModel shape (hotsubjectV2 teacher_arr). */
	JSONObject teacherModel(JSONObject u, Call call) {
		JSONObject o = new JSONObject();
		int id = u.optInt("id");
		put(o, "userid", id);
		put(o, "userphoto", u.optString("photo"));
		put(o, "nickname", u.optString("nickname"));
		put(o, "usertype", u.optString("type"));
		put(o, "oneabtract", u.optString("oneabstract"));
		put(o, "oneabstract", u.optString("oneabstract"));
		put(o, "iscollect", call != null && isFav(call.userId(), "user", id) ? 1 : 0);
		put(o, "collectcount", favCount("user", id));
		return o;
	}

	/** The teacher_* shape (article content, SeachByTagResult, GetOtherUserDetailV3Result). */
	JSONObject teacherV2(JSONObject u, Call call) {
		JSONObject o = new JSONObject();
		int id = u.optInt("id");
		put(o, "teacher_id", id);
		put(o, "teacher_nickname", u.optString("nickname"));
		put(o, "teacher_type", u.optString("type"));
		put(o, "teacher_photo", u.optString("photo"));
		put(o, "teacher_oneabstract", u.optString("oneabstract"));
		put(o, "teacher_oneabtract", u.optString("oneabstract"));
		put(o, "teacher_isown", call != null && call.userId() == id ? 1 : 0);
		int fav = call != null && isFav(call.userId(), "user", id) ? 1 : 0;
		put(o, "teacher_iscollect", fav);
		put(o, "iscollect", fav);
		return o;
	}

	List<JSONObject> coursesOf(int teacherId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : courses) {
			if (c.optInt("teacher_id") == teacherId && c.optInt("hidden") != 1) {
				l.add(c);
			}
		}
		return l;
	}

	boolean isTeacher(JSONObject u) {
		return u.optInt("is_teacher") == 1 || !coursesOf(u.optInt("id")).isEmpty();
	}

	static int age(String birthday) {
		if (birthday == null || birthday.length() < 4) {
			return 0;
		}
		try {
			int y = Integer.parseInt(birthday.substring(0, 4));
			int a = Calendar.getInstance().get(Calendar.YEAR) - y;
			if (birthday.length() >= 10) {
				String md = birthday.substring(5, 10);
				if (fmt(System.currentTimeMillis(), "MM-dd").compareTo(md) < 0) {
					a--;
				}
			}
			return Math.max(0, a);
		} catch (Exception e) {
			return 0;
		}
	}

	static String constellation(String birthday) {
		if (birthday == null || birthday.length() < 10) {
			return "";
		}
		try {
			int m = Integer.parseInt(birthday.substring(5, 7));
			int d = Integer.parseInt(birthday.substring(8, 10));
			String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
			int[] edges = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
			return d < edges[m - 1] ? names[m - 1] : names[m];
		} catch (Exception e) {
			return "";
		}
	}

	/** The user_* shape (ToUserCenterModel, UserBean, UserRemarkResult). */
	JSONObject userV2(JSONObject u) {
		JSONObject o = new JSONObject();
		int id = u.optInt("id");
		String bd = u.optString("birthday");
		put(o, "user_id", String.valueOf(id));
		put(o, "user_mobile", u.optString("mobile"));
		put(o, "user_recommendnum", u.optString("recommendnum"));
		put(o, "user_photo", u.optString("photo"));
		put(o, "user_photo_small", u.optString("photo"));
		put(o, "user_nickname", u.optString("nickname"));
		put(o, "user_oneabstract", u.optString("oneabstract"));
		put(o, "user_remark", u.optString("remark"));
		put(o, "user_sex", u.optInt("sex"));
		put(o, "user_birthday", bd);
		put(o, "user_age", String.valueOf(age(bd)));
		put(o, "user_constellation", constellation(bd));
		put(o, "user_type", u.optString("type"));
		put(o, "user_city", u.optString("city"));
		put(o, "user_fave_count", favIds(id, "user").size());
		put(o, "user_faveme_count", followers(id).size());
		put(o, "user_notlookinfo_count", String.valueOf(unreadCount(id)));
		put(o, "user_huanxin_username", u.optString("huanxin_username"));
		put(o, "user_huanxin_password", u.optString("huanxin_password"));
		put(o, "issetpw", u.optString("password").isEmpty() ? 1 : 0);
		return o;
	}

	int unreadCount(int userId) {
		int n = 0;
		for (JSONObject m : systemMessages) {
			if ((m.optInt("user") == userId || m.optInt("user") == 0) && !readBy(m, userId)) {
				n++;
			}
		}
		for (JSONObject q : quests) {
			if (q.optInt("user") == userId && q.has("reply_content") && q.optInt("reply_islook") == 0) {
				n++;
			}
		}
		return n;
	}

	static boolean readBy(JSONObject m, int userId) {
		JSONArray r = m.optJSONArray("read_by");
		for (int i = 0; r != null && i < r.length(); i++) {
			if (r.optInt(i) == userId) {
				return true;
			}
		}
		return false;
	}

	static void markRead(JSONObject m, int userId) {
		if (readBy(m, userId)) {
			return;
		}
		JSONArray r = m.optJSONArray("read_by");
		if (r == null) {
			r = new JSONArray();
			put(m, "read_by", r);
		}
		r.put(userId);
	}

	/** Adds an activity-feed entry ("info_type" 0 booked, 1 followed, 2 favourited a teacher, 3 a course). */
	void addDynamic(int ownerId, int actorId, int type, int courseId, String context) {
		JSONObject d = new JSONObject();
		put(d, "id", nextId("dynamic", dynamics, 0));
		put(d, "owner", ownerId);
		put(d, "actor", actorId);
		put(d, "type", type);
		put(d, "course", courseId);
		put(d, "context", context);
		put(d, "islook", 0);
		put(d, "time", System.currentTimeMillis());
		dynamics.add(d);
	}
}
