// Stand-in for the Sina Weibo share SDK (not served); plain stand-in: a request to the Weibo app.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	public String transaction;
}
