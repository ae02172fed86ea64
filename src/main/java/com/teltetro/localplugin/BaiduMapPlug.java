/*
 * Baidu location plugin holding one LocationClient, created on init from the application context;
 * getLocation returns null before init.
 */
package com.teltetro.localplugin;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

/**
 * 百度定位插件：持有定位客户端，提供最近一次定位结果
 */
public class BaiduMapPlug extends BasePlug {

	private LocationClient mLocationClient;

	@Override
	public void init(Context context) {
		// Repeated init keeps the first client.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context.getApplicationContext());
		}
	}

	@Override
	public void destory() {
		// The client is stopped but kept, so a later init reuses it.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	public LocationClient getmLocationClient() {
		return mLocationClient;
	}

	public BDLocation getLocation() {
		return mLocationClient == null ? null : mLocationClient.getLastKnownLocation();
	}
}
