/*
 * Sends user-related POST requests through the queue returned by
 * TelteTroRequestManager.getInstance(). Each request names a server method in the "method" form
 * parameter. When the method needs arguments, they go as a JSON string under "servicestr". Every
 * method builds a request whose success listener passes the JSON response to the caller's callback
 * with status 0, and whose error listener passes status 1 and null. The methods return once the
 * request is queued, and the result arrives later through the callback.
 */
package com.teltetro.common;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 网络请求协议的具体封装，供其他类或Activity使用
 */
public final class BNetworkWrapper {

	static final String TAG = "BNetworkWrapper";

	// 根据id获取用户信息
	public static final void getUserInfo(final int userid,
			final IAsyncDataCallback<JSONObject> callback) {
		// On success the callback gets status 0 and the response; on any Volley error it gets
		// status 1 and null. Callers must check the status before reading the response.
		TelteTroJSONRequest request = new TelteTroJSONRequest(Method.POST,
				"http://www.app.example/IUserServlet", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						callback.callback(0, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.callback(1, null);
					}
				});
		HashMap<String, String> param = new HashMap<String, String>();

		// The user id is wrapped in a JSON object and sent as its string form; for example, userid
		// 42 becomes {"userid":42} under servicestr.
		JSONObject temp = new JSONObject();
		try {
			temp.put("userid", userid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		param.put("method", "getOtherUserDetail");
		param.put("servicestr", temp.toString());
		request.setParams(param);
		TelteTroRequestManager.getInstance().getRequestQueue().add(request);

	}

	// 根据标签获取用户信息
	public static final void getUserForList(
			final IAsyncDataCallback<JSONObject> callback) {
		// Sends only the method name, with no servicestr, and goes to IUserCenterServlet instead
		// of IUserServlet.
		TelteTroJSONRequest request = new TelteTroJSONRequest(Method.POST,
				"http://www.app.example/IUserCenterServlet", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						callback.callback(0, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.callback(1, null);
					}
				});
		HashMap<String, String> param = new HashMap<String, String>();

		param.put("method", "getUserForList");
		request.setParams(param);
		TelteTroRequestManager.getInstance().getRequestQueue().add(request);

	}

	/**
	 * Overloads getUserInfo(int, callback). With no user id, it asks for method getUserInfo
	 * instead of getOtherUserDetail and sends no servicestr.
	 */
	public static final void getUserInfo(
			final IAsyncDataCallback<JSONObject> callback) {

		TelteTroJSONRequest questJsonRequest = new TelteTroJSONRequest(
				Method.POST, "http://www.app.example/IUserServlet",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						callback.callback(0, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.callback(1, null);
					}
				});

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method", "getUserInfo");

		questJsonRequest.setParams(param);
		TelteTroRequestManager.getInstance().getRequestQueue()
				.add(questJsonRequest);

	}

	/**
	 * Has the same servlet and request shape as getUserInfo(callback), but asks for method
	 * getUserDetail.
	 */
	public static final void getUserInfoDetail(
			final IAsyncDataCallback<JSONObject> callback) {

		TelteTroJSONRequest questJsonRequest = new TelteTroJSONRequest(
				Method.POST, "http://www.app.example/IUserServlet",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						callback.callback(0, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.callback(1, null);
					}
				});

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method", "getUserDetail");

		questJsonRequest.setParams(param);
		TelteTroRequestManager.getInstance().getRequestQueue()
				.add(questJsonRequest);
	}

	/**
	 * Asks IUserServlet for method loginOut with no arguments. Status 0 only means a reply
	 * arrived, so the caller reads the outcome from the response.
	 */
	public static final void logout(final IAsyncDataCallback<JSONObject> callback) {
		
		TelteTroJSONRequest questJsonRequest = new TelteTroJSONRequest(Method.POST,
				"http://www.app.example/IUserServlet", new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							callback.callback(0, response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							callback.callback(1, null);
						}
					});
		
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method", "loginOut");

		questJsonRequest.setParams(param);
		TelteTroRequestManager.getInstance().getRequestQueue().add(questJsonRequest);
	}

	/**
	 * Sends favid and tagtype together under servicestr with method favFocus; for example, favid 7
	 * and tagtype 1 are sent as an object holding "favid":7 and "tagtype":1.
	 */
	public static final void fav(final int favid,final int tagtype, final IAsyncDataCallback<JSONObject> callback) {

		TelteTroJSONRequest questJsonRequest = new TelteTroJSONRequest(
				Method.POST, "http://www.app.example/IUserServlet",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						callback.callback(0, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.callback(1, null);
					}
				});

		HashMap<String, String> param = new HashMap<String, String>();

		JSONObject temp = new JSONObject();
		try {
			temp.put("favid", favid);
			temp.put("tagtype", tagtype);
		} catch (Exception e) {
			e.printStackTrace();
		}

		param.put("method", "favFocus");
		param.put("servicestr", temp.toString());
		questJsonRequest.setParams(param);
		TelteTroRequestManager.getInstance().getRequestQueue()
				.add(questJsonRequest);
	}
}
