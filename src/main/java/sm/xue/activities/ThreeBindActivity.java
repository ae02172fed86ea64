/*
 * Shows whether the account is linked to WeChat and lets the user link or unlink it. The starting
 * state comes from intent extras. Tapping the row either confirms and sends the unbind request, or
 * sends a WeChat SendAuth request. onResume treats a non-empty shared Common.WX_CODE as a code to
 * bind with. Both success listeners update wxBind and isBindChange, and isBindChange decides
 * whether leaving returns RESULT_OK.
 */
package sm.xue.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.common.Common;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.callback.DialogCallback;
import sm.xue.request.IUserServlet;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.view.RemoveBindPopupWindow;

public class ThreeBindActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code passed by startActivityForResult so the caller can match the returned result.
	 */
	public static final int REQUEST_THREE_BIND = 10099;
	
	private TextView wxInfoTV;
	/**
	 * Any value other than 1 is treated as not bound.
	 */
	private int wxBind = 0;//1:已绑定
	private String wxName;
	private ProgressDialog pglog;
	/**
	 * Set only after a successful bind or unbind; it makes leaving the screen report RESULT_OK.
	 */
	boolean isBindChange = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_bind);
		// Missing extras fall back to 0 and an empty name, since startActivity passes no name.
		this.wxBind = getIntent().getExtras().getInt("wxBind", 0);
		this.wxName = getIntent().getExtras().getString("wxName", "");
		this.pglog = new ProgressDialog(this);
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wx_bind_layout:
			if(this.wxBind == 1){
				RemoveBindPopupWindow removeBindDialog = new RemoveBindPopupWindow(ThreeBindActivity.this);
				removeBindDialog.setCallback(new DialogCallback() {
					
					@Override
					public void success() {
						Utils.showProgressDialog(pglog);
						// The progress dialog is closed by the success or the error listener,
						// whichever answers.
						IUserServlet.removeBoundWeixin(removeBoundWeixinListener, errorListener);
					}
				});
				removeBindDialog.show(findViewById(R.id.main_layout));
				
			}else{
				IWXAPI api;
				// Registers the app and asks for user-info authorization; this screen only acts on
				// the outcome when onResume finds Common.WX_CODE non-empty.
				api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
				api.registerApp("WX_APP_ID_PLACEHOLDER");
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_base,snsapi_userinfo";//获取用户信息
				req.state = "sm.xue";
				api.sendReq(req);
			}
			break;
		case R.id.topbar_left_textview:
			L.e("isBindChange : " + isBindChange);
			// Only a changed binding is reported back; otherwise the caller gets the default
			// result.
			if(isBindChange)setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.e("isBindChange : " + isBindChange);
		// Back acts like the top-bar back only when something changed; otherwise default handling
		// closes without a result.
		if(keyCode == KeyEvent.KEYCODE_BACK && isBindChange){
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a code still set would be sent again; the bind listener clears
		// it after any response, but the error path does not.
		if(!TextUtils.isEmpty(Common.WX_CODE)){
			Utils.showProgressDialog(pglog);
			IUserServlet.mobileBoundWeixin(Common.WX_CODE, mobileBoundWeixinListener, errorListener);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared code so a later screen does not bind with a stale value.
		Common.WX_CODE = "";
	}
	
	private void initView(){
		TextView mid_title_tv = (TextView)findViewById(R.id.topbar_mid_textview);
		mid_title_tv.setText("关联第三方账号");
		this.wxInfoTV = (TextView)findViewById(R.id.wx_info_textview);
		setupWxBindTV();
	}
	
	private void setupWxBindTV(){
		// Bound shows the stored name, or a fixed label when the name is empty; any other value
		// shows the unbound label.
		this.wxInfoTV.setText(this.wxBind == 1? (TextUtils.isEmpty(wxName)?"已绑定":wxName) : "未绑定");
	}
	
	Response.Listener<JSONObject> removeBoundWeixinListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("removeBoundWeixinListener : " + response);
			Utils.showToast("removeBoundWeixinListener : " + response.toString());
			// optString gives an empty string for a missing code, which counts as failure and
			// leaves the state as it was.
			if (response.optString("code").equals("success")) {
				wxBind = 0;
				isBindChange = true;
				setupWxBindTV();
			}
			Utils.showToast(response.optString("description"));
			Utils.dissmissProgressDialog(pglog);
		}
	};
	
	Response.Listener<JSONObject> mobileBoundWeixinListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("mobileBoundWeixinListener : " + response);
			Utils.showToast("mobileBoundWeixinListener : " + response.toString());
			if (response.optString("code").equals("success")) {
				wxBind = 1;
				isBindChange = true;
				setupWxBindTV();
			}
			// Cleared whatever the outcome so the next onResume does not send the same code again.
			Common.WX_CODE = "";
			Utils.showToast(response.optString("description"));
			Utils.dissmissProgressDialog(pglog);
		}
	};
	
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.showToaseNetError();
			Utils.dissmissProgressDialog(pglog);
		}
	};
	
	/**
	 * Starts without a result and without a name, so a bound account shows the fixed label.
	 */
	public static void startActivity(Context context,int wxBind){
		Intent intent = new Intent(context, ThreeBindActivity.class);
		intent.putExtra("wxBind", wxBind);
		context.startActivity(intent);
	}
	
	/**
	 * The context must be an Activity because of the cast below.
	 */
	public static void startActivityForResult(Context context,int wxBind,String wxName){
		Intent intent = new Intent(context, ThreeBindActivity.class);
		intent.putExtra("wxBind", wxBind);
		intent.putExtra("wxName", wxName);
		((Activity)context).startActivityForResult(intent, REQUEST_THREE_BIND);
	}
	
}
