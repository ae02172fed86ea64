/*
 * Shares a web page link to WeChat. The constructor creates and registers the API client and, when
 * given both an intent and a handler, lets the SDK deliver the result carried by that intent to
 * the handler. sendUrlLinkReq uses whatever setInformation stored last, all null before it is
 * called, and builds a page message with the app icon as thumbnail, sent to the timeline for type
 * 0 and to a chat otherwise.
 */
package com.teltetro.share;

import java.io.ByteArrayOutputStream;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teltetro.uitls.BUtilities;

import sm.xue.R;

/**
 * 微信网页分享：标题、描述、链接，缩略图为应用图标。
 * sendUrlLinkReq(0) 分享到朋友圈，sendUrlLinkReq(1) 分享给微信好友。
 * 传入 handler 时，用它处理微信带回的 intent（分享结果）。
 */
public class FriendZoneShare {

	/** 朋友圈 */
	public static final int TYPE_FRIEND_ZONE = 0;
	/** 微信好友 */
	public static final int TYPE_FRIEND = 1;

	private static final int THUMB_SIZE = 150;

	private Context context;
	private IWXAPI api;
	private String title;
	private String description;
	private String url;

	public FriendZoneShare(Context context, Intent intent, IWXAPIEventHandler handler) {
		this.context = context;
		// The false argument asks the SDK not to check the app signature.
		api = WXAPIFactory.createWXAPI(context, WXCommon.APP_ID, false);
		api.registerApp(WXCommon.APP_ID);
		if (handler != null && intent != null) {
			api.handleIntent(intent, handler);
		}
	}

	/**
	 * 设置分享内容
	 */
	public void setInformation(String title, String description, String url) {
		this.title = title;
		this.description = description;
		this.url = url;
	}

	/**
	 * 发送网页分享
	 * 
	 * @param type 0 朋友圈，1 微信好友
	 */
	public void sendUrlLinkReq(int type) {
		if (!api.isWXAppInstalled()) {
			BUtilities.showToast(context, "您还未安装微信客户端");
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		msg.thumbData = getThumbData();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp keeps transaction ids distinct between shares.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Any type other than 0, not only 1, goes to a chat.
		req.scene = type == TYPE_FRIEND_ZONE ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		// false means the request did not reach WeChat; true says nothing about whether the user
		// finished the share.
		if (!api.sendReq(req)) {
			BUtilities.showToast(context, "分享失败");
		}
	}

	/** 应用图标缩略图（不超过32K） */
	private byte[] getThumbData() {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		if (bmp == null) {
			return null;
		}
		// Scaled to 150x150 whatever the icon's aspect ratio.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		// Re-encodes at lower JPEG quality until the data fits in 32 KB: quality goes 90, 80 and
		// so on, and after the try at 20 the quality is 10, which ends the loop, so the result may
		// still exceed 32 KB.
		do {
			// reset drops the previous attempt so only the latest encoding is returned.
			out.reset();
			thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
			quality -= 10;
		} while (out.size() > 32 * 1024 && quality > 10);
		return out.toByteArray();
	}
}
