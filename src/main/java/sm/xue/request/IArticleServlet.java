/*
 * Sends article and activity column requests. Each public method fills a JSONObject with its keys,
 * then send wraps it as the form params method and servicestr in a POST added to the shared Volley
 * request queue, together with the given listeners. Location and city come from
 * IRecommendServlet's package-private helpers, which leave their keys out when no value is known.
 */
package sm.xue.request;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.util.L;

/**
 * 文章与活动栏目（/IArticleServlet）
 */
public class IArticleServlet {

	/**
	 * Every method of this class posts to this one endpoint; the operation is named by the method
	 * parameter.
	 */
	private static final String URL = "http://203.0.113.10:7521/IArticleServlet";

	/**
	 * 首页栏目的活动列表 {tagid:activityId, pageindex, nowx?, nowy?, city?}
	 */
	public static void findTeacherCourseReleaseForColRowByTagId(int activityId, int pageIndex,
			Listener<JSONObject> listener, ErrorListener erroListener) {
		// If building the JSON throws, the trace is printed and nothing is sent, so neither
		// listener is called.
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("tagid", activityId);
			jsonP.put("pageindex", pageIndex);
			// Coordinates come as a pair or not at all, and city is optional, so the body holds
			// two to five keys.
			IRecommendServlet.putLocation(jsonP);
			IRecommendServlet.putCity(jsonP);
			send("findTeacherCourseReleaseForColRowByTagId", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 某文章专栏的文章 {article_subject_id:activityId, pageindex, article_type}
	 * 
	 * @param articleType 0 文章，1 视频
	 */
	public static void findArticleByArticleSubjectId(int activityId, int pageIndex, int articleType,
			Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			// Article lists carry neither location nor city.
			JSONObject jsonP = new JSONObject();
			jsonP.put("article_subject_id", activityId);
			jsonP.put("pageindex", pageIndex);
			jsonP.put("article_type", articleType);
			send("findArticleByArticleSubjectId", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文章详情 {article_id}
	 */
	public static void findArticleById(int articleId, Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("article_id", articleId);
			// Article detail sends location but not city.
			IRecommendServlet.putLocation(jsonP);
			send("findArticleById", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文章详情页的热门文章 {article_id}
	 */
	public static void findArticleByIdForHotOthers(int articleId, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("article_id", articleId);
			send("findArticleByIdForHotOthers", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void send(String method, JSONObject jsonP, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		// For example, findArticleById(12, ...) with no location posts method=findArticleById and
		// servicestr={"article_id":12}.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("servicestr", jsonP.toString());
		TelteTroJSONRequest jsonRequest = new TelteTroJSONRequest(Method.POST,// request type
				URL, listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		L.e("url----->" + jsonRequest.getUrl() + params);
	}
}
