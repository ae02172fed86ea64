// Stand-in for the WeChat SDK (not served); plain stand-in: a message to share.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	/** The thumbnail, JPEG or PNG bytes (WeChat takes at most 32 KB). */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
