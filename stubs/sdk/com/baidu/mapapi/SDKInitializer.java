// Stand-in for the Baidu map SDK (not served); plain stand-in: no map is rendered.
package com.baidu.mapapi;

import android.content.Context;

/**
 * SDK start-up, called once by the Application before any MapView inflates. Nothing to set up.
 */
public class SDKInitializer {

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
