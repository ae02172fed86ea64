package com.teltetro.controls.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.common.Common;
import com.teltetro.uitls.SharedPreferencesUtil;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.model.LocalUserInfo;
import sm.xue.request.IUserCenterServlet;

/**
 * First-run city choice (北京 or 上海, the preset one highlighted). Confirming stores the
 * "city" preference as pinyin, the form Utils.getCityString() reads, saves it on the server for
 * a logged-in user, and sends message 0 to the handler.
 */
public class CityNewDialog extends DialogFragment implements View.OnClickListener {

	public static final int MSG_CITY_CHOSEN = 0;

	private String city = "北京";
	private Handler handler;

	private TextView bjTV;
	private TextView shTV;

	public void setCity(String city) {
		if (city != null) {
			this.city = city.replace("市", "");
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// A city must be chosen: back and outside taps do not close it.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_city_new, container, false);
		bjTV = (TextView) view.findViewById(R.id.city_new_bj_tv);
		shTV = (TextView) view.findViewById(R.id.city_new_sh_tv);
		bjTV.setOnClickListener(this);
		shTV.setOnClickListener(this);
		view.findViewById(R.id.city_new_confirm_tv).setOnClickListener(this);
		refreshCity();
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.city_new_bj_tv) {
			city = "北京";
			refreshCity();
		} else if (id == R.id.city_new_sh_tv) {
			city = "上海";
			refreshCity();
		} else if (id == R.id.city_new_confirm_tv) {
			saveCity();
		}
	}

	private void refreshCity() {
		setupCityTV(bjTV);
		setupCityTV(shTV);
	}

	private void setupCityTV(TextView tv) {
		boolean selected = city.equals(tv.getText().toString());
		tv.setBackgroundColor(selected ? 0xff00c8c8 : 0xfff2f2f2);
		tv.setTextColor(selected ? 0xffffffff : 0xff999999);
	}

	private void saveCity() {
		String cityPY = "上海".equals(city) ? "shanghai" : "beijing";
		SharedPreferencesUtil.saveStringSharedPreference(getActivity(), "city", cityPY);
		Common.isRefresh = true;
		Common.isRefreshFind = true;
		if (LocalUserInfo.getInstance().isLogin()) {
			IUserCenterServlet.sendSaveCity(city, saveCityListener, errorListener);
		}
		dismissAllowingStateLoss();
		if (handler != null) {
			handler.sendEmptyMessage(MSG_CITY_CHOSEN);
		}
	}

	// The choice is already stored on the device; the server copy is best effort.
	private final Response.Listener<JSONObject> saveCityListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
		}
	};

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};
}
