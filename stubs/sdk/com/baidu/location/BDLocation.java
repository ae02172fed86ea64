// Stand-in for the Baidu location SDK (not served); plain stand-in: a device with no location fix.
package com.baidu.location;

/**
 * A location result. This device never has a fix, so latitude and longitude stay
 * Double.MIN_VALUE (what the app's callers test for "no position") and the province is null.
 */
public class BDLocation {

	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private String province;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}
}
