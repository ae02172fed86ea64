// Stand-in for the Sina Weibo share SDK (not served); plain stand-in: a Weibo message of text, a
// picture and a link.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
