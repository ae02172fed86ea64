/*
 * Turns the "attestation" array of a user JSON object into a list of AuthTypeItemBean. Each
 * entry's flag, name, photo and type are copied, and a display label is chosen from the type.
 */
package com.teltetro.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthTypeBean {
	private ArrayList<AuthTypeItemBean> authList;

	public ArrayList<AuthTypeItemBean> getAuthList(JSONObject userInfo) {
		// Each call replaces the stored list, so a null userInfo returns an empty list.
		authList = new ArrayList<AuthTypeItemBean>();
		if (userInfo != null) {
			JSONArray attestation = userInfo.optJSONArray("attestation");
			for (int i = 0; i < attestation.length(); i++) {
				JSONObject temp = attestation.optJSONObject(i);
				AuthTypeItemBean item = new AuthTypeItemBean();
				item.isverify = temp.optInt("isverify");
				item.info = temp.optString("name");
				item.photo = temp.optString("photo");
				item.type = temp.optInt("type");
				// Types 1 to 4 get a fixed Chinese label; any other type leaves name null.
				if (item.type == 1)
					item.name = "身份证";
				else if (item.type == 2)
					item.name = "学历";
				else if (item.type == 3)
					item.name = "微博";
				else if (item.type == 4)
					item.name = "证书及奖状";
				authList.add(item);
			}
		}
		return authList;
	}
}
