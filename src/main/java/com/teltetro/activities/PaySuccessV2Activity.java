/*
 * Shows a payment-success screen by hiding the shared layout's top bar and placing a fragment in
 * its content area. onCreate reads a "title" extra and posts message 13 to a handler. The handler
 * later calls changeFragment, which passes the title to the fragment as an argument and swaps it
 * in. The resume and pause hooks report this screen to the analytics agent.
 */
package com.teltetro.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltetro.activities.fragments.PaySuccessV2Fragment;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import sm.xue.R;
import sm.xue.activities.BaseActivity;

public class PaySuccessV2Activity extends BaseActivity {
	private final PaySuccessV2Fragment paySuccessFragment = new PaySuccessV2Fragment();
	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the
	 * main looper; it holds the activity only weakly.
	 */
	private final PaySuccessHandler paySuccessHandler = new PaySuccessHandler(this);
	private Fragment fragment;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		((RelativeLayout) findViewById(R.id.topbar)).setVisibility(View.GONE);
		// Falls back to an empty string when the extras lack "title"; it must be set before
		// message 13 is handled, because changeFragment copies it into the fragment's arguments.
		title = getIntent().getExtras().getString("title", "");
		// Defers the fragment swap to a later main-loop pass instead of running it inside
		// onCreate.
		paySuccessHandler.sendEmptyMessage(13);
	}

	/**
	 * Only index 13 picks a fragment; it gets a fresh Bundle holding the title, then replaces
	 * whatever R.id.content currently shows.
	 */
	private void changeFragment(int index) {
		switch (index) {
		case 13:
			fragment = paySuccessFragment;
			Bundle paySucessBundle = new Bundle();
			paySucessBundle.putString("title", title);
			fragment.setArguments(paySucessBundle);
			break;
		default:
			break;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content, fragment);
		fragmentTransaction.commit();
	}

	static class PaySuccessHandler extends Handler {
		WeakReference<PaySuccessV2Activity> mActivity;

		public PaySuccessHandler(PaySuccessV2Activity activity) {
			mActivity = new WeakReference<PaySuccessV2Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PaySuccessV2Activity paySuccessActivity = mActivity.get();
			// Drops the message when the activity has already been collected.
			if (paySuccessActivity != null) {
				switch (msg.what) {
				case 13:
					paySuccessActivity.changeFragment(msg.what);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below, so analytics time this screen only while it is in
		// the foreground.
		MobclickAgent.onResume(PaySuccessV2Activity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(PaySuccessV2Activity.this);
	}
}
