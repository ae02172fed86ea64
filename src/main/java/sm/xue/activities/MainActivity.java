package sm.xue.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltetro.common.Common;
import com.umeng.analytics.MobclickAgent;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView = new MainView(this);
		setContentView(mainView.getView());
		mainView.getTopBarView().setClickCallback(this);
		mainView.getBottomView().setClickCallback(this);
		mainView.getTopBarView().setCityTV(Utils.getCityString());
		mainView.getBottomView().recommendRB.setChecked(true);
	}

	/** 公开：列表页改了城市后置 Common.isRefresh 再调用，刷新顶部的城市 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (Common.isRefresh) {
			Common.isRefresh = false;
			mainView.getTopBarView().setCityTV(Utils.getCityString());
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
		} else if (requestCode == 1232 && resultCode == RESULT_OK && data != null) {// 详情页的收藏状态，发现页恢复时更新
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
		MessageActivity.startActivity(this);
	}

	@Override
	public void iconClick(View view) {
	}

	@Override
	public void recommendClick(View view) {
		mainView.setCurrentItem(0);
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
