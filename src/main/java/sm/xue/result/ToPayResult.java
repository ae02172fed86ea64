/*
 * Reads an order's ids, price and title, plus a set of payment-signing parameters, from one JSON
 * object. Every value is taken as the server sends it.
 */
package sm.xue.result;

import org.json.JSONObject;

public class ToPayResult {
	/* response item content */
	public String code;
	public String description;

	public int userid;
	public int orderid;
	public int courseid;
	public String price;
	public String title;

	public String appId;// 应用ID
	public String timeStamp;// 时间戳
	public String nonceStr;// 随机串
	public String partnerId;// 微信支付分配的商户号
	public String prepayId;// 预支付交易会话ID
	public String pre_package;// 扩展字段
	public String signType;// 微信签名方式
	public String paySign;// 微信签名

	public void parse(JSONObject response_json) {

		code = response_json.optString("code");
		description = response_json.optString("description");
		// The ids have no fallback, so a missing or non-numeric one reads as 0.
		userid = response_json.optInt("userid");
		orderid = response_json.optInt("orderid");
		courseid = response_json.optInt("courseid");
		price = response_json.optString("price");
		title = response_json.optString("title");

		// Each signing field is read under a key that matches its field name and stays a string,
		// timeStamp included. A missing key gives an empty string.
		appId = response_json.optString("appId");
		timeStamp = response_json.optString("timeStamp");
		nonceStr = response_json.optString("nonceStr");
		partnerId = response_json.optString("partnerId");
		prepayId = response_json.optString("prepayId");
		// This is the only signing value whose key uses an underscore, pre_package, matching its
		// field name.
		pre_package = response_json.optString("pre_package");
		signType = response_json.optString("signType");
		paySign = response_json.optString("paySign");

	}

}
