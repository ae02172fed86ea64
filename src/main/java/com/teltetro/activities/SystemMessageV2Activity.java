/*
 * Shows system messages as a fixed-title top bar with a back item over SystemMessageV2Fragment.
 * The fragment is added only without saved state, because after recreation the FragmentManager
 * restores it itself. A second add would overlay a duplicate in R.id.content. Umeng analytics
 * tracking wraps onResume and onPause.
 */
package com.teltetro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.teltetro.activities.fragments.SystemMessageV2Fragment;
import com.umeng.analytics.MobclickAgent;

import sm.xue.R;
import sm.xue.activities.BaseActivity;

/**
 * 系统消息：标题栏加 SystemMessageV2Fragment（系统消息，分页）。无启动参数，从 MessageV2Fragment 进入。
 */
public class SystemMessageV2Activity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_topbar);
		initView();

		// A fresh start is the only case that needs a new fragment.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content, new SystemMessageV2Fragment());
			ft.commit();
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.topbar_mid_textview)).setText("系统消息");
		findViewById(R.id.topbar_left_textview).setOnClickListener(this);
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

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page session. It must stay paired with the onPause call.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Adds no FLAG_ACTIVITY_NEW_TASK, so callers pass an Activity context.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, SystemMessageV2Activity.class);
		context.startActivity(intent);
	}
}
