/*
 * Second step of a course-release form: it loads or receives a course JSON object, shows its
 * price, people limit, duration, teaching way, place and lesson dates, and on the next button
 * posts the edited values to the server. The object held in response is the shared state:
 * onCreate, onUpdate or onResponse supply it, bindData copies it into fields and views, and the
 * click handlers read and flip its isserize flag. Lesson one's date comes from dateTimeControl,
 * and each further lesson comes from one BDateTimeControl child of subCourseListList. A place
 * picked in MapActivity comes back through a static listener. A successful step-three post hands
 * control to the host activity through onFragmentMessage.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.teltetro.activities.LoginActivity;
import com.teltetro.activities.MapActivity;
import com.teltetro.activities.MapActivity.OnLocationSelectListener;
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.BDateTimeControl;
import com.teltetro.controls.BNumberInputView;
import com.teltetro.controls.BNumberInputView.OnNumberChangeListener;
import com.teltetro.controls.BTabFragment;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.LoadingDialogFragment;
import com.teltetro.uitls.BLog;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

public class FragmentCourseReleaseStep2 extends BTabFragment implements android.view.View.OnClickListener,
		OnNumberChangeListener, Listener<JSONObject>, ErrorListener, OnFocusChangeListener {
	/**
	 * People limit from editPeopleLimit; it keeps the last valid number, so invalid input is reset
	 * to it.
	 */
	int cellcount;
	/**
	 * Number of lessons including lesson one; onNumberChange and bindData keep it at one more than
	 * the child count of subCourseListList.
	 */
	int classcount;
	double courseduration;
	int price;
	String placeaddr;
	String placex;
	String placey;
	/**
	 * Teaching way: 2 shows the location view, while 1 and 0 hide it; it is sent to the server as
	 * a string.
	 */
	int teachway;
	/**
	 * Read from the arguments or saved state; when true, the course is fetched from the server by
	 * courseid instead of parsed from a passed "response" string.
	 */
	boolean isUpdate = true;
	/**
	 * Stays true until a map pick reaches showLocation with isCreate false; while true, the place
	 * fields are refreshed from response, and afterwards the picked place is kept.
	 */
	boolean isChangeLocation = true;
	/**
	 * Whether the current view already shows response, so resuming does not overwrite its edits.
	 */
	boolean isBound;
	/**
	 * When true, fields that already hold values are locked, and a successful step three sends
	 * message 3 with no bundle instead of message 2.
	 */
	boolean isEditEmptyOnly;
	IFragmentHost fragmentHost;
	/**
	 * Course payload; the next button only proceeds when its code is "success".
	 */
	JSONObject response;
	int courseid;
	View btnNext;
	View isCourseListContainer;
	TextView txtIsCourseList;
	ViewGroup subCourseListList;
	View subCourseListContainer;
	BNumberInputView editPrice;
	BNumberInputView editPeopleLimit;
	BDateTimeControl dateTimeControl;
	BNumberInputView editDuration;
	View locationView;
	NetworkImageView imgLocationMap;
	TextView txtLocation;
	TextView txtLocation1;
	TextView txtLocation2;
	TextView txtLocation3;

	ImageView imgIsCourseList;

	BNumberInputView editCourseNumber;

	/**
	 * The one request in flight; each send cancels the previous one, and onDetach cancels it.
	 */
	TelteTroJSONRequest currentRequest;
	LoadingDialogFragment progressDialog;
	/**
	 * Lesson-time array last read by bindData; the next button builds its own local array instead.
	 */
	JSONArray timearr;
	int colorGreen;
	int colorWhite;
	int minCount;
	ArrayList<String> tags;
	int colorgray;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host is kept only when the activity implements IFragmentHost; it receives the step
		// messages from step3Listener.
		if (activity instanceof IFragmentHost) {
			fragmentHost = (IFragmentHost) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A cancelled Volley request delivers to neither listener, so no callback runs against a
		// detached fragment.
		if (currentRequest != null && !currentRequest.isCanceled()) {
			currentRequest.cancel();
		}
		fragmentHost = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = LoadingDialogFragment.getInstance();
		colorGreen = getResources().getColor(R.color.b_green_pressed);
		colorWhite = getResources().getColor(R.color.white);
		colorgray = Color.GRAY;
		Bundle bundle;
		// Saved state takes priority over the arguments, so a recreated fragment restores the last
		// response and mode.
		if (savedInstanceState == null) {
			bundle = getArguments();
		} else {
			bundle = savedInstanceState;
		}
		if (bundle != null) {
			courseid = bundle.getInt("courseid");
			isUpdate = bundle.getBoolean("isUpdate");
			isEditEmptyOnly = bundle.getBoolean("isEditEmptyOnly");
			// In update mode the reply arrives in onResponse, which binds it; otherwise any
			// failure to parse the passed string, such as a missing one, finishes the activity.
			if (isUpdate) {
				sendRequestForUpdate();
			} else {
				try {
					response = new JSONObject(bundle.getString("response"));
				} catch (Exception e) {
					e.printStackTrace();
					getActivity().finish();
				}
			}
		}
	}

	@Override
	public void onUpdate(Bundle bundle) {
		// A missing or empty response string triggers a fresh server fetch; a parsed object is
		// shown by onResume only while isBound is false, which onCreateView sets.
		String r = bundle.getString("response");
		if (TextUtils.isEmpty(r)) {
			sendRequestForUpdate();
		} else {
			try {
				response = new JSONObject(r);
			} catch (Exception e) {
				e.printStackTrace();
				getActivity().finish();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The response string is stored so that a recreated fragment with isUpdate false takes the
		// parse branch instead of refetching.
		outState.putString("response", response == null ? null : response.toString());
		outState.putBoolean("isUpdate", isUpdate);
		outState.putInt("courseid", courseid);
		outState.putBoolean("isEditEmptyOnly", isEditEmptyOnly);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_release_step2, container, false);

		btnNext = view.findViewById(R.id.fragment_course_release_step2_next_btn);

		editPrice = (BNumberInputView) view.findViewById(R.id.fragment_course_release_step2_price_edit);
		editPeopleLimit = (BNumberInputView) view.findViewById(R.id.fragment_course_release_step2_people_limition_edit);

		dateTimeControl = (BDateTimeControl) view.findViewById(R.id.fragment_course_release_step2_date_time);

		editDuration = (BNumberInputView) view.findViewById(R.id.fragment_course_release_step2_duration_edit);

		locationView = view.findViewById(R.id.fragment_course_release_step2_location_view);
		imgLocationMap = (NetworkImageView) view.findViewById(R.id.fragment_course_release_step2_location_map);
		txtLocation = (TextView) view.findViewById(R.id.fragment_course_release_step2_location_txt);

		txtLocation1 = (TextView) view.findViewById(R.id.fragment_course_release_step2_location1_txt);
		txtLocation2 = (TextView) view.findViewById(R.id.fragment_course_release_step2_location2_txt);
		txtLocation3 = (TextView) view.findViewById(R.id.fragment_course_release_step2_location3_txt);

		isCourseListContainer = view.findViewById(R.id.fragment_course_release_step2_is_course_list_container);
		txtIsCourseList = (TextView) view.findViewById(R.id.fragment_course_release_step2_is_course_list_txt);
		imgIsCourseList = (ImageView) view.findViewById(R.id.fragment_course_release_step2_is_course_list_img);

		subCourseListContainer = view.findViewById(R.id.fragment_course_release_step2_sub_course_list_container);
		editCourseNumber = (BNumberInputView) view.findViewById(R.id.fragment_course_release_step2_course_number_edit);
		subCourseListList = (ViewGroup) view.findViewById(R.id.frgment_course_release_step2_course_time_list_container);

		btnNext = view.findViewById(R.id.fragment_course_release_step2_next_btn);

		txtLocation1.setOnClickListener(this);
		txtLocation2.setOnClickListener(this);
		txtLocation3.setOnClickListener(this);
		// The course number is editable by default; in edit-empty-only mode it is locked, and
		// price, people limit and the series toggle get no listeners, so they are never reparsed
		// on focus loss.
		editCourseNumber.setEditalbe(true);
		if (!isEditEmptyOnly) {
			editPrice.setOnFocusChangeListener(this);
			isCourseListContainer.setOnClickListener(this);
			imgIsCourseList.setOnClickListener(this);
			editPeopleLimit.setOnFocusChangeListener(this);
			editCourseNumber.setOnNumberChangeListener(this);
			imgIsCourseList.setOnClickListener(this);
		} else {
			editCourseNumber.setEditalbe(false);
		}
		// Duration and the location and next views get listeners in both modes.
		editDuration.setOnFocusChangeListener(this);
		locationView.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		// The new view has no lesson rows and no bound data yet, so the counter and flag are
		// reset, and onResume performs the binding.
		classcount = 1;
		isBound = false;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (response != null) {
			// After a map pick isChangeLocation is false, so returning from MapActivity does not
			// rebind and overwrite the picked place.
			if (isChangeLocation && !isBound) {
				bindData();
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus loss the text is reparsed; a failed parse toasts and keeps the previous value,
		// and the field is rewritten either way, e.g. a price "12a" with a previous 50 shows "50",
		// and a duration "2" shows "2.0".
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.fragment_course_release_step2_price_edit: {
				String str = editPrice.getText().toString().trim();
				try {
					price = Integer.parseInt(str);
				} catch (Exception e) {
					BToast.toast("无效的价格");
				}
				editPrice.setText("" + price);
				break;
			}
			case R.id.fragment_course_release_step2_people_limition_edit: {
				String str = editPeopleLimit.getText().toString().trim();
				try {
					cellcount = Integer.parseInt(str);
				} catch (Exception e) {
					BToast.toast("无效的人数");
				}
				editPeopleLimit.setText("" + cellcount);
				break;
			}
			case R.id.fragment_course_release_step2_duration_edit: {
				String str = editDuration.getText().toString().trim();
				try {
					courseduration = Double.parseDouble(str);
				} catch (Exception e) {
					BToast.toast("无效的时间");
				}
				editDuration.setText("" + courseduration);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onNumberChange() {
		// Each call moves classcount by exactly one step: an increase adds one row, and a decrease
		// trims the rows to classcount - 1.
		int currentClassCount = editCourseNumber.getIntValue();
		if (currentClassCount != classcount) {
			if (currentClassCount > classcount) {
				classcount++;
				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				BDateTimeControl d = new BDateTimeControl(getActivity());
				d.setLayoutParams(layoutParams);
				// The row for lesson 2 gets subtitle 1, the same numbering bindData uses with
				// setSubtitle(i).
				d.setSubtitle(classcount - 1);
				// 3000-01-01 UTC marks a lesson without a chosen date
				d.setDate(BDateTimeControl.DATE_TOBE);
				subCourseListList.addView(d);
			} else {
				// A decrease below one lesson is ignored.
				if (classcount > 1) {
					classcount--;
					int childCount = subCourseListList.getChildCount();
					// Example: with classcount 3 and two rows, lowering the number gives
					// classcount 2 and removes index 1, leaving one row.
					for (int i = childCount - 1; i >= classcount - 1; i--) {
						subCourseListList.removeViewAt(i);
					}
					// The text is rewritten to the stepped count, so a jump of several, e.g. from
					// 5 to 2, lands on 4.
					editCourseNumber.setText("" + classcount);
					// Reaching one lesson turns the series off: isserize becomes 0, the rows are
					// cleared, and the checkbox shows chk_off.
					if (classcount == 1) {
						try {
							if (response != null) {
								response.put("isserize", 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						subCourseListContainer.setVisibility(View.GONE);
						subCourseListList.removeAllViews();
						txtIsCourseList.setText("非系列课程");
						imgIsCourseList.setImageResource(R.drawable.chk_off);
						subCourseListContainer.setVisibility(View.GONE);
					}
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_course_release_step2_location_view: {
			Intent intent = new Intent(getActivity(), MapActivity.class);
			// The listener is assigned to MapActivity's static field before the start, because the
			// picked place returns only through it.
			MapActivity.onLocationSelectListener = onLocationSelectListener;
			// Until a pick, the stored place from response is sent; after a pick, the picked
			// fields are sent instead, with placex as lat and placey as lng.
			if (isChangeLocation) {
				placeaddr = response.optString("placeaddr");
				placex = response.optString("placex");
				placey = response.optString("placey");
			}
			intent.putExtra("address", placeaddr);
			intent.putExtra("lat", placex);
			intent.putExtra("lng", placey);
			intent.putExtra("location", true);
			startActivity(intent);
			break;
		}
		case R.id.fragment_course_release_step2_location1_txt: {
			// The first option means teaching way 2: it is highlighted green and the place map is
			// shown.
			teachway = 2;
			txtLocation1.setBackgroundColor(colorGreen);
			txtLocation2.setBackgroundColor(colorWhite);
			txtLocation3.setBackgroundColor(colorWhite);
			txtLocation1.setTextColor(colorWhite);
			txtLocation2.setTextColor(colorGreen);
			txtLocation3.setTextColor(colorGreen);
			locationView.setVisibility(View.VISIBLE);

			if (isChangeLocation) {
				placeaddr = response.optString("placeaddr");
				placex = response.optString("placex");
				placey = response.optString("placey");
			}
			showLocation(placeaddr, placex, placey, true);
			break;
		}
		case R.id.fragment_course_release_step2_location2_txt: {
			// The second option means teaching way 1 and hides the place view.
			teachway = 1;
			locationView.setVisibility(View.GONE);
			txtLocation1.setBackgroundColor(colorWhite);
			txtLocation2.setBackgroundColor(colorGreen);
			txtLocation3.setBackgroundColor(colorWhite);
			txtLocation1.setTextColor(colorGreen);
			txtLocation2.setTextColor(colorWhite);
			txtLocation3.setTextColor(colorGreen);
			break;
		}
		case R.id.fragment_course_release_step2_location3_txt: {
			// The third option means teaching way 0 and hides the place view.
			teachway = 0;
			locationView.setVisibility(View.GONE);
			txtLocation1.setBackgroundColor(colorWhite);
			txtLocation2.setBackgroundColor(colorWhite);
			txtLocation3.setBackgroundColor(colorGreen);
			txtLocation1.setTextColor(colorGreen);
			txtLocation2.setTextColor(colorGreen);
			txtLocation3.setTextColor(colorWhite);
			break;
		}
		case R.id.fragment_course_release_step2_is_course_list_container:
		case R.id.fragment_course_release_step2_is_course_list_img: {
			// The toggle flips response's isserize flag and the rows that go with it.
			boolean isSerize;
			if (response.optInt("isserize") > 0) {
				isSerize = true;
			} else {
				isSerize = false;
			}
			editCourseNumber.setEditalbe(true);
			try {
				if (isSerize) {
					response.put("isserize", 0);
					txtIsCourseList.setText("非系列课程");
					imgIsCourseList.setImageResource(R.drawable.chk_off);
					subCourseListContainer.setVisibility(View.GONE);
					subCourseListList.removeAllViews();
				} else {
					response.put("isserize", 1);
					txtIsCourseList.setText("为系列课程");
					imgIsCourseList.setImageResource(R.drawable.chk_on);
					subCourseListContainer.setVisibility(View.VISIBLE);
					// Turning the series on sets the number to 2 and classcount to 1, then
					// onNumberChange adds exactly one row, giving two lessons.
					editCourseNumber.setIntValue(2);
					classcount = 1;
					onNumberChange();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.fragment_course_release_step2_next_btn: {
			// Each field is reparsed; the first failure restores the prior value, toasts and
			// returns without sending anything.
			String str = editPrice.getText().toString().trim();
			try {
				price = Integer.parseInt(str);
			} catch (Exception e) {
				editPrice.setText("" + price);
				BToast.toast("无效的价格");
				return;
			}

			str = editPeopleLimit.getText().toString().trim();
			try {
				cellcount = Integer.parseInt(str);
			} catch (Exception e) {
				editPeopleLimit.setText("" + cellcount);
				BToast.toast("无效的人数");
				return;
			}

			str = editDuration.getText().toString().trim();
			try {
				courseduration = Double.parseDouble(str);
			} catch (Exception e) {
				editDuration.setText("" + courseduration);
				BToast.toast("无效的时间");
				return;
			}

			// Sending needs a success payload; otherwise the activity shows a network error toast
			// and finishes.
			if (response != null && "success".equals(response.optString("code"))) {
				JSONObject json = new JSONObject();
				try {
					json.put("courseid", courseid);
					json.put("price", price);
					json.put("cellcount", cellcount);
					json.put("courseduration", courseduration);
					json.put("teachway", String.valueOf(teachway));
					json.put("placeaddr", placeaddr);
					json.put("placex", placex);
					json.put("placey", placey);
					// Lesson one's date comes from dateTimeControl with courselession 1.
					long lesson1Date = dateTimeControl.getDate();
					int childCount = subCourseListList.getChildCount();
					JSONArray timearr = new JSONArray();
					json.put("timearr", timearr);
					JSONObject lession1 = new JSONObject();
					lession1.put("courselession", 1);
					lession1.put("coursedatetime", lesson1Date);
					timearr.put(lession1);
					// Row i becomes courselession i + 2, so two rows give an array of three with
					// courselession 1, 2 and 3.
					for (int i = 0; i < childCount; i++) {
						BDateTimeControl c = (BDateTimeControl) subCourseListList.getChildAt(i);
						JSONObject lessionX = new JSONObject();
						lessionX.put("courselession", i + 2);
						lessionX.put("coursedatetime", c.getDate());
						timearr.put(lessionX);
					}
					// classcount is sent as the array length, not taken from the field, so it
					// always matches timearr.
					json.put("classcount", timearr.length());
					String jsonStr = json.toString();
					BLog.d(TAG, jsonStr);
					sendRequestStepThree(jsonStr);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				BToast.toast(R.string.error_network);
				getActivity().finish();
			}
			break;
		}
		}

	}

	/**
	 * Called by MapActivity with the picked place; showLocation with isCreate false then clears
	 * isChangeLocation, so later clicks and resumes keep the pick.
	 */
	OnLocationSelectListener onLocationSelectListener = new OnLocationSelectListener() {

		@Override
		public void onLocationSelect(String address, String placeX, String placeY) {
			placeaddr = address;
			placex = placeX;
			placey = placeY;
			showLocation(placeaddr, placex, placey, false);
		}
	};

	/**
	 * Sets isBound first, then copies response into the fields and views.
	 */
	private void bindData() {
		isBound = true;
		courseid = response.optInt("courseid");
		price = response.optInt("courseprice");
		cellcount = response.optInt("cellcount");
		courseduration = response.optDouble("courseduration");
		// A stored duration of 0 is shown and kept as 1.
		if (courseduration == 0) {
			courseduration = 1;
		}
		editPrice.setText("" + price);
		editPeopleLimit.setText("" + cellcount);
		editDuration.setText("" + courseduration);
		// The teaching way and place are restored only while no map pick has been made.
		if (isChangeLocation) {
			teachway = response.optInt("teachway");
			if (teachway == 2) {
				locationView.setVisibility(View.VISIBLE);
				txtLocation1.setBackgroundColor(colorGreen);
				txtLocation2.setBackgroundColor(colorWhite);
				txtLocation3.setBackgroundColor(colorWhite);
				txtLocation1.setTextColor(colorWhite);
				txtLocation2.setTextColor(colorGreen);
				txtLocation3.setTextColor(colorGreen);
				placeaddr = response.optString("placeaddr");
				placex = response.optString("placex");
				placey = response.optString("placey");
				showLocation(response.optString("placeaddr"), response.optString("placex"), response.optString("placey"),
						true);
				// In edit-empty-only mode, teaching ways 2 and 1 gray out the options and detach
				// their clicks, while way 0 leaves them clickable.
				if (isEditEmptyOnly) {
					txtLocation1.setTextColor(colorgray);
					txtLocation2.setTextColor(colorgray);
					txtLocation3.setTextColor(colorgray);
					txtLocation1.setOnClickListener(null);
					txtLocation2.setOnClickListener(null);
					txtLocation3.setOnClickListener(null);
				}
			} else if (teachway == 1) {
				locationView.setVisibility(View.GONE);
				txtLocation1.setBackgroundColor(colorWhite);
				txtLocation2.setBackgroundColor(colorGreen);
				txtLocation3.setBackgroundColor(colorWhite);
				txtLocation1.setTextColor(colorGreen);
				txtLocation2.setTextColor(colorWhite);
				txtLocation3.setTextColor(colorGreen);
				if (isEditEmptyOnly) {
					txtLocation1.setTextColor(colorgray);
					txtLocation2.setTextColor(colorgray);
					txtLocation3.setTextColor(colorgray);
					txtLocation1.setOnClickListener(null);
					txtLocation2.setOnClickListener(null);
					txtLocation3.setOnClickListener(null);
				}
			} else {
				locationView.setVisibility(View.GONE);
				txtLocation1.setBackgroundColor(colorWhite);
				txtLocation2.setBackgroundColor(colorWhite);
				txtLocation3.setBackgroundColor(colorGreen);
				txtLocation1.setTextColor(colorGreen);
				txtLocation2.setTextColor(colorGreen);
				txtLocation3.setTextColor(colorWhite);
			}
		}
		if (isEditEmptyOnly) {
			editPrice.setEditalbe(false);
			editPeopleLimit.setEditalbe(false);
			editDuration.setEditalbe(false);
		}

		// A missing or empty lesson array means a single lesson with a DATE_TOBE date, and any
		// isserize flag is cleared so the flag matches the rows.
		timearr = response.optJSONArray("timearr");
		boolean isSerize;
		if (response.optInt("isserize") > 0) {
			isSerize = true;
		} else {
			isSerize = false;
		}
		if (timearr == null || timearr.length() == 0) {
			classcount = 1;
			dateTimeControl.setDate(BDateTimeControl.DATE_TOBE);
			txtIsCourseList.setText("非系列课程");
			imgIsCourseList.setImageResource(R.drawable.chk_off);
			subCourseListContainer.setVisibility(View.GONE);
			subCourseListList.removeAllViews();
			if (isSerize) {
				try {
					response.put("isserize", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Entry 0 is lesson one.
			long date = timearr.optJSONObject(0).optLong("coursedatetime");
			// Only a date between 0 and DATE_TOBE, both excluded, locks the control in
			// edit-empty-only mode; other values stay editable.
			if (date > 0 && date < BDateTimeControl.DATE_TOBE) {
				if (isEditEmptyOnly) {
					dateTimeControl.setIsUpdate(false);
				}
			}
			dateTimeControl.setDate(date);
			// The series view needs both the flag and at least two entries; otherwise the flag is
			// cleared.
			if (!isSerize || timearr.length() <= 1) {
				classcount = 1;
				txtIsCourseList.setText("非系列课程");
				imgIsCourseList.setImageResource(R.drawable.chk_off);
				subCourseListContainer.setVisibility(View.GONE);
				subCourseListList.removeAllViews();
				if (isSerize) {
					try {
						response.put("isserize", 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				isCourseListContainer.setVisibility(isSerize ? View.VISIBLE : View.GONE);
				subCourseListList.removeAllViews();
				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Entry i becomes row subtitle i; e.g. three entries give two rows with subtitles
				// 1 and 2 and a classcount of 3.
				for (int i = 1; i < timearr.length(); i++) {
					date = timearr.optJSONObject(i).optLong("coursedatetime");
					BDateTimeControl d = new BDateTimeControl(getActivity());
					if (date > 0 && date < BDateTimeControl.DATE_TOBE) {
						if (isEditEmptyOnly) {
							d.setIsUpdate(false);
						}
					}
					d.setLayoutParams(layoutParams);
					d.setDate(date);
					d.setSubtitle(i);
					subCourseListList.addView(d);
				}
				classcount = timearr.length();
				editCourseNumber.setText("" + classcount);
				txtIsCourseList.setText("为系列课程");
				imgIsCourseList.setImageResource(R.drawable.chk_on);
				subCourseListContainer.setVisibility(View.VISIBLE);
			}
		}

		BLog.i("price:", "" + price);
	}

	private void showLocation(String address, String placeX, String placeY, boolean isCreate) {
		// Each side is capped at 1024; before layout the view reports 0.
		int width = Math.min(imgLocationMap.getWidth(), 1024);
		int height = Math.min(imgLocationMap.getHeight(), 1024);
		String urlFormat = "http://api.map.baidu.com/staticimage?center=%s,%s&width=%d&height=%d&zoom=14";
		ImageLoader imageLoader = TelteTroRequestManager.getInstance().getImageLoader();
		// The map center is built from the placey and placex fields, in that order, not from the
		// parameters.
		imgLocationMap.setImageUrl(String.format(urlFormat, placey, placex, width, height), imageLoader);
		// An empty address shows placeholder text instead.
		if (TextUtils.isEmpty(address)) {
			txtLocation.setText("未输入位置");
		} else {
			txtLocation.setText(address);
		}
		// Only a map pick passes isCreate as false.
		if (!isCreate) {
			isChangeLocation = false;
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		progressDialog.dismiss();
		String responseCode = response.optString("code");
		if ("success".equals(responseCode)) {
			this.response = response;
			bindData();
		} else if ("error_1".equals(responseCode)) {
			BToast.toast("" + response.optString("description"));
			Activity ctx = getActivity();
			Intent intent = new Intent(ctx, LoginActivity.class);
			startActivity(intent);
			ctx.finish();
		} else {
			BToast.toast("" + response.optString("description"));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		progressDialog.dismiss();
		BToast.toast(R.string.error_network);
	}

	private void sendRequestForUpdate() {
		// The dialog is shown before sending, and both listeners dismiss it.
		progressDialog.show(getFragmentManager());
		if (currentRequest != null && !currentRequest.isCanceled()) {
			currentRequest.cancel();
		}
		RequestQueue queue = TelteTroRequestManager.getInstance().getRequestQueue();
		currentRequest = new TelteTroJSONRequest(Method.POST, "http://api.course.example/ITeacherCourseReleaseServlet",
				this, this);
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		// The servlet takes a method name and a JSON string in servicestr; here it is
		// selectCourseTwo with only the courseid.
		params.put("method", "selectCourseTwo");
		try {
			json.put("courseid", courseid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("servicestr", json.toString());
		currentRequest.setParams(params);
		// Caching is off so each fetch gets current server data.
		currentRequest.setShouldCache(false);
		queue.add(currentRequest);
	}

	Listener<JSONObject> step3Listener = new Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			progressDialog.dismiss();
			String responseCode = response.optString("code");
			if ("success".equals(responseCode)) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isUpdate", isUpdate);
				bundle.putString("response", response.toString());
				bundle.putInt("courseid", courseid);
				if (isEditEmptyOnly) {
					fragmentHost.onFragmentMessage(3, null);
				} else {
					fragmentHost.onFragmentMessage(2, bundle);
				}
			} else if ("error_1".equals(responseCode)) {
				BToast.toast("" + response.optString("description"));
				Activity ctx = getActivity();
				Intent intent = new Intent(ctx, LoginActivity.class);
				startActivity(intent);
				ctx.finish();
			} else {
				BToast.toast("" + response.optString("description"));
			}
		}
	};

	ErrorListener step3ErrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			BToast.toast(R.string.error_network);
		}
	};

	private void sendRequestStepThree(String jsonStr) {
		progressDialog.show(getFragmentManager());
		if (currentRequest != null && !currentRequest.isCanceled()) {
			currentRequest.cancel();
		}
		RequestQueue queue = TelteTroRequestManager.getInstance().getRequestQueue();
		// Separate listeners keep the step-three reply out of onResponse, which would otherwise
		// replace response and rebind the form.
		currentRequest = new TelteTroJSONRequest(Method.POST, "http://api.course.example/ITeacherCourseReleaseServlet",
				step3Listener, step3ErrorListener);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "doCourseThree");
		params.put("servicestr", jsonStr);
		currentRequest.setParams(params);
		currentRequest.setShouldCache(false);
		queue.add(currentRequest);
	}
}
