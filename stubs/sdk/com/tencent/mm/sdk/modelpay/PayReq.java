// Stand-in for the WeChat SDK (not served); plain stand-in: a pay request (the WeChat app is not
// installed, so IWXAPI.sendReq answers false and nothing is paid).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
	public String extData;

	public boolean checkArgs() {
		return appId != null && appId.length() > 0 && prepayId != null && prepayId.length() > 0;
	}
}
