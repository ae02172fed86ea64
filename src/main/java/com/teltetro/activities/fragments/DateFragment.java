package com.teltetro.activities.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog starting today. The chosen date goes to the host activity when it
 * implements DateChangedListener.
 */
public class DateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface DateChangedListener {
		/**
		 * @param month 1 to 12.
		 */
		void onDateChanged(int year, int month, int day);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (getActivity() instanceof DateChangedListener) {
			((DateChangedListener) getActivity()).onDateChanged(year, monthOfYear + 1, dayOfMonth);
		}
	}
}
