// Stand-in for the Baidu map SDK (not served); plain stand-in: options of an overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
