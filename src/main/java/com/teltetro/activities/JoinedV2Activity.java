/*
 * Switches one container between a list of joined activities and an order detail screen, driven by
 * messages 13 and 14 posted to its own handler. Message 13 shows the list and gives it the
 * handler, so the list can post 14 with a CourseModel in msg.obj to open that course's details.
 * Each switch replaces the fragment, sets the title and records the screen in type. The back
 * button then either finishes the activity or posts 13 to return to the list.
 */
package com.teltetro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.teltetro.activities.fragments.JoinedV2Fragment;
import com.teltetro.activities.fragments.OrderDetailFragment;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import sm.xue.R;
import sm.xue.activities.BaseActivity;
import sm.xue.model.CourseModel;

/**
 * 已报名的活动界面与订单界面相互切换的类
 */
public class JoinedV2Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * Both fragments are created once and reused on every switch, so the list keeps its state
	 * while details are shown.
	 */
	private final JoinedV2Fragment joinedFragment = new JoinedV2Fragment();
	private final OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
	private Fragment fragment;
	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity in
	 * memory.
	 */
	private final MyJoinedHandler myJoinedHandler = new MyJoinedHandler(this);
	/**
	 * -1 until the first message is handled. While it stays -1, the back button does nothing.
	 */
	int type = -1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_common);
		initView();
		// The switch goes through the handler's queue, so the list appears only after onCreate
		// returns.
		myJoinedHandler.sendEmptyMessage(13);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topbar_left_textview:// 返回按钮
				if (type == 13) {
					this.finish();
				} else if (type == 14) {
					getMyJoinedHandler().sendEmptyMessage(13);
				}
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

	private void setupMidTV(int type) {
		if (type == 13) {
			((TextView) findViewById(R.id.topbar_mid_textview)).setText("已报名的活动");
		} else if (type == 14) {
			((TextView) findViewById(R.id.topbar_mid_textview)).setText(R.string.info_order_info);
		}
	}

	private void changeFragment(int which, Message msg) {
		switch (which) {
			case 13:
				joinedFragment.setHandler(getMyJoinedHandler());
				fragment = joinedFragment;
				break;
			case 14:
				fragment = orderDetailFragment;
				// Message 14 must carry a CourseModel in obj. It reaches the detail fragment
				// through its arguments under the key "course".
				CourseModel course = (CourseModel) msg.obj;
				Bundle b = new Bundle();
				b.putSerializable("course", course);
				fragment.setArguments(b);
				break;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, fragment);
		ft.commit();
		// Updated only after the transaction is committed, so onClick and setupMidTV follow the
		// screen that was just requested.
		type = which;
	}

	static class MyJoinedHandler extends Handler {
		WeakReference<JoinedV2Activity> mActivity;

		public MyJoinedHandler(JoinedV2Activity activity) {
			mActivity = new WeakReference<JoinedV2Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			JoinedV2Activity joinedActivity = mActivity.get();
			// The activity may already be collected when a queued message arrives. In that case
			// the message is dropped.
			if (joinedActivity != null) {
				switch (msg.what) {
					case 13:
					case 14:
						joinedActivity.changeFragment(msg.what, msg);
						joinedActivity.setupMidTV(msg.what);
						break;
				}
			}
		}
	}

	public MyJoinedHandler getMyJoinedHandler() {
		return myJoinedHandler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list fragment starts the log in (request 1) from this activity: hand it the result.
		if (requestCode == 1) {
			joinedFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics resume call, paired with the pause call in onPause for session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
