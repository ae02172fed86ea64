/*
 * Volley request that sends a form body taken from a map set after construction, and turns the
 * reply body into a JSONObject for the listener.
 */
package com.teltetro.volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 表单 POST（method、servicestr），应答为 JSON 对象；会话由 {@link TelteTroRequestManager} 带上
 */
public class TelteTroJSONRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> listener;
	private Map<String, String> params;

	public TelteTroJSONRequest(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	/**
	 * Must be set before the queue sends the request; if it is left null, Volley sends no form
	 * body.
	 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, and UTF-8 is used when none is
			// given.
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// Passing the parsed cache headers lets the queue's disk cache store and reuse the
			// reply.
			return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both a bad charset and a body that is not a JSON object reach the error listener as
			// a ParseError.
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
