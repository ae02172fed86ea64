/*
 * Gives FinderDetailFragment a back-only top bar and passes it the user id from the launch intent.
 * The id is re-keyed from "userid" to the fragment argument "courseTeacherId". The fragment is
 * added only on a fresh start, because after recreation the FragmentManager restores it together
 * with its arguments.
 */
package com.teltetro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltetro.activities.fragments.FinderDetailFragment;

import sm.xue.R;
import sm.xue.activities.BaseActivity;

/**
 * 他人主页（extra "userid"）：与旧版 ProfileOtherActivity 同一职责。新版的主页内容是 FinderDetailFragment
 * （头像、昵称、类型、简介、发布的活动、喜欢的、喜欢TA的，喜欢TA），这里只给它一个带返回的顶栏。
 */
public class OtherPersonActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_person);
		findViewById(R.id.top_back_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (savedInstanceState == null) {
			FinderDetailFragment fragment = new FinderDetailFragment();
			Bundle args = new Bundle();
			// A missing "userid" extra reaches the fragment as -1.
			args.putInt("courseTeacherId", getIntent().getIntExtra("userid", -1));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment).commit();
		}
	}

	public static void startActivity(Context context, int userId) {
		Intent intent = new Intent(context, OtherPersonActivity.class);
		intent.putExtra("userid", userId);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context, such as the application context. Without it the call throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
