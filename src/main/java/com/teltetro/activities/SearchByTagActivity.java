/*
 * Opens an activity list filtered by tag or category: a titled top bar over SearchByTagFragment.
 * onCreate settles fromtype and tagid before the fragment is built, in one of three ways. It takes
 * them verbatim from the intent, derives them from a positive coursetype, or sets both to zero.
 * changeFragment packs these with coursetype and title into the fragment's arguments, and it runs
 * only on a fresh start.
 */
package com.teltetro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.teltetro.activities.fragments.SearchByTagFragment;
import com.umeng.analytics.MobclickAgent;

import sm.xue.R;
import sm.xue.activities.BaseActivity;

/**
 * 按标签或分类查看活动列表：标题栏加 SearchByTagFragment。
 * 启动参数 "coursetype"：-1 本周末，-2 附近，正数为标签（softsubject）的 id；"title" 为标题。
 * 参数原样交给 fragment；正数的 coursetype 是标签 id，所以同时写成 fromtype 1 与 tagid，
 * 让 fragment 走按标签查询（findCourseBySoftSubjectId）。调用方自己给了 fromtype/tagid 时以它为准。
 */
public class SearchByTagActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Built with every activity instance, but used only on a fresh start. After recreation the
	 * FragmentManager's restored fragment is the one shown.
	 */
	private final SearchByTagFragment searchByTagFragment = new SearchByTagFragment();
	private int courseType;
	private int fromtype;
	private int tagid;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_topbar);

		// A missing coursetype reads as 0, which, like the negative codes, leads to fromtype 0.
		courseType = getIntent().getIntExtra("coursetype", 0);
		title = getIntent().getStringExtra("title");
		// Only the presence of "fromtype" is checked; a caller that sets it without "tagid" gets
		// tagid 0.
		if (getIntent().hasExtra("fromtype")) {
			fromtype = getIntent().getIntExtra("fromtype", 0);
			tagid = getIntent().getIntExtra("tagid", 0);
		} else if (courseType > 0) {
			// 标签格子传来的是标签 id
			fromtype = 1;
			// For example, coursetype 12 gives fromtype 1 and tagid 12, while coursetype -2 gives
			// fromtype 0 and tagid 0.
			tagid = courseType;
		} else {
			fromtype = 0;
			tagid = 0;
		}

		initView();
		// 重建时 fragment 由 FragmentManager 恢复，不再重复添加
		if (savedInstanceState == null) {
			changeFragment();
		}
	}

	private void initView() {
		TextView titleTV = (TextView) findViewById(R.id.topbar_mid_textview);
		// A missing title leaves the bar blank.
		titleTV.setText(title == null ? "" : title);
		findViewById(R.id.topbar_left_textview).setOnClickListener(this);
	}

	private void changeFragment() {
		Bundle args = new Bundle();
		args.putInt("coursetype", courseType);
		args.putInt("fromtype", fromtype);
		args.putInt("tagid", tagid);
		args.putString("title", title);
		// Arguments are set before the transaction attaches the fragment.
		searchByTagFragment.setArguments(args);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, searchByTagFragment);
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

	/**
	 * The extra keys match those read in onCreate.
	 */
	public static void startActivity(Context context, int coursetype, String title) {
		Intent intent = new Intent(context, SearchByTagActivity.class);
		intent.putExtra("coursetype", coursetype);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
}
