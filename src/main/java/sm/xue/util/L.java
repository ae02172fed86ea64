/*
 * Writes an error log line through BLog under the fixed tag sm.xue.
 */
package sm.xue.util;

import com.teltetro.uitls.BLog;

/**
 * 日志（单参数）
 */
public class L {

	private static final String TAG = "sm.xue";

	public static void e(String msg) {
		BLog.e(TAG, msg);
	}
}
