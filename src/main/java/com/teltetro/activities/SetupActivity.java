/*
 * Shows one SetupFragment in the content_layout frame. The fragment is created with the activity
 * and handed a Bundle whose "from" entry is "SetupActivity".
 */
package com.teltetro.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.teltetro.activities.fragments.SetupFragment;

import sm.xue.R;

public class SetupActivity extends FragmentActivity{
	private FrameLayout contentLayout;
	SetupFragment setupFramgent = new SetupFragment();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setup);
		
		initView();
	}
	
	private void initView() {
		
		findViewById();
		
		changeFragment();
	}
	private void changeFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ft.replace(contentLayout.getId(), setupFramgent);
		Bundle b = new Bundle();
		b.putString("from", "SetupActivity");
		// Arguments are attached before commit, while the fragment is not yet added; setArguments
		// on an added fragment whose state is saved throws IllegalStateException.
		setupFramgent.setArguments(b);
		ft.commit();
	}
	
	/**
	 * This no-argument overload only looks up the content frame, which changeFragment needs for
	 * its container id.
	 */
	private void findViewById() {
		contentLayout = (FrameLayout) findViewById(R.id.content_layout);
	}
}
