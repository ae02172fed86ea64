/*
 * Base FragmentActivity that gives each subclass a TAG equal to its simple class name.
 */
package com.teltetro.activities;

import android.support.v4.app.FragmentActivity;

/**
 * 旧版各界面的基类
 */
public class BaseActivity extends FragmentActivity {

	protected String TAG = getClass().getSimpleName();
}
