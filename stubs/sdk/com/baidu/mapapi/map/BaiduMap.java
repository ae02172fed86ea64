// Stand-in for the Baidu map SDK (not served); plain stand-in: no map is rendered.
package com.baidu.mapapi.map;

/**
 * The map behind a MapView. Markers, the map status and the my-location layer are accepted and
 * not drawn.
 */
public class BaiduMap {

	BaiduMap() {
	}

	public void addOverlay(OverlayOptions options) {
	}

	public void clear() {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}
}
