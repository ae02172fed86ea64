/*
 * Shows a favourites list in CollectionV2Fragment, for a teacher when a teacher id and name are
 * passed and for the current user otherwise. onCreate reads the extras and sets the title, then
 * posts message 8 to a Handler. The Handler calls changeFragment, which attaches the fragment with
 * teacherid as its argument. MobclickAgent is notified on resume and pause so it can time the
 * page.
 */
package com.teltetro.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.teltetro.activities.fragments.CollectionV2Fragment;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import sm.xue.R;
import sm.xue.activities.BaseActivity;

/**
 * 收藏的页面
 * 
 */
public class CollectionV2Activity extends BaseActivity implements View.OnClickListener {

	private Fragment fragment;
	private int teacherid = -1;
	private String teacherName = "";
	private CollectionV2Fragment collectionFragment = new CollectionV2Fragment();
	/**
	 * Built during construction on the main thread, so its messages run there, after onCreate has
	 * returned.
	 */
	private final CollectionHandler collectionHandler = new CollectionHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_v2);

		// Stays -1 when the extra is missing, and that value goes into the fragment's arguments
		// unchanged.
		teacherid = getIntent().getIntExtra("teacherid", -1);
		teacherName = getIntent().getStringExtra("teacherName");

		initView();

		collectionHandler.sendEmptyMessage(8);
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

	private void initView() {
		findViewById();
	}

	private void findViewById() {
		if (BUtilities.stringIsNotNull(teacherName)) {
			((TextView) findViewById(R.id.topbar_mid_textview)).setText(teacherName+"喜欢的");
		} else {
			((TextView) findViewById(R.id.topbar_mid_textview)).setText(R.string.info_i_like);
		}
	}

	/**
	 * Only case 8 assigns fragment, and the handler only ever calls this with 8. The arguments are
	 * set before the replace is committed.
	 */
	private void changeFragment(int type) {

		switch (type) {

		case 8:
			fragment = collectionFragment;
			Bundle args8 = new Bundle();
			args8.putInt("teacherid", teacherid);
			fragment.setArguments(args8);
			break;

		default:
			break;
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, fragment);
		ft.commit();

	}
	
	/**
	 * Static, holding only a WeakReference, so a queued message does not keep a destroyed activity
	 * alive.
	 */
	static class CollectionHandler extends Handler {
		WeakReference<CollectionV2Activity> mActivity;

		public CollectionHandler(CollectionV2Activity activity) {
			mActivity = new WeakReference<CollectionV2Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final CollectionV2Activity collectionActivity = mActivity.get();
			// If the activity has already been collected, the message is dropped.
			if (collectionActivity != null) {
				switch (msg.what) {

				case 8:
					collectionActivity.changeFragment(msg.what);
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * 友盟统计页面时长
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
