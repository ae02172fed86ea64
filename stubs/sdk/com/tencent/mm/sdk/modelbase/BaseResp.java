// Stand-in for the WeChat SDK (not served); plain stand-in: an answer of the WeChat app (none
// comes, the app is not installed).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** ErrCode.ERR_OK (0) when the user agreed */
	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
