/*
 * Shows one date and time split into year, month, day, AM/PM and clock fields, and lets the user
 * change the date or the time through a picker dialog opened from its two containers. The picked
 * value comes back through callback as a string and is stored in dateStr or timeStr. Once both
 * strings exist they are merged and parsed into the millisecond value held in date. date also acts
 * as a state flag: 0 shows an unknown placeholder, DATE_TOBE a to-be-determined placeholder, and
 * anything between them the real fields.
 */
package com.teltetro.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltetro.common.BStringUtils;
import com.teltetro.controls.dialogs.BDateTimePickerFragment;
import com.teltetro.uitls.BLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import sm.xue.R;

/**
 * 时间和日期控件.
 * <p/>
 */
public class BDateTimeControl extends LinearLayout implements View.OnClickListener, BDateTimePickerFragment.OnDateTimePickerSelectedCallback {
    /**
     * Placeholder date meaning the date is still to be determined.
     */
    public static final long DATE_TOBE = 32503651200000L;
    /**
     * Identifies the date.
     */
    long date;
    /**
     * Identifies whether the date can be changed.
     */
    boolean isUpdate = true;
    /**
     * Field views filled by both setDate overloads; txtMonth holds the 1-based month.
     */
    TextView txtDay;
    TextView txtAMPM;
    TextView txtTime;
    TextView txtMonth;
    TextView txtYear;
    View txtDateTitle;
    View txtTimeTitle;
    /**
     * Container for date UI, include year, month and day.
     */
    View dateContainer;
    /**
     * Container for time UI, include AM/PM and time.
     */
    View timeContainer;
    /**
     * UI of date.
     */
    View dateView;
    /**
     * TO BE UI of date.
     */
    TextView dateView2;
    /**
     * UI of time.
     */
    View timeView;
    /**
     * TO BE UI of time.
     */
    TextView timeView2;
    /**
     * Date part Title
     */
    TextView txtDateSubTitle;
    /**
     * Date part Title2
     */
    TextView txtDateSubTitle2;
    /**
     * Time part Subtitle
     */
    TextView txtTimeSubTitle;
    /**
     * Time part Subtitle2.
     */
    TextView txtTimeSubTitle2;
    /**
     * Time of the last accepted click, used to ignore clicks within 500 ms.
     */
    long lastClickTime;

    /**
     * Saved date.
     */
    String dateStr;

    /**
     * Saved time.
     */
    String timeStr;

    /**
     * Constructors.
     */
    public BDateTimeControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Constructors.
     */
    public BDateTimeControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructors.
     */
    public BDateTimeControl(Context context) {
        super(context);
        init(context);
    }

    /**
     * Set identifier whether the control can be updated, if set false, the control
     * cannot be operated.
     *
     * @param isUpdate identifier whether the control can be updated.
     */
    public void setIsUpdate(boolean isUpdate) {
        // Read by onClick on every click, but by setDate only when it redraws, so set it before
        // setDate for the gray text to take effect.
        this.isUpdate = isUpdate;
    }

    /**
     * Set date show on the UI for time and date.
     *
     * @param date date that will show on the control.
     */
    public void setDate(long date) {
        // The value is stored before the range check, so getDate returns it even when it only
        // selects a placeholder.
        this.date = date;
        // Only values strictly between 0 and DATE_TOBE count as a real moment; a negative value,
        // for example, switches to the placeholder views but leaves their text as it was.
        if (date > 0 && date < DATE_TOBE) {
            dateView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            dateView2.setVisibility(View.GONE);
            timeView2.setVisibility(View.GONE);
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(date));
            txtYear.setText(""+c.get(Calendar.YEAR));
            // Calendar months start at 0, so 1 is added for display and for dateStr.
            txtMonth.setText(""+(c.get(Calendar.MONTH)+1));
            txtDay.setText(""+c.get(Calendar.DAY_OF_MONTH));
            // dateStr is year-month-day with no zero padding, the form the string overload splits
            // on "-"; a month of 3 is written as 3, not 03.
            dateStr = ""+c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH);
            txtAMPM.setText(c.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
            txtTime.setText(BStringUtils.formatDate(date, "hh:mm"));
            String time = BStringUtils.formatDate(date, "hh:mm");
            // timeStr is the AM or PM marker, a dash, then the formatted clock text, matching what
            // the string overload splits on "-".
            timeStr = (c.get(Calendar.AM_PM) == 0 ? "AM" : "PM") +"-"+ time;

            //if the control cannot be updated, set color to gray.
            if(!isUpdate){
                // Gray is only ever applied here; no path in this class restores the earlier text
                // color.
                txtYear.setTextColor(0xFF888888);
                txtMonth.setTextColor(0xFF888888);
                txtDay.setTextColor(0xFF888888);
                txtAMPM.setTextColor(0xFF888888);
                txtTime.setTextColor(0xFF888888);
            }
        } else {
            dateView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            dateView2.setVisibility(View.VISIBLE);
            timeView2.setVisibility(View.VISIBLE);
            // Only 0 and DATE_TOBE get placeholder text, and dateStr and timeStr are cleared just
            // for DATE_TOBE, so after 0 the older strings still take part in the merge done by the
            // string overload.
            if (date == 0) {
                dateView2.setText("未知");
                timeView2.setText("未知");
            } else if (date == DATE_TOBE) {
                dateView2.setText("待定");
                timeView2.setText("待定");
                dateStr = null;
                timeStr = null;
            }
        }
    }

    /**
     * Set date or time, according to the second parameter.
     *
     * @param date    date or time.
     * @param isDate  Identifier if it's date.
     */
    public void setDate(String date, boolean isDate) {
        // The isDate flag picks which half is replaced; the other half keeps its last stored
        // string, and both are merged at the end.
        if (isDate) {
            dateStr = date;
            if (dateStr != null && dateStr.length() > 0) {
                dateView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                dateView2.setVisibility(View.GONE);
                timeView2.setVisibility(View.GONE);
                // Expects year-month-day with at least three dash-separated parts; fewer makes the
                // index access throw.
                String[] dateStrArray = dateStr.split("-");
                txtYear.setText(dateStrArray[0]);
                txtMonth.setText(dateStrArray[1]);
                txtDay.setText(dateStrArray[2]);

                //if the control cannot be updated, set color to gray.
                if(!isUpdate){
                    txtYear.setTextColor(0xFF888888);
                    txtMonth.setTextColor(0xFF888888);
                    txtDay.setTextColor(0xFF888888);
                    txtAMPM.setTextColor(0xFF888888);
                    txtTime.setTextColor(0xFF888888);
                }
            } else {
                dateView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                dateView2.setVisibility(View.VISIBLE);
                timeView2.setVisibility(View.VISIBLE);
                // An empty date string keeps the fields hidden and picks placeholder text from the
                // current millisecond value, not from the string.
                if (this.date == 0) {
                    dateView2.setText("未知");
                    timeView2.setText("未知");
                } else if (this.date == DATE_TOBE) {
                    dateView2.setText("待定");
                    timeView2.setText("待定");
                }
            }
        } else {
            timeStr = date;
            // The fields are shown, and the time string split, only when a date string is already
            // stored.
            if (dateStr != null && dateStr.length() > 0) {
                dateView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                dateView2.setVisibility(View.GONE);
                timeView2.setVisibility(View.GONE);
                // Splits "AM-hh:mm" into the marker and the clock text; a string without a dash
                // makes index 1 throw.
                String[] dateStrArray = timeStr.split("-");
                txtAMPM.setText(dateStrArray[0]);
                txtTime.setText(dateStrArray[1]);

                //if the control cannot be updated, set color to gray.
                if(!isUpdate){
                    txtYear.setTextColor(0xFF888888);
                    txtMonth.setTextColor(0xFF888888);
                    txtDay.setTextColor(0xFF888888);
                    txtAMPM.setTextColor(0xFF888888);
                    txtTime.setTextColor(0xFF888888);
                }
            } else {
                dateView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                dateView2.setVisibility(View.VISIBLE);
                timeView2.setVisibility(View.VISIBLE);
                if (this.date == 0) {
                    dateView2.setText("未知");
                    timeView2.setText("未知");
                } else if (this.date == DATE_TOBE) {
                    dateView2.setText("待定");
                    timeView2.setText("待定");
                }
            }
        }
        // Merges both halves into yyyy-MM-dd HH:mm and parses it, replacing date; a one-digit date
        // part gets one leading zero, so 3 becomes 03.
        if (timeStr != null && dateStr != null) {
            String[] dateStrArray = dateStr.split("-");
            StringBuffer tempDate = new StringBuffer("");
            for (int i = 0; i < dateStrArray.length; i++) {
                String td = dateStrArray[i];
                if(td.length() < 2){
                    tempDate.append("0");
                }
                tempDate.append(td);
                if(i < dateStrArray.length - 1){
                    tempDate.append("-");
                }
            }
            String[] timeStrArray = timeStr.split("-");
            if (timeStrArray != null) {
                String[] timeStrArray2 = timeStrArray[1].split(":");
                // 12-hour clock: "12" stands for hour 0 of the half day
                int hourC = Integer.parseInt(timeStrArray2[0]) % 12;
                // Converts to 24-hour form: PM-12:30 gives 12 % 12 = 0, plus 12 is 12; AM-12:05
                // gives 0, written 00; PM-03:07 gives 15.
                if(timeStrArray[0].equals("PM")){
                    tempDate.append(" "+(hourC+12));
                }else if(hourC < 10){
                    tempDate.append(" 0"+hourC);
                }else {
                    tempDate.append(" "+hourC);
                }
                tempDate.append(":");
                // Pads a one-digit minute, so 7 becomes 07.
                tempDate.append(timeStrArray2[1].length() < 2?"0"+timeStrArray2[1]:timeStrArray2[1]);
            }

            // Parsed in the device's default time zone; text that fails to parse leaves date
            // unchanged because the exception is swallowed.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date tomorrowDate = (Date)formatter.parse(tempDate.toString());
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.setTime(tomorrowDate);
                this.date = tomorrow.getTimeInMillis();
            } catch (Exception e) {
                //Nothing to do
            }
        }

    }

    /**
     * @return return date.
     */
    public long getDate() {
        // May return 0, DATE_TOBE or any raw value given to setDate, so callers need the same
        // range check that setDate uses.
        return date;
    }

    /**
     * Set character sub-title for the part of date with given index.
     *
     * @param index index of date part.
     */
    public void setSubtitle(int index) {
        // Index 0 or below hides all four subtitle views; otherwise the shown number is index plus
        // one, so index 1 shows 2.
        if (index <= 0) {
            txtDateSubTitle.setVisibility(View.GONE);
            txtDateSubTitle2.setVisibility(View.GONE);
            txtTimeSubTitle.setVisibility(View.GONE);
            txtTimeSubTitle2.setVisibility(View.GONE);
        } else {
            txtDateSubTitle2.setText(String.valueOf(index + 1));
            txtTimeSubTitle2.setText(String.valueOf(index + 1));
            txtDateSubTitle.setVisibility(View.VISIBLE);
            txtDateSubTitle2.setVisibility(View.VISIBLE);
            txtTimeSubTitle.setVisibility(View.VISIBLE);
            txtTimeSubTitle2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initialize controls.
     *
     * @param context Activity context.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout directly to this LinearLayout; every view looked up below
        // must exist in that layout, or the calls on it fail.
        View container = inflater.inflate(R.layout.item_course_date_time, this, true);
        txtYear = (TextView) container.findViewById(R.id.control_date_year_txt);
        txtMonth = (TextView) container.findViewById(R.id.control_date_month_txt);
        txtDay = (TextView) container.findViewById(R.id.control_date_day_txt);
        txtAMPM = (TextView) container.findViewById(R.id.control_time_am_pm_txt);
        txtTime = (TextView) container.findViewById(R.id.control_time_txt);
        txtDateTitle = container.findViewById(R.id.control_date_title);
        txtTimeTitle = container.findViewById(R.id.control_time_title);
        dateContainer = container.findViewById(R.id.control_date_container);
        dateView = container.findViewById(R.id.control_date_view);
        dateView2 = (TextView) container.findViewById(R.id.control_date_view2);
        txtDateSubTitle = (TextView) container.findViewById(R.id.control_date_title_sub_txt);
        txtDateSubTitle2 = (TextView) container.findViewById(R.id.control_date_title_sub_txt2);
        txtTimeSubTitle = (TextView) container.findViewById(R.id.control_time_title_sub_txt);
        txtTimeSubTitle2 = (TextView) container.findViewById(R.id.control_time_title_sub_txt2);
        // Subtitles start hidden until setSubtitle is called with a positive index.
        txtDateSubTitle.setVisibility(View.GONE);
        txtDateSubTitle2.setVisibility(View.GONE);
        txtTimeSubTitle.setVisibility(View.GONE);
        txtTimeSubTitle2.setVisibility(View.GONE);
        timeContainer = container.findViewById(R.id.control_time_container);
        timeView = container.findViewById(R.id.control_time_view);
        timeView2 = (TextView) container.findViewById(R.id.control_time_view2);
        txtDateSubTitle2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        txtTimeSubTitle2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        dateContainer.setOnClickListener(this);
        timeContainer.setOnClickListener(this);
        // Fills the fields with tomorrow at 10:00:00 as a default picture, then marks date as to
        // be determined, so getDate reports DATE_TOBE while the fields show that default.
        Calendar cl = Calendar.getInstance();
        cl.set(Calendar.HOUR_OF_DAY,10);
        cl.set(Calendar.MINUTE,0);
        cl.set(Calendar.SECOND,0);
        cl.add(Calendar.DAY_OF_MONTH,1);
        setDate(cl.getTimeInMillis());
        // dateStr and timeStr keep the default values written by setDate, so a later single date
        // or time pick is merged with them.
        date = DATE_TOBE;
    }

    @Override
    public void onClick(View v) {
        //Can be update
        if (isUpdate) {

            int id = v.getId();
            // d is the moment the picker opens on: the stored date when it is real, otherwise the
            // current time.
            long curT = new Date().getTime();
            long d = curT;
            long prev = date;
            if (date > 0 && date < DATE_TOBE) {
                d = date;
            }
            // Redraws with d and, when no date was set, resets date to DATE_TOBE. The reset runs
            // before the 500 ms check, so a click ignored by that check still does it.
            setDate(d);
            if (d != prev) {
                date = DATE_TOBE;
            }
            if (id == R.id.control_date_container) {
                // lastClickTime is shared by both containers, so a date click and a time click
                // within 500 ms of each other also count as one repeated tap.
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // dialog type 10: date picker
                BDateTimePickerFragment fragment = BDateTimePickerFragment.getInstance(10, d, 0L);
                fragment.setCallbackDate(this);
                Context context = getContext();
                // The picker is a support-library fragment, so it is shown only from a
                // FragmentActivity; any other context just logs an error.
                if (context instanceof FragmentActivity) {
                    fragment.show(((FragmentActivity) context).getSupportFragmentManager());
                } else {
                    BLog.e("BDateTimeControl", "This control does only support FragmentActvity");
                }
            } else if (id == R.id.control_time_container) {
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // dialog type 9: time picker
                BDateTimePickerFragment fragment = BDateTimePickerFragment.getInstance(9, d, 0L);
                fragment.setCallbackDate(this);
                Context context = getContext();
                if (context instanceof FragmentActivity) {
                    fragment.show(((FragmentActivity) context).getSupportFragmentManager());
                } else {
                    BLog.e("BDateTimeControl", "This control does only support FragmentActvity");
                }
            }
        }
    }

    /**
     * Callback for Dialog.
     *
     * @param result   result code of the dialog.
     * @param dateStr  selected date or time; a time contains ":", null means to be determined.
     */
    @Override
    public void callback(int result, String dateStr) {
        // A null result resets to DATE_TOBE, which shows the to-be-determined text and clears both
        // stored strings.
        if (dateStr == null) {
            setDate(DATE_TOBE);
        } else {
            // A colon marks a time string; anything else is handled as a date string.
            if (dateStr.indexOf(":") >= 0) {
                setDate(dateStr, false);
            } else {
                setDate(dateStr, true);
            }
        }
    }
}
