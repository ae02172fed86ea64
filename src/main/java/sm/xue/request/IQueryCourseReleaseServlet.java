/*
 * Sends course detail, question, review and order requests. Each public method builds its
 * JSONObject, optionally adding coordinates through IRecommendServlet.putLocation, and the private
 * send posts it as the form params method and servicestr on the shared Volley queue with the
 * passed listeners. If building the JSON throws, the trace is printed and no request goes out, so
 * neither listener fires.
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
 * 活动详情、点评、我的订单（/IQueryCourseReleaseV2Servlet）
 */
public class IQueryCourseReleaseServlet {

	/**
	 * All methods here post to this one endpoint and pick the operation through the method
	 * parameter.
	 */
	private static final String URL = "http://203.0.113.10:7521/IQueryCourseReleaseV2Servlet";

	/**
	 * 活动详情 {courseid, nowx?, nowy?}
	 */
	public static void toDetail(int courseid, Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("courseid", courseid);
			// Coordinates are added only when a location fix exists; no city is sent.
			IRecommendServlet.putLocation(jsonP);
			send("toDetail", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向活动发布者提问 {courseid, quest_content}
	 */
	public static void addQuest(int courseid, String content, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("courseid", courseid);
			// A null question is sent as "" so the key is always present; org.json's put would
			// drop a null value instead.
			jsonP.put("quest_content", content == null ? "" : content);
			send("addQuest", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点评订单 {orderid, assess_level, assess_content}
	 */
	public static void addAssess(int orderid, int stars, String content, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("orderid", orderid);
			// stars goes out as given, with no range check here.
			jsonP.put("assess_level", stars);
			jsonP.put("assess_content", content == null ? "" : content);
			send("addAssess", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 某活动的点评 {courseid, pageindex}
	 */
	public static void findAssessByCourseId(int courseid, int pageindex, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("courseid", courseid);
			jsonP.put("pageindex", pageindex);
			// Review lists send no location.
			send("findAssessByCourseId", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 订单详情 {orderid, nowx?, nowy?}
	 */
	public static void sendLookHavOrder(int orderid, Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("orderid", orderid);
			IRecommendServlet.putLocation(jsonP);
			// The server method name is lookHavOrder, not the Java name.
			send("lookHavOrder", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 我的订单 {pageindex, nowx?, nowy?}
	 */
	public static void takepartCourseV3(int pageindex, Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			JSONObject jsonP = new JSONObject();
			jsonP.put("pageindex", pageindex);
			IRecommendServlet.putLocation(jsonP);
			send("takepartCourseV3", jsonP, listener, erroListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same body as the send of the other servlet classes; only URL differs.
	 */
	private static void send(String method, JSONObject jsonP, Listener<JSONObject> listener,
			ErrorListener erroListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		// For example, toDetail(5, ...) with no location fix posts method=toDetail and
		// servicestr={"courseid":5}.
		params.put("servicestr", jsonP.toString());
		TelteTroJSONRequest jsonRequest = new TelteTroJSONRequest(Method.POST,// request type
				URL, listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		L.e("url----->" + jsonRequest.getUrl() + params);
	}
}
