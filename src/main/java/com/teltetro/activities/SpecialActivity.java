/*
 * Hosts a SpecialFragment that shows one dissertation, chosen by an id taken either from the query
 * of a launch URI or from the intent extras, together with a title and an inway flag. After the
 * layout is set, a handler message places the fragment into the content container with the id as
 * its argument. The fragment later calls setupMidTitle with the loaded title, and the top-bar
 * share button forwards to the fragment's share. Leaving with inway 1 starts MainActivity before
 * finishing.
 */
package com.teltetro.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.teltetro.activities.fragments.SpecialFragment;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import sm.xue.R;
import sm.xue.activities.BaseActivity;
import sm.xue.activities.MainActivity;
import sm.xue.util.L;

public class SpecialActivity extends BaseActivity implements View.OnClickListener {
	private String title;
	private String dissertationid;
	private final SpecialFragment specialFragment = new SpecialFragment();
	/**
	 * Keeps the activity only through a WeakReference, so a message delivered after the activity
	 * has been collected does nothing.
	 */
	private final SpecialHandler specialHandler = new SpecialHandler(this);
	private Fragment fragment;
	/**
	 * Only the value 1 changes back(): it opens MainActivity first; any other value just finishes.
	 */
	private int inway = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_common);
		Uri uri = getIntent().getData();
		// On the URI route, inway falls back to 0 if it is missing or not a number.
		// Without a URI, the intent extras must be present.
		if (uri != null) {
			// A missing id or title parameter leaves the field null, while the extras route
			// defaults both to an empty string.
			dissertationid = uri.getQueryParameter("dissertationid");
			title = uri.getQueryParameter("title");
			try {
				inway = Integer.parseInt(uri.getQueryParameter("inway"));
			} catch (NumberFormatException e) {
				inway = 0;
			}
		} else {
			dissertationid = getIntent().getExtras().getString("dissertationid", "");
			title = getIntent().getExtras().getString("title", "");
			inway = getIntent().getExtras().getInt("inway", 0);
		}
		L.e("SpecialActivity dissertationid = " + dissertationid + " | " + (uri == null));
		this.initView();
		// The fragment swap is queued on the handler rather than done here, so it runs after
		// onCreate has returned.
		specialHandler.sendEmptyMessage(23);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_textview:
			back();
			break;
		case R.id.topbar_right_textview:
			// The fragment ignores share taps until its data has loaded.
			specialFragment.share();
			break;
		default:
			break;
		}
	}

	private void initView() {
		findViewById();
	}

	private void findViewById() {
		TextView topbar_mid_title = (TextView) findViewById(R.id.topbar_mid_textview);
		topbar_mid_title.setText(title);
		TextView share = (TextView) findViewById(R.id.topbar_right_textview);
		share.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_share_white, 0, 0, 0);
	}

	/**
	 * Called by SpecialFragment with the loaded dissertation title, replacing the one passed at
	 * launch.
	 */
	public void setupMidTitle(String title) {
		this.title = title;
		TextView topbar_mid_title = (TextView) findViewById(R.id.topbar_mid_textview);
		topbar_mid_title.setText(title);
	}

	static class SpecialHandler extends Handler {
		WeakReference<SpecialActivity> mActivity;

		public SpecialHandler(SpecialActivity activity) {
			mActivity = new WeakReference<SpecialActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SpecialActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				// 23 is the only message code acted on.
				case 23:
					activity.changeFragment(msg.what);
					break;
				default:
					break;
				}
			}
		}
	}

	private void changeFragment(int type) {
		switch (type) {
		// Uses the single specialFragment instance and passes the id through its arguments, which
		// SpecialFragment.onCreate reads.
		case 23:
			fragment = specialFragment;
			Bundle b = new Bundle();
			b.putString("dissertationid", dissertationid);
			fragment.setArguments(b);
			break;
		default:
			break;
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, fragment);
		// commit schedules the transaction; it is not applied immediately.
		ft.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike PrivacyActivity, the key event is still passed to the superclass after back() has
		// called finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// With inway 1, MainActivity is started and then this activity finishes.
		if (inway == 1) {
			Intent intent = new Intent(SpecialActivity.this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

}
