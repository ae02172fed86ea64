/*
 * Caches each tag's first page under three SharedPreferences keys formed by appending the tag id,
 * e.g. tag 7 uses key_course_list_info_7, key_course_list_time_7 and key_course_list_city_7. The
 * singleton keeps no state of its own; setCourseListInfo writes all three keys, and
 * getCourseListInfo checks content, then age, then city.
 */
package sm.xue.model;

import com.teltetro.MyApplication;
import com.teltetro.uitls.SharedPreferencesUtil;

/**
 * 本地缓存：每个标签的活动列表第一页（mains 的应答 JSON），存在 SharedPreferences 中。
 * 缓存只在同一城市、保存后 {@link #MAX_AGE} 毫秒内有效；否则 getCourseListInfo 返回 ""，
 * 调用者解析失败后会重新请求。
 */
public class LocalInfo {

	/** 缓存有效时长：10分钟 */
	public static final long MAX_AGE = 10 * 60 * 1000L;

	private static final String KEY_INFO = "key_course_list_info_";
	private static final String KEY_TIME = "key_course_list_time_";
	private static final String KEY_CITY = "key_course_list_city_";

	private static LocalInfo instance;

	private LocalInfo() {
	}

	public static synchronized LocalInfo getInstance() {
		if (instance == null) {
			instance = new LocalInfo();
		}
		return instance;
	}

	/**
	 * 取某标签的活动列表第一页缓存
	 * 
	 * @return 缓存的 JSON 文本；没有缓存、缓存过期或城市已变时返回 ""
	 */
	public String getCourseListInfo(int tagId) {
		String info = SharedPreferencesUtil.getStringSharedPreference(MyApplication.getContext(), KEY_INFO + tagId, "");
		if (info.length() == 0) {
			return "";
		}
		long time = SharedPreferencesUtil.getLongSharedPreference(MyApplication.getContext(), KEY_TIME + tagId, 0L);
		long age = System.currentTimeMillis() - time;
		// A negative age means the saved time is ahead of the clock, and it is rejected too.
		// Example: saved at 1,000,000 and read at 1,700,000 gives age 700,000, above 600,000, so
		// "" is returned; an age of exactly 600,000 still passes.
		if (age < 0 || age > MAX_AGE) {
			return "";
		}
		String city = SharedPreferencesUtil.getStringSharedPreference(MyApplication.getContext(), KEY_CITY + tagId, "");
		if (!city.equals(currentCity())) {
			return "";
		}
		return info;
	}

	/**
	 * 保存某标签的活动列表第一页
	 * 
	 * @param json 应答 JSON 文本
	 * @param time 保存时间(ms)
	 */
	public void setCourseListInfo(int tagId, String json, long time) {
		// A null json is stored as "", which the reader treats as no cache.
		SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), KEY_INFO + tagId, json == null ? "" : json);
		SharedPreferencesUtil.saveLongSharedPreference(MyApplication.getContext(), KEY_TIME + tagId, time);
		SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), KEY_CITY + tagId, currentCity());
	}

	/** 当前选择的城市（拼音） */
	private String currentCity() {
		return SharedPreferencesUtil.getStringSharedPreference(MyApplication.getContext(), "city", "");
	}
}
