/*
 * Creates a WeChat API handle in the constructor, registers the app with it, and sends a fixed
 * text message to a chat session. The request and response callbacks are empty.
 */
package sm.xue.share;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinShare implements IWXAPIEventHandler{
	/**
	 * Set once in the constructor, and sendReq relies on it.
	 */
	IWXAPI api;
	
	public WeixinShare(Context context) {
		// The same id string is passed both to creation and to registration.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}


	public void sendReq() {
		WXTextObject textObj = new WXTextObject();
		textObj.text = "xdsm_test";

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = "xdsm_description";

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Targets a single chat session rather than moments.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// The current time in milliseconds gives each request its own transaction tag, unless two
		// are sent within the same millisecond.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		
		api.sendReq(req);
		
	}
	

	/**
	 * Both callbacks ignore what they receive.
	 */
	@Override
	public void onReq(BaseReq arg0) {

	}


	@Override
	public void onResp(BaseResp arg0) {
	}


}
