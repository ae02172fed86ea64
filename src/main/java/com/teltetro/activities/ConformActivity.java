/*
 * Opens ConformFragment with a tagtype and a tagname. They come from the query parameters of the
 * intent's data URI when there is one, and otherwise from the extras that startActivity puts. The
 * values are packed into the fragment's arguments before the replace is committed. MobclickAgent
 * is notified on resume and pause so it can time the page.
 */
package com.teltetro.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.teltetro.activities.fragments.ConformFragment;
import com.umeng.analytics.MobclickAgent;

import sm.xue.R;
import sm.xue.activities.BaseActivity;

/**
 * 
 * 该页面为学生 或者老师，订单确认页面
 * 
 */
public class ConformActivity extends BaseActivity {

	String tagname;
	private final ConformFragment confromFragment = new ConformFragment();
	int tagtype = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conform);

		Uri uri = getIntent().getData();

		if (uri != null) {
			// If "tagtype" is missing or not numeric, tagtype defaults to 0.
			try {
				tagtype = Integer.parseInt(uri.getQueryParameter("tagtype"));
			} catch (NumberFormatException e) {
				tagtype = 0;
			}
			// Null when the URI has no tagname parameter; it is passed to the fragment as is.
			tagname = uri.getQueryParameter("tagname");
		} else {
			// Without a URI the extras are used, and tagtype defaults to 0 here as well.
			tagtype = getIntent().getIntExtra("tagtype", 0);
			tagname = getIntent().getStringExtra("tagname");
		}

		changeFragment();
	}

	private void changeFragment() {

		Bundle args = new Bundle();
		args.putInt("tagtype", tagtype);
		args.putString("tagname", tagname);
		// The arguments must be attached before the transaction commits.
		confromFragment.setArguments(args);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, confromFragment);
		ft.commit();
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

	public static void startActivity(Context context, int tagType, String tagName) {
		Intent intent = new Intent(context, ConformActivity.class);
		intent.putExtra("tagtype", tagType);
		intent.putExtra("tagname", tagName);
		context.startActivity(intent);
	}
}
