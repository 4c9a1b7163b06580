/*
 * Shows a 24-hour time picker and routes the chosen time by the fragment's tag. With tag
 * timePicker it gives an HH:mm:00 string to the hosting ScheduleActivity and writes the time into
 * a text view; with any other tag it builds a ModifyReciteTimeQuery for the hosting
 * StudentHomeActivity, only when the time changed.
 */
package com.cytatec.helloword.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cytatec.helloword.R;
import com.cytatec.helloword.activity.ScheduleActivity;
import com.cytatec.helloword.activity.StudentHomeActivity;
import com.cytatec.helloword.http.query.ModifyReciteTimeQuery;

import java.text.DecimalFormat;

public class TimePickerFragment extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener {
	private int hour;
	private int minute;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// No bundle, or a bundle without these keys, both fall back to 11:12.
		if (this.getArguments() != null) {
			hour = this.getArguments().getInt("hour", 11);
			minute = this.getArguments().getInt("minute", 12);
		} else {
			hour = 11;
			minute = 12;
		}
		return new TimePickerDialog(getActivity(), this, hour, minute, true);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Log.d("onTimeSet", "hourOfDay: " + hourOfDay + "Minute: " + minute);
		// Pads to two digits, so hour 9 and minute 5 give 09:05.
		DecimalFormat df = new DecimalFormat("00");
		// getTag() must not be null, and the host activity must match the branch taken or the cast
		// fails.
		if (this.getTag().equalsIgnoreCase("timePicker")) {
			((ScheduleActivity) getActivity())
					.setReciteTime(df.format(hourOfDay) + ":"
							+ df.format(minute) + ":00");
			TextView updateTimeTV = (TextView) getActivity().findViewById(
					R.id.view_show_time_picker);
			// Unpadded, so 9 and 5 show as 9:5:00.
			updateTimeTV.setText(hourOfDay + ":" + minute + ":00");
		} else {
			int studentId = ((StudentHomeActivity) getActivity()).getStudentId();
			
			// The parameter minute shadows the field, so this.minute and hour are still the
			// initial values; picking the same time sends nothing.
			if (hour != hourOfDay || this.minute != minute) {
				String reciteTime = df.format(hourOfDay) + ":"
						+ df.format(minute);
				ModifyReciteTimeQuery mrt = new ModifyReciteTimeQuery(
						getActivity(), reciteTime + ":00", studentId);
				((StudentHomeActivity) getActivity())
						.startModifyReciteTimeQuery(mrt, reciteTime);
			}
		}
	}
}
