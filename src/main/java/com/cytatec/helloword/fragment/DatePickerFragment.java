/*
 * Opens a date dialog and formats the chosen day as year-month-day. The result is handed to a
 * setter on the host activity and also written into a TextView in the host's layout. A tag
 * matching none of the three names changes nothing.
 */
package com.cytatec.helloword.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cytatec.helloword.R;
import com.cytatec.helloword.activity.LeaveActivity;
import com.cytatec.helloword.activity.ScheduleActivity;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Serves two hosts chosen by fragment tag: ScheduleActivity for "datePicker", LeaveActivity for
 * "startPicker" and "endPicker". The dialog opens on today's date.
 */
public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Calendar.getInstance gives the current time in the default time zone.
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The log text has no separators between the year, month and day fields.
		Log.d("onDateSet", "year: " + year + "month: " + monthOfYear + "day: " + dayOfMonth);
		// The pattern "00" pads to two digits, so month index 2 and day 5 become "-03-05".
		DecimalFormat df = new DecimalFormat("00");
		// monthOfYear counts from 0.
		String date = year + "-" + df.format(monthOfYear + 1) + "-" + df.format(dayOfMonth);
		// The tag must be non-null; the activity is cast to match it.
		if (this.getTag().equalsIgnoreCase("datePicker")) {
			((ScheduleActivity) getActivity()).setStartDate(date);
			// The TextView is looked up in the host activity's layout, so that layout must contain
			// this id.
			TextView updateDateTV = (TextView) getActivity().findViewById(
					R.id.view_show_date_picker);
			updateDateTV.setText(date);
		} else if (this.getTag().equalsIgnoreCase("startPicker")) {
			((LeaveActivity) getActivity()).setStartTime(date);
			TextView updateDateTV = (TextView) getActivity().findViewById(
					R.id.view_show_start_picker);
			updateDateTV.setText(date);
		} else if (this.getTag().equalsIgnoreCase("endPicker")) {
			((LeaveActivity) getActivity()).setEndTime(date);
			TextView updateDateTV = (TextView) getActivity().findViewById(
					R.id.view_show_end_picker);
			updateDateTV.setText(date);
		}
	}
}
