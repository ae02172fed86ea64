// Stand-in for the WeChat SDK (not served); plain stand-in: a sign-in request and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {

		public String scope;
		public String state;
	}

	/** The WeChat app's answer to a Req: the authorisation code the server exchanges. */
	public static class Resp extends BaseResp {

		public String code;
		public String state;
	}
}
