// Stand-in for the WeChat SDK (not served); plain stand-in: text content of a message.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
