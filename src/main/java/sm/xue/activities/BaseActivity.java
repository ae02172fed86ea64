/*
 * Common base for the screens: it gives each one a tag and a lazily created progress dialog that
 * is reused between calls and dismissed when the screen is destroyed.
 */
package sm.xue.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import sm.xue.util.Utils;

/**
 * 当前版本各界面的基类：TAG 与加载中的进度框
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Evaluated for each instance, so each subclass gets its own simple class name.
	 */
	protected String TAG = getClass().getSimpleName();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		Utils.showProgressDialog(progressDialog);
	}

	protected void dismissProgressDialog() {
		Utils.dissmissProgressDialog(progressDialog);
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}
}
