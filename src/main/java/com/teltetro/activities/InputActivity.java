/*
 * Edits one stored text value under the "first_location" preference key: the field is filled from
 * shared preferences and saved again when the user leaves with the back key or the title's left
 * image.
 */
package com.teltetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.teltetro.controls.BCommonTitle;
import com.teltetro.uitls.SharedPreferencesUtil;

import sm.xue.R;

public class InputActivity extends Activity implements View.OnClickListener{
	private EditText inputET;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input);
		this.initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves before the default handling runs, which then closes the activity, so the text is
		// stored on both exit paths.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听返回
			SharedPreferencesUtil.saveStringSharedPreference(this, "first_location", this.inputET.getText().toString());
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView() {
		this.findViewById();
		this.setupInputET();
	}
	
	private void setupInputET() {
		// The field starts with the stored value ("北京" when nothing is stored yet), so backing out
		// untouched saves it unchanged.
		inputET.setText(SharedPreferencesUtil.getStringSharedPreference(this, "first_location", "北京"));
		// Places the cursor after the prefilled text.
		inputET.setSelection(inputET.getText().length());
	}
	
	private void findViewById() {
		BCommonTitle commonTitle = (BCommonTitle) findViewById(R.id.b_title);
		commonTitle.setLeftImgCallback(this);
		this.inputET = (EditText) findViewById(R.id.input_edittext);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_img:
			// Saves first, then finishes the activity.
			SharedPreferencesUtil.saveStringSharedPreference(this, "first_location", this.inputET.getText().toString());
			this.finish();
			break;
		}
		
	}

}
