/*
 * Reads the settings page's voucher warning flag, city and WeChat binding status and nickname from
 * a JSON object.
 */
package sm.xue.result;

import org.json.JSONObject;

public class TosetResult {
	public String code;
	public String description;
	public int voucherIswarn;
	public String usercity;
	public int wxBind;
	public String wxName;
	public void parse(JSONObject responseToJson) {
		code = responseToJson.optString("code");
		description = responseToJson.optString("description");
		// No fallback is given, so a missing voucher_iswarn reads as 0.
		voucherIswarn = responseToJson.optInt("voucher_iswarn");
		usercity = responseToJson.optString("usercity");
		// The binding status defaults to 0 and the nickname to an empty string when absent.
		wxBind = responseToJson.optInt("weixin_bound_status", 0);
		wxName = responseToJson.optString("weixin_bound_nickname", "");
	}
}
