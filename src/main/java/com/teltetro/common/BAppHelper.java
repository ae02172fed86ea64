package com.teltetro.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.teltetro.MyApplication;

/**
 * Leaving the app from its home screen.
 */
public class BAppHelper {

	/**
	 * Closes the home activity and the other screens kept in MyApplication's list. With confirm
	 * true the user is asked first.
	 */
	public static void exit(final Activity activity, boolean confirm) {
		if (!confirm) {
			leave(activity);
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage("确定要退出吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						leave(activity);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private static void leave(Activity activity) {
		MyApplication.exitActivity();
		activity.finish();
	}
}
