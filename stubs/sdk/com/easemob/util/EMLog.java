// Stand-in for the EaseMob chat SDK (not served); small working replacement: logs to Logcat.
package com.easemob.util;

import android.util.Log;

public class EMLog {

	private EMLog() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
