// Stand-in for the Baidu navigation SDK (not served); plain stand-in: the route to ask for.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {

	private LatLng startPoint;
	private LatLng endPoint;
	private String startName;
	private String endName;

	public NaviParaOption startPoint(LatLng startPoint) {
		this.startPoint = startPoint;
		return this;
	}

	public NaviParaOption endPoint(LatLng endPoint) {
		this.endPoint = endPoint;
		return this;
	}

	public NaviParaOption startName(String startName) {
		this.startName = startName;
		return this;
	}

	public NaviParaOption endName(String endName) {
		this.endName = endName;
		return this;
	}
}
