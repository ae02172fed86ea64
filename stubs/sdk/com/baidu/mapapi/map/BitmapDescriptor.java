// Stand-in for the Baidu map SDK (not served); plain stand-in: a marker image (a resource id).
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
