/*
 * Hosts FinderListV2Fragment under a title bar for the TeacherModel passed in the teacher extra,
 * and closes at once when that extra is missing. The teacher is handed to the fragment as its
 * arguments before the fragment is added, so the fragment reads it from there rather than from
 * this activity.
 */
package com.teltetro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.teltetro.activities.fragments.FinderListV2Fragment;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import sm.xue.R;
import sm.xue.activities.BaseActivity;
import sm.xue.model.TeacherModel;

/**
 * 某位老师（达人）的主页：标题栏加 FinderListV2Fragment（老师信息和他的活动，分页）。
 * 启动参数 "teacher" 为 TeacherModel，原样作为 fragment 的参数。
 */
public class FinderListV2Activity extends BaseActivity implements View.OnClickListener {

	private final FinderListV2Fragment finderListFragment = new FinderListV2Fragment();
	private TeacherModel teacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_topbar);

		teacher = (TeacherModel) getIntent().getSerializableExtra("teacher");
		// 没有老师就没有可查的列表
		if (teacher == null) {
			// Returning skips initView, which would read fields of the null teacher.
			finish();
			return;
		}

		initView();
		// Only on first creation: after a restore the fragment manager re-adds the earlier
		// fragment with its arguments, and replacing it again would reset it.
		if (savedInstanceState == null) {
			changeFragment();
		}
	}

	private void initView() {
		TextView titleTV = (TextView) findViewById(R.id.topbar_mid_textview);
		if (BUtilities.stringIsNotNull(teacher.nickname)) {
			titleTV.setText(teacher.nickname);
		} else {
			titleTV.setText("TA的活动");
		}
		findViewById(R.id.topbar_left_textview).setOnClickListener(this);
	}

	private void changeFragment() {
		Bundle args = new Bundle();
		args.putSerializable("teacher", teacher);
		// Arguments must be set before the transaction commits; a fragment rejects setArguments
		// once it is attached.
		finderListFragment.setArguments(args);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, finderListFragment);
		ft.commit();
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
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public static void startActivity(Context context, TeacherModel teacher) {
		Intent intent = new Intent(context, FinderListV2Activity.class);
		// TeacherModel travels as a Serializable extra, matching the getSerializableExtra cast in
		// onCreate.
		intent.putExtra("teacher", teacher);
		context.startActivity(intent);
	}
}
