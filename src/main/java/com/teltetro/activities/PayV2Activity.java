/*
 * Hosts the course payment screen. onCreate reads the course and price ids from the launching
 * intent, then posts message 11 to the activity's own handler, which later calls changeFragment to
 * put PayV2Fragment into R.id.content with those ids as arguments. The fragment is given the same
 * handler through setHandler. Results for request code 12 are passed straight to that same
 * fragment instance.
 */
package com.teltetro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.teltetro.MyApplication;
import com.teltetro.activities.fragments.PayV2Fragment;

import java.lang.ref.WeakReference;

import sm.xue.R;
import sm.xue.activities.BaseActivity;

public class PayV2Activity extends BaseActivity implements View.OnClickListener {  
	
	/**
	 * One fragment instance is kept for the activity's lifetime, so onActivityResult reaches the
	 * fragment that was actually shown.
	 */
	private final PayV2Fragment payFragment = new PayV2Fragment();
	private Fragment fragment;
	private int courseid;
	private int priceid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		MyApplication.addPayActivity(this);
		// -1 is the value used when an extra is absent; the static startActivity helper below
		// always supplies both.
		courseid = getIntent().getIntExtra("courseid", -1);
		priceid = getIntent().getIntExtra("priceid", -1);
		initView();
		// 11: show the pay fragment
		payHandler.sendEmptyMessage(11);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the stored intent is replaced; courseid and priceid keep the values read in
		// onCreate.
		this.setIntent(intent);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_textview:
			finish();
			break;
		}
	}
	
	private void initView() {
		findViewById();
	}

	private void findViewById() {
		TextView tv = (TextView) findViewById(R.id.topbar_mid_textview);
		tv.setText(R.string.info_now_sign_up);
	}

	/**
	 * Only 11 is handled: it gives the fragment this activity's handler and a Bundle holding
	 * courseid and priceid, then the transaction replaces whatever is in R.id.content.
	 */
	private void changeFragment(int fragmentName) {
		switch (fragmentName) {
		case 11:
			payFragment.setHandler(getPayHandler());
			fragment = payFragment;
			Bundle b = new Bundle();
			b.putInt("courseid", courseid);
			b.putInt("priceid", priceid);
			fragment.setArguments(b);
			break;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, fragment);
		ft.commit();
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only request code 12 is forwarded, to payFragment; any other code is ignored.
		switch (requestCode) {
		case 12: 
			payFragment.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	
	/**
	 * Holds the activity through a WeakReference so that a queued message does not keep a finished
	 * activity in memory; if the activity has been collected, the message is dropped.
	 */
	static class PayV2Handler extends Handler{
		WeakReference<PayV2Activity> mActivity;
		
		public PayV2Handler(PayV2Activity context) {
			mActivity = new WeakReference<PayV2Activity>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			PayV2Activity activity = mActivity.get();
			if(activity!=null) {
				switch (msg.what) {
				case 11:
					activity.changeFragment(msg.what);
					break;
				}
			}
		}
	};
	/**
	 * Created at construction time, so it exists before onCreate sends the first message.
	 */
	private final PayV2Handler payHandler = new PayV2Handler(this);

	public PayV2Handler getPayHandler() {
		return payHandler;
	}
	
	/**
	 * Launch helper that writes the two extras onCreate reads back.
	 */
	public static void startActivity(Context context, int courseid, int priceid) {
		Intent intent = new Intent(context, PayV2Activity.class);
		intent.putExtra("courseid", courseid);
		intent.putExtra("priceid", priceid);
		context.startActivity(intent);
	}
}
