/*
 * Collects a study schedule for one student (dictionary, words per session, recite time and start
 * date) and submits it as a ScheduleQuery. onCreate reads the student from the intent and loads
 * the dictionary list into the spinner. Confirm validates the inputs and sends the query, and the
 * result is relayed through myHandler. On success the activity returns result code 1 with the new
 * course, chosen dictionary, student id and next recite time, then closes. reciteTime and
 * startDate are assigned only through the public setters, so they stay null until something calls
 * them.
 */
package com.cytatec.helloword.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytatec.helloword.R;
import com.cytatec.helloword.entity.DictionaryBean;
import com.cytatec.helloword.entity.ReciteCourseBean;
import com.cytatec.helloword.entity.constant.DictionaryType;
import com.cytatec.helloword.fragment.DatePickerFragment;
import com.cytatec.helloword.fragment.TimePickerFragment;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.DictionaryListQuery;
import com.cytatec.helloword.http.query.ScheduleQuery;
import com.cytatec.helloword.response.ArrayResponse;
import com.cytatec.helloword.response.GeneralResponse;
import com.cytatec.helloword.util.NotificationUtils;

import java.util.ArrayList;

public class ScheduleActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The only message "what" value myHandler acts on; any other is ignored.
	 */
	private static final int MSG_SUCCESS = 0;
	public static final int TYPE_SCHEDULE = 0;

	private TextView studentNameView;
	private TextView countPerTimeView;
	private Spinner dictionarySpinner;
	private ImageButton confirmButton;
	private TextView showTimePickerView;
	private TextView showDatePickerView;
	private int studentId;
	private String studentName;
	private String reciteTime;
	private String startDate;
	private ArrayAdapter<String> dictionaryAdapter = null;
	/**
	 * Spinner names, appended in the same order as dictionaries, so one spinner position indexes
	 * both lists.
	 */
	private ArrayList<String> dictionaryInfo = new ArrayList<String>();
	private ArrayList<DictionaryBean> dictionaries;
	private ReciteCourseBean reciteCourse;

	@Override
	public String getTag() {
		return "ScheduleActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		initBackButton();
		// Both extras are read directly: a missing "studentId" gives 0 and a missing name gives
		// null.
		studentId = getIntent().getExtras().getInt("studentId");
		studentName = getIntent().getExtras().getString("studentName");
		studentNameView = (TextView) findViewById(R.id.text_schedule_for_student);
		studentNameView.setText(getString(R.string.schedule_for_student,
				studentName));
		countPerTimeView = (TextView) findViewById(R.id.edit_count_per_time);
		confirmButton = (ImageButton) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		dictionarySpinner = (Spinner) findViewById(R.id.spinner_dictionary);
		showTimePickerView = (TextView) findViewById(R.id.view_show_time_picker);
		showTimePickerView.setOnClickListener(this);
		showDatePickerView = (TextView) findViewById(R.id.view_show_date_picker);
		showDatePickerView.setOnClickListener(this);
		// The adapter wraps dictionaryInfo itself, so appending to that list and calling
		// notifyDataSetChanged updates the spinner.
		dictionaryAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner,
				dictionaryInfo);
		dictionarySpinner.setAdapter(dictionaryAdapter);
		startDictionaryListQuery(new DictionaryListQuery(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Nothing is sent until validate passes and a dictionary is selected. The selected
			// position is looked up in dictionaries, which relies on the list alignment above.
			if (validate() && dictionarySpinner.getSelectedItemPosition() >= 0) {
				DictionaryBean d = dictionaries.get(dictionarySpinner
						.getSelectedItemPosition());
				// The count is passed as trimmed text. The last argument is true only for
				// dictionaries whose sequence type is BIG_CHAOS.
				startScheduleQuery(new ScheduleQuery(this, studentId, d
						.getDictionaryId(), countPerTimeView.getText()
						.toString().trim(), reciteTime, startDate, d
						.getSequenceType() == DictionaryType.BIG_CHAOS));
			}
			break;
		case R.id.view_show_time_picker:
			// Both pickers are shown as dialog fragments; this class reads no value from them
			// directly.
			TimePickerFragment timePicker = new TimePickerFragment();
			timePicker.show(getFragmentManager(), "timePicker");
			break;
		case R.id.view_show_date_picker:
			DatePickerFragment datePicker = new DatePickerFragment();
			datePicker.show(getFragmentManager(), "datePicker");
			break;
		default:
			break;
		}
	}

	/**
	 * Checks count, recite time and start date in that order. Only the first empty one gets a
	 * toast, and true is returned only when all three are non-empty.
	 */
	private boolean validate() {
		boolean ret = false;
		if (TextUtils.isEmpty(countPerTimeView.getText().toString().trim())) {
			NotificationUtils.showToast(ScheduleActivity.this,
					R.string.count_per_day_hint);
		} else if (TextUtils.isEmpty(reciteTime)) {
			NotificationUtils.showToast(ScheduleActivity.this,
					R.string.recite_time_hint);
		} else if (TextUtils.isEmpty(startDate)) {
			NotificationUtils.showToast(ScheduleActivity.this,
					R.string.start_date_hint);
		} else {
			ret = true;
		}
		return ret;
	}

	private QueryTask<ArrayResponse<DictionaryBean>> lastDictionaryListQueryTask = null;

	private void startDictionaryListQuery(DictionaryListQuery q) {
		if (lastDictionaryListQueryTask != null) {
			lastDictionaryListQueryTask.cancel(true);
		}
		lastDictionaryListQueryTask = new QueryTask<ArrayResponse<DictionaryBean>>(
				new OnResultListener<ArrayResponse<DictionaryBean>>() {
					public void onQueryResult(
							ArrayResponse<DictionaryBean> response) {
						// A null or empty list leaves the spinner empty, so its selected position
						// stays -1 and confirm sends nothing.
						dictionaries = response.gettList();
						if (dictionaries != null && dictionaries.size() > 0) {
							for (DictionaryBean d : dictionaries) {
								dictionaryInfo.add(d.getName());
							}
							dictionaryAdapter.notifyDataSetChanged();
						}
					}
				}, this);
		showQueryDialog(lastDictionaryListQueryTask);
		lastDictionaryListQueryTask.execute(q);
	}

	/**
	 * Bound to the main Looper because it is created during construction, so the result intent is
	 * built and the activity finished on the main thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SUCCESS:
				Intent intent = new Intent();
		        intent.putExtra("reciteCourse", reciteCourse);
		        // Reads the current spinner position again, so it must still match the dictionary
		        // that was scheduled.
		        intent.putExtra("dictionary", dictionaries.get(
		        		dictionarySpinner.getSelectedItemPosition()));
		        intent.putExtra("studentId", studentId);
		        // Start date and recite time joined by a single space.
		        intent.putExtra("nextReciteTime", startDate + " " + reciteTime);
		        // Result code 1 with these extras is what the caller receives on success.
		        setResult(1, intent);
				NotificationUtils.showToast(getApplicationContext(),
						R.string.schedule_success);
				finish();
				break;
			default:
				break;
			}
		}
	};

	private QueryTask<GeneralResponse<ReciteCourseBean>> lastScheduleQueryTask = null;

	/**
	 * Cancels any earlier schedule task, then shows the query dialog and runs the new one. The
	 * callback stores the returned course and posts MSG_SUCCESS.
	 */
	private void startScheduleQuery(ScheduleQuery q) {
		if (lastScheduleQueryTask != null) {
			lastScheduleQueryTask.cancel(true);
		}
		lastScheduleQueryTask = new QueryTask<GeneralResponse<ReciteCourseBean>>(
				new OnResultListener<GeneralResponse<ReciteCourseBean>>() {
					public void onQueryResult(
							GeneralResponse<ReciteCourseBean> response) {
						reciteCourse = response.getObject();
						myHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
					}
				}, this);
		showQueryDialog(lastScheduleQueryTask);
		lastScheduleQueryTask.execute(q);
	}

	public String getReciteTime() {
		return reciteTime;
	}

	/**
	 * The only writer of reciteTime, which validate requires to be non-empty before a schedule is
	 * sent.
	 */
	public void setReciteTime(String reciteTime) {
		this.reciteTime = reciteTime;
	}

	public String getStartDate() {
		return startDate;
	}

	/**
	 * The only writer of startDate, which validate requires to be non-empty and which is also
	 * copied into the "nextReciteTime" result.
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
}
