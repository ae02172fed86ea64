/*
 * Shares a fixed text message to a WeChat chat through the WeChat SDK. The constructor runs first,
 * creating the API object and registering the app id from WXCommon. sendReq then builds a text
 * object, wraps it in a media message and sends it as a request. The handler callbacks only log.
 */
package com.teltetro.share;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinShare implements IWXAPIEventHandler {
	IWXAPI api;
	/**
	 * 创建微信接口并注册应用
	 * 
	 * @param context
	 */
	public WeixinShare(Context context) {
		api = WXAPIFactory.createWXAPI(context, WXCommon.APP_ID, true);
		api.registerApp(WXCommon.APP_ID);
	}

	/**
	 * 点击分享进行分享
	 */
	public void sendReq() {

		String text = "xdsm_test";
		// 初始化一个 WXTextObject 对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		// 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = "xdsm_description";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 发送请求的事务唯一标识，在回调时会原样返回
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// 发送类型设置为分享到微信朋友
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	
	@Override
	public void onReq(BaseReq req) {
		// Both callbacks log at error level with an empty tag, passing the object's string form.
		Log.e("", "BaseReq : " + req);
	}

	@Override
	public void onResp(BaseResp baseResp) {

		Log.e("", "BaseResp : " + baseResp);
	}

}
