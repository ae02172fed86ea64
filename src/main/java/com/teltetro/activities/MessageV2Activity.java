/*
 * Shows the notice page as a top bar over MessageV2Fragment, whose left item closes the page. On a
 * fresh start onCreate adds the fragment and, while the local user is logged out, starts the login
 * screen for a result. After the activity is recreated it does not build a new fragment: it looks
 * up the one the FragmentManager restored in the content container. Keeping that lookup means
 * onActivityResult still has a fragment to hand the login result to. Umeng analytics sessions open
 * in onResume and close in onPause.
 */
package com.teltetro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.teltetro.activities.fragments.MessageV2Fragment;
import com.umeng.analytics.MobclickAgent;

import sm.xue.R;
import sm.xue.activities.BaseActivity;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.model.LocalUserInfo;

/**
 * 通知：标题栏加 MessageV2Fragment（我的提问、系统消息两行）。
 * 未登录时先打开登录（请求码 1），登录结果转给 fragment：结果 2 即已登录，fragment 重新加载，
 * 其余结果 fragment 关掉本页。
 */
public class MessageV2Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * Target for forwarded login results. On a fresh start it is the fragment created here; after
	 * recreation it is the restored instance found in R.id.content.
	 */
	private MessageV2Fragment messageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_topbar);
		initView();

		// The login launch sits inside this branch, so a rotation or state restore does not open
		// the login screen a second time.
		if (savedInstanceState == null) {
			messageFragment = new MessageV2Fragment();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content, messageFragment);
			ft.commit();
			if (!LocalUserInfo.getInstance().isLogin()) {
				LoginOrRegistActivity.startActivityForResult(this);
			}
		} else {
			// After recreation the restored fragment is reused rather than replaced. A new
			// instance here would leave the forwarded result going to a fragment that is not on
			// screen.
			messageFragment = (MessageV2Fragment) getSupportFragmentManager().findFragmentById(R.id.content);
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.topbar_mid_textview)).setText(R.string.notice);
		findViewById(R.id.topbar_left_textview).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录是本页发起的，结果只到这里，转给 fragment
		if (requestCode == LoginOrRegistActivity.REQUEST_CODE && messageFragment != null) {
			messageFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_textview:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Umeng page session. It must stay paired with the onPause call below.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, MessageV2Activity.class);
		context.startActivity(intent);
	}
}
