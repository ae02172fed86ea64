/*
 * City picker fragment. onCreate builds an in-memory city list from the citydict XML resource,
 * grouped by initial, then attaches each city's full pinyin from citypinyin. The view shows the
 * current city, Beijing and Shanghai shortcuts, the list, and a letter sidebar that scrolls to a
 * group. Any pick sets city and cityPY at once and sends sendSaveCity. The success listener
 * confirms the choice on screen, in shared preferences and in Common.isRefresh, while both failure
 * paths restore city from nowTV, whose text acts as the last confirmed value.
 */
package com.teltetro.activities.fragments;

import android.app.ProgressDialog;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.common.Common;
import com.teltetro.uitls.BUtilities;
import com.teltetro.uitls.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import sm.xue.R;
import sm.xue.adapters.ItemBeanAdapter;
import sm.xue.model.City;
import sm.xue.request.IUserCenterServlet;
import sm.xue.util.Utils;
import sm.xue.view.MyLetterSortView;

public class CityV2Fragment extends Fragment implements View.OnClickListener {
	private List<City> mlist = new ArrayList<City>();
	private ItemBeanAdapter mAdapter;
	private ListView listview;
	private MyLetterSortView right_letter;
	private TextView tv_mid_letter;
	/**
	 * Selected city name; between a pick and its response it holds the unconfirmed choice.
	 */
	private String city;
	/**
	 * Lower-case pinyin of the pending pick, saved to preferences under "city" on success.
	 */
	private String cityPY;
	private View view;
	private ProgressDialog pglog;
	private TextView bjTV;
	private TextView shTV;
	private TextView nowTV;
	IUserCenterServlet iUserCenterV2ServletRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null; a missing "city" becomes "".
		city = this.getArguments().getString("city", "");
		this.iUserCenterV2ServletRequest = new IUserCenterServlet();
		pglog = new ProgressDialog(getActivity());
		// Order matters: getCityPY looks names up in mlist, so getDataCity must fill it first.
		getDataCity();
		getCityPY();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_city_v2, container, false);
		initView();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bj_textview:
			Utils.showProgressDialog(pglog);
			city = "北京";
			cityPY = "beijing";
			iUserCenterV2ServletRequest.sendSaveCity(city,
					saveCityListener, errorListener);
			break;
		case R.id.sh_textview:
			Utils.showProgressDialog(pglog);
			city = "上海";
			cityPY = "shanghai";
			iUserCenterV2ServletRequest.sendSaveCity(city,
					saveCityListener, errorListener);
			break;
		}
	}

	private void initView() {
		findViewById();
		// Shows the city passed in as the current one before any save.
		nowTV.setText(city);
		setupBjTV();
		setupShTV();
		setupListView();
		setupRightLetter();
	}

	private void setupBjTV() {
		// The marker is red when the shortcut's label equals city and black otherwise. setupShTV
		// does the same for Shanghai, and both rerun after a successful save.
		if (city.equals(bjTV.getText().toString())) {
			bjTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.img_j_circle_red, 0);
		} else {
			bjTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.img_j_circle_black, 0);
		}
	}

	private void setupShTV() {
		if (city.equals(shTV.getText().toString())) {
			shTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.img_j_circle_red, 0);
		} else {
			shTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.img_j_circle_black, 0);
		}
	}

	private void setupListView() {
		mAdapter = new ItemBeanAdapter(getActivity(), mlist);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Utils.showProgressDialog(pglog);
				// The province field is the displayed name; its pinyin is lower-cased with the
				// default locale before saving.
				city = ((City) mAdapter.getItem(position)).getProvince();
				cityPY = ((City) mAdapter.getItem(position)).getAllPY()
						.toLowerCase(Locale.getDefault());
				iUserCenterV2ServletRequest.sendSaveCity(city,
						saveCityListener, errorListener);
			}
		});
	}

	private void setupRightLetter() {
		right_letter.setOnTouchingLetterChangedListener(new MyLetterSortView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter returns -1 when no group starts with the touched letter, and the
				// list then stays where it is.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listview.setSelection(position);
				}
			}
		});
	}

	private void findViewById() {
		nowTV = (TextView) view.findViewById(R.id.now_textview);
		bjTV = (TextView) view.findViewById(R.id.bj_textview);
		shTV = (TextView) view.findViewById(R.id.sh_textview);
		listview = (ListView) view.findViewById(R.id.city_listview);
		right_letter = (MyLetterSortView) view.findViewById(R.id.right_letter);

		bjTV.setOnClickListener(this);
		shTV.setOnClickListener(this);
	}

	private Response.Listener<JSONObject> saveCityListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// Success updates the shown city, sets Common.isRefresh and saves the pinyin. Any
			// other code reverts city to nowTV's text. In both cases the dialog is closed and the
			// server's description is shown.
			if ("success".equals(response.optString("code"))) {
				nowTV.setText(city);
				Common.isRefresh = true;
				SharedPreferencesUtil.saveStringSharedPreference(
						getActivity(), "city", cityPY);
				setupBjTV();
				setupShTV();
			} else {
				city = nowTV.getText().toString();
			}
			Utils.dissmissProgressDialog(pglog);
			BUtilities
					.showToast(getActivity(), response.optString("description"));
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network or server errors revert the pending pick in the same way.
			city = nowTV.getText().toString();
			Utils.dissmissProgressDialog(pglog);
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
		}
	};

	/**
	 * May return a pick whose save has not yet been answered.
	 */
	public String getCity() {
		return city;
	}

	private void getDataCity() {
		XmlResourceParser xrp = getResources().getXml(R.xml.citydict);
		try {
			String firstPY = "";
			// Each START_TAG named "key" or "string" is followed by next() to reach its TEXT
			// event. For example, key A followed by two string entries yields two City objects
			// whose firstPY is A. On a parse error the trace is printed and the cities read so far
			// are kept.
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					String name = xrp.getName();
					if (name.equals("key")) {
						xrp.next();
						firstPY = xrp.getText();
					} else if (name.equals("string")) {
						xrp.next();
						City city = new City();
						city.setProvince(xrp.getText());
						city.setFirstPY(firstPY);
						mlist.add(city);
					}
				}
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getCityPY() {
		XmlResourceParser xrp = getResources().getXml(R.xml.citypinyin);
		try {
			String city = "";
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					String name = xrp.getName();
					// Here a key names a city and the following string is its pinyin, which is set
					// on the first list entry whose province matches; names not in mlist are
					// skipped.
					if (name.equals("key")) {
						xrp.next();
						city = xrp.getText();
					} else if (name.equals("string")) {
						xrp.next();
						String cityPY = xrp.getText();
						for (int i = 0; i < mlist.size(); i++) {
							if (mlist.get(i).getProvince().equals(city)) {
								mlist.get(i).setAllPY(cityPY);
								break;
							}
						}
					}
				}
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and page end are reported in onResume and onPause, so each visit is recorded
		// as a pair under the class's simple name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
