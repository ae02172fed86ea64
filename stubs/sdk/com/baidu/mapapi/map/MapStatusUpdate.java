// Stand-in for the Baidu map SDK (not served); plain stand-in: a change of the map status.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	private final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
