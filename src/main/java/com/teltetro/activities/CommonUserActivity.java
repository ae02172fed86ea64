/*
 * Hosts CommonUserFragment for the user whose id arrives in the "questUserId" extra, or -1 if it
 * is missing. onCreate posts message 16 to a Handler, which calls changeFragment on the main
 * thread. changeFragment then gives the fragment the id as an argument and puts it in the content
 * container.
 */
package com.teltetro.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.teltetro.activities.fragments.CommonUserFragment;

import java.lang.ref.WeakReference;

import sm.xue.R;
import sm.xue.activities.BaseActivity;

/**
 * 该页面为老师，或者学生的统一入口
 * 
 */
public class CommonUserActivity extends BaseActivity implements View.OnClickListener {

	private Fragment fragment;
	private int questUserId;

	private final CommonUserFragment commonUserFragment = new CommonUserFragment();

	private final CommonUserHandler commonUserHandler = new CommonUserHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		questUserId = getIntent().getIntExtra("questUserId", -1);
		initView();
		// The fragment transaction is deferred until after onCreate returns, because the message
		// is handled on the main looper.
		commonUserHandler.sendEmptyMessage(16);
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

	}

	/**
	 * Only case 16 assigns fragment, and the handler calls this only with 16. The arguments must
	 * be set before the commit.
	 */
	private void changeFragment(int type) {

		switch (type) {

		case 16:
			fragment = commonUserFragment;
			Bundle args = new Bundle();
			args.putInt("questUserId", questUserId);
			fragment.setArguments(args);
			break;

		default:
			break;
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, fragment);
		ft.commit();

	}

	/**
	 * Holds the activity through a WeakReference and skips the message if the activity is gone.
	 */
	static class CommonUserHandler extends Handler {
		WeakReference<CommonUserActivity> mActivity;

		public CommonUserHandler(CommonUserActivity activity) {
			mActivity = new WeakReference<CommonUserActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final CommonUserActivity commonUserActivity = mActivity.get();
			if (commonUserActivity != null) {
				switch (msg.what) {

				case 16:
					commonUserActivity.changeFragment(msg.what);
					break;
				default:
					break;
				}
			}
		}
	}

}
