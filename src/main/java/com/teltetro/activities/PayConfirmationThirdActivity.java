/*
 * Only runs the base onCreate; it sets no content view and keeps no state.
 */
package com.teltetro.activities;

import android.app.Activity;
import android.os.Bundle;

public class PayConfirmationThirdActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
