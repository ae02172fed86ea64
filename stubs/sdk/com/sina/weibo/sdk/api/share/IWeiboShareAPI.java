// Stand-in for the Sina Weibo share SDK (not served); plain stand-in: the Weibo app is not
// installed.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

	boolean registerApp();

	boolean isWeiboAppInstalled();

	/** Hands a request to the Weibo app; false when it could not be sent. */
	boolean sendRequest(BaseRequest request);
}
