/*
 * Hosts the home screen: a MainView with a top bar, a bottom bar and a pager of three pages, with
 * this activity handling every bar click. A broadcast receiver watches for new chat messages and
 * lights the red dot on the top bar. Share texts are loaded once at creation. On resume the shown
 * city is refreshed when another screen has flagged a change. Results from the city picker, the
 * detail screen and logout arrive through onActivityResult.
 */
package sm.xue.activities;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.teltetro.common.Common;
import com.teltetro.controls.DemoHXSDKHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.WenanResult;
import sm.xue.util.SPUtil;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.callback.MainBottomBarClickCallback;
import sm.xue.v3_3_0.callback.MainTopBarClickCallback;
import sm.xue.v3_3_0.view.MainView;

/**
 * 首页：顶部栏、底部栏和推荐、发现、我的三个页面
 */
public class MainActivity extends BaseActivity implements MainTopBarClickCallback, MainBottomBarClickCallback {

	private MainView mainView;
	/** 新消息：顶部栏消息图标上的红点 */
	private final BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// mainView is assigned in onCreate before the receiver is registered, so it is already
			// set when a broadcast arrives.
			mainView.getTopBarView().setRedVisible(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView = new MainView(this);
		setContentView(mainView.getView());
		mainView.getTopBarView().setClickCallback(this);
		mainView.getBottomView().setClickCallback(this);
		mainView.getTopBarView().setCityTV(Utils.getCityString());
		mainView.getBottomView().recommendRB.setChecked(true);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(newMsgReceiver, new IntentFilter(DemoHXSDKHelper.ACTION_NEW_MESSAGE));
		// 分享文案：订单详情的发红包、注册红包读取 WenanResult 的静态字段
		IUserCenterServlet.getWenan(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The object itself is discarded because its constructor fills the static fields
				// that other screens read. No error listener is passed, so on failure this code
				// leaves those fields untouched.
				new WenanResult(response);
			}
		}, null);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(newMsgReceiver);
		super.onDestroy();
	}

	/** 公开：列表页改了城市后置 Common.isRefresh 再调用，刷新顶部的城市 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (Common.isRefresh) {
			// The flag is reset before refreshing, so the update runs once per change.
			Common.isRefresh = false;
			mainView.getTopBarView().setCityTV(Utils.getCityString());
			// 城市变了：已显示的发现页按它的 onResume 重新加载
			Fragment find = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.content_vp + ":1");
			if (Common.isRefreshFind && find != null && find.isResumed()) {
				find.onResume();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9 && resultCode == 10 && data != null) {// 选择城市
			mainView.getTopBarView().setCityTV(data.getStringExtra("city"));
		} else if (requestCode == ActDetailActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {// 详情页的收藏状态，发现页恢复时更新
			// A missing extra is stored as -1.
			SPUtil.putInt("courseidTmp", data.getIntExtra("courseid", -1));
			SPUtil.putInt("iscollectTmp", data.getIntExtra("iscollect", -1));
		} else if (requestCode == 5 && resultCode == 6) {// 退出登录：回到推荐页
			recommendClick(null);
		}
	}

	@Override
	public void cityClick(View view) {
		CityActivity.startActivityForResult(this, mainView.getTopBarView().getCityStr());
	}

	@Override
	public void searchClick(View view) {
		SearchActivity.startActivity(this);
	}

	@Override
	public void messageClick(View view) {
		// The red dot is cleared when messages are opened, and the receiver sets it again on the
		// next new message.
		mainView.getTopBarView().setRedVisible(View.GONE);
		MessageActivity.startActivity(this);
	}

	@Override
	public void iconClick(View view) {
	}

	@Override
	public void recommendClick(View view) {
		mainView.setCurrentItem(0);
		// Also checks the bottom radio button because the logout result calls this method directly
		// with a null view, not through the bar.
		mainView.getBottomView().recommendRB.setChecked(true);
	}

	@Override
	public void findClick(View view) {
		mainView.setCurrentItem(1);
	}

	@Override
	public void mineClick(View view) {
		mainView.setCurrentItem(2);
	}
}
