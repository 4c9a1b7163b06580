/*
 * Collects a leave period for a student and submits it. The student id comes from the "studentId"
 * extra, or -1 if absent. Start and end dates are chosen through DatePickerFragment instances
 * tagged startPicker and endPicker and kept in fields with public getters and setters. Confirm
 * runs validate(), and only a passing result sends a LeaveQuery; the reply's description is
 * toasted and the screen closes.
 */
package com.cytatec.helloword.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cytatec.helloword.R;
import com.cytatec.helloword.fragment.DatePickerFragment;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.LeaveQuery;
import com.cytatec.helloword.response.ObjectResponse;
import com.cytatec.helloword.util.NotificationUtils;
import com.cytatec.helloword.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LeaveActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton confirmButton;
	private TextView startDatePickTextView;
	private TextView endDatePickTextView;

	/**
	 * Dates as yyyy-MM-dd strings, the format validate() parses; null until set.
	 */
	private String startTime;
	private String endTime;

	private int studentId;

	@Override
	public String getTag() {
		return "LeaveActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave);
		initBackButton();
		// A missing extra leaves -1, which is passed on unchanged in the query.
		studentId = getIntent().getIntExtra("studentId", -1);
		confirmButton = (ImageButton) findViewById(R.id.btn_confirm);
		startDatePickTextView = (TextView) findViewById(R.id.view_show_start_picker);
		endDatePickTextView = (TextView) findViewById(R.id.view_show_end_picker);
		confirmButton.setOnClickListener(this);
		startDatePickTextView.setOnClickListener(this);
		endDatePickTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			if (validate()) {
				startLeaveQuery(new LeaveQuery(this, studentId, startTime, endTime));
			}
			break;
		case R.id.view_show_start_picker:
			DatePickerFragment datePicker = new DatePickerFragment();
			// The tag tells the two pickers apart, since both use the same fragment class.
			datePicker.show(getFragmentManager(), "startPicker");
			break;
		case R.id.view_show_end_picker:
			DatePickerFragment endDatePicker = new DatePickerFragment();
			endDatePicker.show(getFragmentManager(), "endPicker");
			break;
		default:
			break;
		}
	}

	/**
	 * Checks in order that both dates are set, that the end is not before the start, and that
	 * TimeUtil.daysBetween is at most 3; the first failure toasts its message and returns false. A
	 * span of 3 passes and 4 fails.
	 */
	private boolean validate() {
		boolean valid = false;
		if (TextUtils.isEmpty(startTime)) {
			NotificationUtils.showToast(this, "起始时间不能为空");
		} else if (TextUtils.isEmpty(endTime)) {
			NotificationUtils.showToast(this, "结束时间不能为空");
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date startDate = sdf.parse(startTime);
				Date endDate = sdf.parse(endTime);
				// Equal dates pass because before() is strict, so a one-day leave is accepted.
				if (endDate.before(startDate)) {
					NotificationUtils.showToast(this, "结束时间不能早于开始时间");
					return valid;
				} else {
					if (TimeUtil.daysBetween(startDate, endDate) > 3) {
						NotificationUtils.showToast(this, "请假时间不能多于3天");
						return valid;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			valid = true;
		}
		return valid;
	}

	/**
	 * Latest leave request; a new submit cancels it before starting another.
	 */
	private QueryTask<ObjectResponse> lastLeaveQueryTask = null;

	private void startLeaveQuery(LeaveQuery query) {
		if (lastLeaveQueryTask != null) {
			lastLeaveQueryTask.cancel(true);
		}

		lastLeaveQueryTask = new QueryTask<ObjectResponse>(new OnResultListener<ObjectResponse>() {

			@Override
			public void onQueryResult(ObjectResponse response) {
				// Shows the server's result description, then closes the screen.
				NotificationUtils.showToast(getApplicationContext(), response.getResultDesp());
				finish();
			}
		}, this);
		showQueryDialog(lastLeaveQueryTask);
		lastLeaveQueryTask.execute(query);
	}

	/**
	 * Accessors for the date strings that validate() checks.
	 */
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
