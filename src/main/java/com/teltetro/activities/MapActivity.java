/*
 * Shows one place on a map, or in select mode lets the user type an address, move the marker to
 * the device's current location and confirm. lat and lng are kept as the strings they arrive in.
 * showPlace parses them through toLatLng and redraws the single marker and camera, or writes only
 * a text note when they do not parse. In select mode the result goes back through the static
 * onLocationSelectListener, which the caller sets before opening this screen and which is cleared
 * after one use.
 */
package com.teltetro.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.umeng.analytics.MobclickAgent;

import sm.xue.R;
import sm.xue.util.Utils;

/**
 * 地图上的一个地点。
 * 查看：extras "title"、"lat"、"lng"（字符串，lat 为纬度）与可选的 "address"。
 * 选择（"location" 为 true，发布课程第二步）：extras "address"、"lat"、"lng" 为原来的地点；
 * 确定后经静态的 onLocationSelectListener 交回地址与坐标。
 */
public class MapActivity extends BaseActivity implements View.OnClickListener {

	public interface OnLocationSelectListener {
		void onLocationSelect(String address, String placeX, String placeY);
	}

	/** 由打开选择模式的一方设置，用过即清空 */
	public static OnLocationSelectListener onLocationSelectListener;

	private boolean isSelect;
	/**
	 * Kept as text so they can be shown and returned exactly as received or as produced by
	 * String.valueOf.
	 */
	private String lat;
	private String lng;
	private EditText addressET;
	private BaiduMap baiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		isSelect = getIntent().getBooleanExtra("location", false);
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		String title = getIntent().getStringExtra("title");
		String address = getIntent().getStringExtra("address");

		baiduMap = ((MapView) findViewById(R.id.map_view)).getMap();
		addressET = (EditText) findViewById(R.id.address_et);
		findViewById(R.id.top_back_tv).setOnClickListener(this);
		findViewById(R.id.confirm_tv).setOnClickListener(this);
		findViewById(R.id.my_location_tv).setOnClickListener(this);

		TextView titleTV = (TextView) findViewById(R.id.top_title_tv);
		TextView addressTV = (TextView) findViewById(R.id.address_tv);
		if (isSelect) {
			titleTV.setText("选择上课地点");
			// In select mode the previous address is prefilled so the user can edit it.
			addressET.setText(address == null ? "" : address);
			addressTV.setVisibility(View.GONE);
		} else {
			titleTV.setText(TextUtils.isEmpty(title) ? "上课地点" : title);
			findViewById(R.id.select_layout).setVisibility(View.GONE);
			findViewById(R.id.confirm_tv).setVisibility(View.GONE);
			// View mode shows the address, or the title when the address is empty.
			addressTV.setText(TextUtils.isEmpty(address) ? (title == null ? "" : title) : address);
		}
		showPlace();
	}

	/** 在地图上标出当前坐标，并以文字写出（地图不可用时也能看到） */
	private void showPlace() {
		TextView coordinateTV = (TextView) findViewById(R.id.coordinate_tv);
		LatLng point = toLatLng(lat, lng);
		if (point == null) {
			coordinateTV.setText(isSelect ? "尚未定位" : "暂无坐标");
			return;
		}
		coordinateTV.setText("纬度 " + lat + "，经度 " + lng);
		// Clearing first keeps exactly one marker when the place changes.
		baiduMap.clear();
		baiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		// Centres on the point at zoom 15.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(15F).build()));
	}

	private static LatLng toLatLng(String lat, String lng) {
		// Empty or non-numeric text gives null, so callers show a note instead of a marker. LatLng
		// takes latitude first.
		if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
			return null;
		}
		try {
			return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_tv:
			finish();
			break;
		case R.id.my_location_tv:
			// Fetches the plugin instance that MyApplication registered under this simple name;
			// null when none is registered.
			BaiduMapPlug plug = (BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
			BDLocation location = plug == null ? null : plug.getLocation();
			// 定位不到时经纬度为 Double.MIN_VALUE
			if (location == null || location.getLatitude() == Double.MIN_VALUE
					|| location.getLongitude() == Double.MIN_VALUE) {
				Utils.showToast("暂时无法获取当前位置");
			} else {
				// Replaces only the coordinates; the typed address is left as it is.
				lat = String.valueOf(location.getLatitude());
				lng = String.valueOf(location.getLongitude());
				showPlace();
			}
			break;
		case R.id.confirm_tv:
			String address = addressET.getText().toString().trim();
			// An empty address blocks confirm, while missing coordinates do not.
			if (TextUtils.isEmpty(address)) {
				Utils.showToast("请输入上课地址");
				break;
			}
			if (onLocationSelectListener != null) {
				// Null coordinates become empty strings, so the listener never receives null.
				onLocationSelectListener.onLocationSelect(address, lat == null ? "" : lat, lng == null ? "" : lng);
				onLocationSelectListener = null;
			}
			// The screen closes on confirm even when no listener was set.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		((MapView) findViewById(R.id.map_view)).onDestroy();
		super.onDestroy();
	}
}
