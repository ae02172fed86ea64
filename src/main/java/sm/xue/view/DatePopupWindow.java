package sm.xue.view;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import sm.xue.R;

/**
 * Bottom sheet with a date picker starting at the given "yyyy-MM-dd" date (1990-01-01 when it is
 * empty or unreadable), no later than today. 确定 (confirm_textview) goes to the caller's
 * listener, which reads getYear(), getMonth() (1 to 12) and getDay() and closes the sheet;
 * 取消 closes it.
 */
public class DatePopupWindow extends BottomPopupWindow {

	private DatePicker datePicker;

	public DatePopupWindow(Activity context, View.OnClickListener itemsOnClick, String date) {
		super(context, R.layout.popup_date);
		View view = getContentView();
		datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		Calendar c = Calendar.getInstance();
		c.set(1990, Calendar.JANUARY, 1);
		if (date != null && date.length() > 0) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				format.setLenient(false);
				c.setTime(format.parse(date));
			} catch (ParseException e) {
				// keep the default
			}
		}
		datePicker.setMaxDate(Math.max(System.currentTimeMillis(), c.getTimeInMillis()));
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		view.findViewById(R.id.confirm_textview).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.date_cancel_textview).setOnClickListener(dismissListener());
	}

	public int getYear() {
		datePicker.clearFocus();
		return datePicker.getYear();
	}

	/**
	 * @return the month, 1 to 12.
	 */
	public int getMonth() {
		datePicker.clearFocus();
		return datePicker.getMonth() + 1;
	}

	public int getDay() {
		datePicker.clearFocus();
		return datePicker.getDayOfMonth();
	}
}
