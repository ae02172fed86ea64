/*
 * Hosts RegistOrChangeFragment under a change-password title, with a "type" argument of 2.
 * startActivity opens this screen for a result with request code 5, and it casts the context, so
 * it needs an Activity. When an activity started with code 5 returns result 6, this screen passes
 * 6 on to its own caller and closes.
 */
package com.teltetro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.teltetro.activities.fragments.RegistOrChangeFragment;

import sm.xue.R;
import sm.xue.activities.BaseActivity;

/**
 * 修改密码
 */

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{

	RegistOrChangeFragment changePasswordFragment = new RegistOrChangeFragment();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		
		((TextView)findViewById(R.id.topbar_mid_textview)).setText("修改密码");
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		// The fragment reads this value; it is set before the transaction is committed.
		bundle.putInt("type", 2);
		changePasswordFragment.setArguments(bundle);
		ft.replace(R.id.content, changePasswordFragment);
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

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, ChangePasswordActivity.class);
		
		((Activity)context).startActivityForResult(intent, 5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both numbers must match the ones used where this screen is started and by the activity
		// that returns.
		if(requestCode == 5 && resultCode == 6){
			setResult(6);
			finish();
		}
	}

}
