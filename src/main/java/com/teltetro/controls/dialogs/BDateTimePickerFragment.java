package com.teltetro.controls.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date (type 10) or time (type 9) picker. The callback gets the button pressed and the value:
 * a date as "Y-M-D" (no padding, e.g. "2016-3-7"), a time as "AM-hh:mm" / "PM-hh:mm" on the
 * 12-hour clock, or null for the "待定" (to be decided) button. Cancelling calls nothing.
 */
public class BDateTimePickerFragment extends BaseDialogFragment {

	public static final int TYPE_DATE = 10;
	public static final int TYPE_TIME = 9;

	private static final String KEY_TYPE = "type";
	private static final String KEY_TIME = "time";
	private static final String KEY_MIN = "min";

	public interface OnDateTimePickerSelectedCallback {
		/**
		 * @param result DialogInterface.BUTTON_POSITIVE for a chosen value, BUTTON_NEUTRAL for
		 *               "待定".
		 * @param value  the date or time, null when to be decided.
		 */
		void callback(int result, String value);
	}

	private OnDateTimePickerSelectedCallback callbackDate;

	/**
	 * @param type    TYPE_DATE or TYPE_TIME.
	 * @param time    the value shown first (ms); 0 or less means now.
	 * @param minDate the earliest selectable date (ms); 0 means no limit.
	 */
	public static BDateTimePickerFragment getInstance(int type, long time, long minDate) {
		BDateTimePickerFragment fragment = new BDateTimePickerFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_TYPE, type);
		args.putLong(KEY_TIME, time);
		args.putLong(KEY_MIN, minDate);
		fragment.setArguments(args);
		return fragment;
	}

	public void setCallbackDate(OnDateTimePickerSelectedCallback callbackDate) {
		this.callbackDate = callbackDate;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		int type = args.getInt(KEY_TYPE, TYPE_DATE);
		long time = args.getLong(KEY_TIME, 0L);
		long minDate = args.getLong(KEY_MIN, 0L);
		Calendar c = Calendar.getInstance();
		if (time > 0) {
			c.setTimeInMillis(time);
		}
		DialogInterface.OnClickListener toBeDecided = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deliver(DialogInterface.BUTTON_NEUTRAL, null);
			}
		};
		if (type == TYPE_TIME) {
			TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					int hour = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
					deliver(DialogInterface.BUTTON_POSITIVE, String.format(Locale.US, "%s-%02d:%02d",
							hourOfDay < 12 ? "AM" : "PM", hour, minute));
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "待定", toBeDecided);
			return dialog;
		}
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				deliver(DialogInterface.BUTTON_POSITIVE, year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		if (minDate > 0) {
			dialog.getDatePicker().setMinDate(minDate);
		}
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "待定", toBeDecided);
		return dialog;
	}

	private void deliver(int result, String value) {
		if (callbackDate != null) {
			callbackDate.callback(result, value);
		}
	}
}
