/*
 * Callback pair for a request: a JSON result on success, a Volley error on failure.
 */
package com.teltetro.volley;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface RequestListener {
	
	public void requestSuccess(JSONObject jsonObject);

	public void requestError(VolleyError volleyError);
}
