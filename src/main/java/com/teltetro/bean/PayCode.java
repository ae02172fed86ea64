/*
 * Holds a payment code, its description and a password flag; getJsonCode builds one from JSON.
 */
package com.teltetro.bean;

import org.json.JSONObject;

public class PayCode {
	public String code;

	public String description;

	/**
	 * 是否需要密码
	 */

	public int password;
	
	/**
	 * Missing keys become an empty string or 0, because optString and optInt return defaults
	 * instead of throwing.
	 */
	public static PayCode getJsonCode(JSONObject json){
		PayCode mPayCode = new PayCode();
		mPayCode.code = json.optString("code");
		mPayCode.description = json.optString("description");
		mPayCode.password = json.optInt("password");
		return mPayCode;
	}
}
