// Stand-in for the Sina Weibo share SDK (not served); plain stand-in: a piece of content of a
// Weibo message.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
}
