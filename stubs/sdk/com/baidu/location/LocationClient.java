// Stand-in for the Baidu location SDK (not served); plain stand-in: a device with no location fix.
package com.baidu.location;

import android.content.Context;

/**
 * The location client. The device has no fix, so starting the client never delivers one and the
 * last known location is a location without a fix (latitude and longitude Double.MIN_VALUE).
 */
public class LocationClient {

	private final BDLocation lastKnownLocation = new BDLocation();

	public LocationClient(Context context) {
	}

	public void start() {
	}

	public void stop() {
	}

	public BDLocation getLastKnownLocation() {
		return lastKnownLocation;
	}
}
