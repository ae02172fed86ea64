/*
 * Takes WeChat's callback intents and, after a successful authorisation, leaves the returned code
 * in Common.WX_CODE for the next screen that reads it. onCreate and onNewIntent both hand the
 * intent to the WeChat API with this activity as handler and then finish at once, so the activity
 * never stays on screen.
 */
package sm.xue.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teltetro.common.Common;
import com.teltetro.share.WXCommon;

/**
 * 微信回调（包名.wxapi.WXEntryActivity）：授权成功时把授权码写入 Common.WX_CODE，
 * 回到发起授权的界面（LoginOrRegistActivity、ThreeBindActivity）后由其 onResume 拿去登录或绑定。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WXCommon.APP_ID, false);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// A response of any other type, or one with an error code, leaves WX_CODE unchanged.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Common.WX_CODE = ((SendAuth.Resp) resp).code;
		}
	}
}
