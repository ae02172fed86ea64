/*
 * Sends home page, tag, list, search and topic requests. Each method fills a JSONObject, adds
 * coordinates and the chosen city through putLocation and putCity where the request needs them,
 * and send posts it as the form params method and servicestr on the shared Volley queue.
 * putLocation and putCity are package-private so the other servlet classes reuse them, and each
 * leaves its keys out when no value is known.
 */
package sm.xue.request;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.baidu.location.BDLocation;
import com.teltetro.MyApplication;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.teltetro.uitls.SharedPreferencesUtil;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.util.L;

/**
 * 首页、标签、活动列表、搜索、专题（/IRecommendV2Servlet）
 */
public class IRecommendServlet {

	/**
	 * Every request of this class posts here; the method parameter names the operation.
	 */
	private static final String URL = "http://203.0.113.10:7521/IRecommendV2Servlet";

	/** 排序：热度 */
	public static final String ORDERBY_HOTSORT = "hotsort";
	/** 排序：价格 */
	public static final String ORDERBY_PRICE = "price";
	/** 排序：距离 */
	public static final String ORDERBY_SCOPE = "scope";

	/**
	 * 首页 {nowx?, nowy?, city?}
	 */
	public static void homePage(Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			// With neither location nor city known, servicestr is just "{}".
			putLocation(jsonP);
			putCity(jsonP);
			send("homePage", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发现页标签 {}
	 */
	public static void tags(Listener<JSONObject> listener, ErrorListener erroListener) {
		// Nothing is put, so no JSONException can arise and no try is needed.
		send("tags", new JSONObject(), listener, erroListener);
	}

	/**
	 * 某标签的活动列表，按推荐（热度）排序
	 */
	public static void mains(int pageIndex, String channelNo, int tagId, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		// Defaults to hotsort with desc 0, hottest first.
		mains(pageIndex, channelNo, tagId, ORDERBY_HOTSORT, 0, listener, erroListener);
	}

	/**
	 * 某标签的活动列表 {pageindex, channel, tagid, orderby, desc, nowx?, nowy?, city?}
	 * 
	 * @param orderBy hotsort 热度 / price 价格 / scope 距离
	 * @param desc 0 按该项的自然顺序（热度最高、价格最低、距离最近在前），1 反过来
	 */
	public static void mains(int pageIndex, String channelNo, int tagId, String orderBy, int desc,
			Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("pageindex", pageIndex);
			// A null channel is sent as "" so the key is always present.
			jsonP.put("channel", channelNo == null ? "" : channelNo);
			jsonP.put("tagid", tagId);
			// A null orderBy falls back to hotsort; any other string goes out unchecked, so
			// callers pass one of the ORDERBY constants.
			jsonP.put("orderby", orderBy == null ? ORDERBY_HOTSORT : orderBy);
			// desc is not checked here; only 0 and 1 are described.
			jsonP.put("desc", desc);
			putLocation(jsonP);
			putCity(jsonP);
			send("mains", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 搜索 {tagtype, tagname, pageindex, nowx?, nowy?}
	 * 
	 * @param tagtype 0 全部，1 人，2 活动，3 地点
	 */
	public static void sendHotSubjectV2(int tagtype, String tagname, int pageIndex, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("tagtype", tagtype);
			jsonP.put("tagname", tagname == null ? "" : tagname);
			jsonP.put("pageindex", pageIndex);
			putLocation(jsonP);
			// Search sends location but no city, and the server method name is hotsubjectV2.
			send("hotsubjectV2", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 兴趣标签 {}
	 */
	public static void findSubjectForShow(Listener<JSONObject> listener, ErrorListener erroListener) {
		send("findSubjectForShow", new JSONObject(), listener, erroListener);
	}

	/**
	 * 某标签下的活动 {softsubject_id, tagid, pageindex, nowx?, nowy?}
	 */
	public static void findCourseBySoftSubjectId(int tagid, int pageIndex, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			// The same id is sent under both softsubject_id and tagid.
			jsonP.put("softsubject_id", tagid);
			jsonP.put("tagid", tagid);
			jsonP.put("pageindex", pageIndex);
			putLocation(jsonP);
			putCity(jsonP);
			send("findCourseBySoftSubjectId", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 某分类下的活动 {coursetype, pageindex, nowx?, nowy?}
	 * 
	 * @param courseType 1~5 分类，0 全部，-1 本周末
	 */
	public void sendSearchByCourseType(int courseType, int pageIndex, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		// An instance method, unlike most here, so callers need an IRecommendServlet object; the
		// class has no instance fields, so any new instance serves.
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("coursetype", courseType);
			jsonP.put("pageindex", pageIndex);
			putLocation(jsonP);
			putCity(jsonP);
			send("searchByCourseType", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 某用户（老师）发布的活动 {tagid:userid, tagtype:1, pageindex, nowx?, nowy?}
	 */
	public void sendSeachByTag(int userid, int pageIndex, Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("tagid", userid);
			// tagtype 1 matches the person code in sendHotSubjectV2's list; the user id travels as
			// tagid.
			jsonP.put("tagtype", 1);
			jsonP.put("pageindex", pageIndex);
			putLocation(jsonP);
			send("seachByTag", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 专题 {dissertationid}
	 */
	public static void findDissertation(String dissertationId, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			// The id is sent as a string; null becomes "".
			jsonP.put("dissertationid", dissertationId == null ? "" : dissertationId);
			send("findDissertation", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void send(String method, JSONObject jsonP, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		// For example, tags() posts method=tags and servicestr={}.
		params.put("servicestr", jsonP.toString());
		TelteTroJSONRequest jsonRequest = new TelteTroJSONRequest(Method.POST,// request type
				URL, listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		L.e("url----->" + jsonRequest.getUrl() + params);
	}

	/** 有定位时附上 nowx（纬度）、nowy（经度） */
	static void putLocation(JSONObject jsonP) throws JSONException {
		// The map plugin is looked up by its simple class name; if it is not registered or has no
		// location, nothing is added.
		BaiduMapPlug baiduMapPlug = (BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
		BDLocation lLoc = baiduMapPlug == null ? null : baiduMapPlug.getLocation();
		// Double.MIN_VALUE in either coordinate counts as no fix, and both keys are skipped
		// together, so nowx and nowy are always sent as a pair or not at all.
		if (lLoc != null && lLoc.getLatitude() != Double.MIN_VALUE && lLoc.getLongitude() != Double.MIN_VALUE) {
			// Sent as strings, e.g. 39.9 becomes "39.9".
			jsonP.put("nowx", String.valueOf(lLoc.getLatitude()));
			jsonP.put("nowy", String.valueOf(lLoc.getLongitude()));
		}
	}

	/** 已选择城市时附上 city（拼音） */
	static void putCity(JSONObject jsonP) throws JSONException {
		// This is the same preference LocalInfo stamps on cached pages, so the cache check and
		// these requests use one city value.
		String city = SharedPreferencesUtil.getStringSharedPreference(MyApplication.getContext(), "city", "");
		// A null or empty value leaves the key out.
		if (city != null && city.length() > 0) {
			jsonP.put("city", city);
		}
	}
}
