/*
 * Shows one student's home page: the student's profile, leave period, pigeon count, linked parent
 * and teacher, the current recite course and the recite history. onCreate reads the "from" and
 * "studentId" extras, binds the views and starts a homepage query. The query result is stored in
 * shp, and updateUI renders it through myHandler. Opened from a teacher, the recite time and
 * per-session word count rows become editable, and each successful change is written into
 * resultIntent for the caller. shp, studentId, countPerTime and resultIntent are shared by the
 * click handlers and the query callbacks.
 */
package com.cytatec.helloword.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.adapter.ReciteHistoryAdapter;
import com.cytatec.helloword.entity.LeaveBean;
import com.cytatec.helloword.entity.StudentBean;
import com.cytatec.helloword.entity.response.StudentHomepage;
import com.cytatec.helloword.fragment.TimePickerFragment;
import com.cytatec.helloword.http.AsyncImageLoader;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.ModifyCountPerTimeQuery;
import com.cytatec.helloword.http.query.ModifyReciteTimeQuery;
import com.cytatec.helloword.http.query.StudentHomeQuery;
import com.cytatec.helloword.response.GeneralResponse;
import com.cytatec.helloword.response.ObjectResponse;
import com.cytatec.helloword.util.NotificationUtils;
import com.cytatec.helloword.util.TimeUtil;
import com.cytatec.helloword.view.MyListView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity handles clicks itself: the pigeon row, the two editable rows and the parent and
 * teacher buttons all dispatch through onClick.
 */
public class StudentHomeActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Values for the "from" extra, which decide whether the two course rows are clickable. A
	 * missing extra counts as FROM_STUDENT.
	 */
	public static final int FROM_STUDENT = 0;
	public static final int FROM_PARENT = 1;
	public static final int FROM_TEACHER = 2;
	
	/**
	 * Created only in the FROM_TEACHER branch of onCreate, and registered there as the activity
	 * result. Later callbacks add countPerTime and nextReciteTime to this same Intent object.
	 */
	private Intent resultIntent;
	private ImageView studentPortraitView;
	private TextView studentNameView;
	private TextView studentPhoneNumView;
	private TextView leavePeriodView;
	private TextView pigeonCountView;
	private Button parentTextView;
	private Button teacherTextView;
	private TextView dictionaryTextView;
	private TextView recitedWordCountTextView;
	private TextView accuracyTextView;
	private TextView reciteTimeTextView;
	private TextView countPerTimeTextView;
	private LinearLayout pigeonLayout;
	private RelativeLayout reciteTimeLayout;
	private RelativeLayout countPerTimeLayout;
	private MyListView reciteHistoryList;
	private ReciteHistoryAdapter rhAdapter;
	/**
	 * The last loaded homepage. It is null until the query answers, unless onCreate filled it from
	 * the "studentBean" extra.
	 */
	private StudentHomepage shp;
	/**
	 * The value the user last typed in the count dialog. The success callback shows and returns
	 * this field rather than anything from the response.
	 */
	private int countPerTime;
	private int studentId;
	private int from;
	/**
	 * A Handler built with no Looper binds to the thread that constructs it, here the one creating
	 * the activity. Posting to it makes updateUI run there, whatever thread delivers the query
	 * result.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StudentHomeActivity.this.updateUI();
		}
	};
	
	@Override
	public String getTag() {
		return "StudentHomeActivity";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_home);
		initBackButton();
		// Read before setupViews. The switch below uses it after the views exist.
		from = getIntent().getIntExtra("from", FROM_STUDENT);
		setupViews();
		
		// A value of -1 means no id was passed, so the page shows the logged-in user.
		studentId = getIntent().getIntExtra("studentId", -1);
		if(studentId == -1) {
			// For the own-profile case, the Serializable "studentBean" extra is rendered at once.
			// The page then has content before the network query replaces shp.
			studentId = ((HelloWordApplication)getApplicationContext()).getLoginInfo().getUserId();
			shp = new StudentHomepage();
			StudentBean student = (StudentBean) getIntent().getSerializableExtra("studentBean");
			shp.setStudent(student);
			updateUI();
		}
		// setupViews already made both rows clickable by attaching listeners. For students and
		// parents this turns clicks off again.
		switch(from) {
		case FROM_STUDENT:
		case FROM_PARENT:
			reciteTimeLayout.setClickable(false);
			countPerTimeLayout.setClickable(false);
			break;
		case FROM_TEACHER:
			reciteTimeLayout.setClickable(true);
			countPerTimeLayout.setClickable(true);
			resultIntent = new Intent();
			resultIntent.putExtra("studentId", studentId);
			// Result code 1 carries at least the student id back to the caller, even if nothing is
			// modified.
			setResult(1, resultIntent);
			break;
		}
		
		reciteHistoryList = (MyListView) findViewById(R.id.list_history_accuracy);
		rhAdapter = new ReciteHistoryAdapter(this);
		// Starts the adapter with an empty list, so the list view is valid before any history
		// arrives.
		rhAdapter.setReciteHistoryList(new ArrayList<>());
		reciteHistoryList.setAdapter(rhAdapter);
		// Runs in every case, including the own-profile case that already drew a provisional page.
		startStudentHomepageQuery(new StudentHomeQuery(this, studentId));
	}
	
	private void setupViews() {
		studentPortraitView = (ImageView) findViewById(R.id.image_student_portrait);
		studentNameView = (TextView) findViewById(R.id.text_student_name);
		studentPhoneNumView = (TextView) findViewById(R.id.text_student_phone_num);
		leavePeriodView = (TextView) findViewById(R.id.text_leave);
		pigeonCountView = (TextView) findViewById(R.id.text_pigeon);
		parentTextView = (Button) findViewById(R.id.text_parent);
		teacherTextView = (Button) findViewById(R.id.text_teacher);
		dictionaryTextView = (TextView) findViewById(R.id.text_dictionary);
		recitedWordCountTextView = (TextView) findViewById(R.id.text_recited_word_count);
		accuracyTextView = (TextView) findViewById(R.id.text_accuracy);
		reciteTimeTextView = (TextView) findViewById(R.id.text_recite_time);
		countPerTimeTextView = (TextView) findViewById(R.id.text_count_per_time);
		reciteTimeLayout = (RelativeLayout) findViewById(R.id.rl_recite_time);
		countPerTimeLayout = (RelativeLayout) findViewById(R.id.rl_count_per_time);
		pigeonLayout = (LinearLayout) findViewById(R.id.ll_pigeon);
		
		pigeonLayout.setOnClickListener(this);
		reciteTimeLayout.setOnClickListener(this);
		countPerTimeLayout.setOnClickListener(this);
	}
	
	/**
	 * Holds the most recent homepage task so a new request can cancel it. At most one such task is
	 * referenced at a time.
	 */
	private QueryTask<GeneralResponse<StudentHomepage>> lastStudentHomepageQueryTask = null;
	
	private void startStudentHomepageQuery(StudentHomeQuery query) {
		if (lastStudentHomepageQueryTask != null) {
	        lastStudentHomepageQueryTask.cancel(true);
	    }
		// The listener only swaps shp and posts an empty message. It does no view work itself,
		// leaving rendering to updateUI on the handler's thread.
		lastStudentHomepageQueryTask = new QueryTask<GeneralResponse<StudentHomepage>>(new OnResultListener<GeneralResponse<StudentHomepage>>() {

			@Override
			public void onQueryResult(GeneralResponse<StudentHomepage> response) {
				shp = response.getObject();
				myHandler.obtainMessage().sendToTarget();
			}
		}, this);
		showQueryDialog(lastStudentHomepageQueryTask);
		lastStudentHomepageQueryTask.execute(query);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void updateUI() {
		// Each section is guarded separately. A homepage with no student still updates the parent,
		// teacher and history sections.
		if(shp != null) {
			if(shp.getStudent() != null) {
				// A portrait is fetched only when its image id is positive. A non-null return from
				// loadDrawable is shown right away, and the callback also sets the view when it
				// fires.
				if(shp.getStudent().getPortrait() != null && shp.getStudent().getPortrait().getImageId() > 0) {
					AsyncImageLoader ail = AsyncImageLoader.getInstance();
					Bitmap image = ail.loadDrawable(shp.getStudent().getPortrait().getScaleImageUrl(), new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							studentPortraitView.setImageBitmap(imageDrawable);
						}
					}, this);
					if (image != null)
						studentPortraitView.setImageBitmap(image);
				}
				studentNameView.setText(shp.getStudent().getUsername());
				// Prints as countryCode-phoneNum. The leading empty string forces string
				// concatenation.
				studentPhoneNumView.setText(""+shp.getStudent().getCountryCode() + "-" +shp.getStudent().getPhoneNum());
				if(shp.getStudent().getLeaves() != null && shp.getStudent().getLeaves().size() > 0) {
					// Only the first entry of the leaves list is shown, formatted as MM/dd~MM/dd,
					// for example 03/05~03/09. An empty or null list shows "暂无".
					LeaveBean lastLeave = shp.getStudent().getLeaves().get(0);
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
					leavePeriodView.setText(sdf.format(lastLeave.getStartDate()) + "~" + sdf.format(lastLeave.getEndDate()));
				} else
					leavePeriodView.setText("暂无");
				pigeonCountView.setText(String.valueOf(shp.getStudent().getPigeonCount()));
				if(shp.getStudent().getCurrentReciteCourse() != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					reciteTimeTextView.setText(sdf.format(shp.getStudent().getCurrentReciteCourse().getReciteTime()));
					String dictionaryName = shp.getStudent().getDictionary().getName();
					// Courses flagged getBigChaos get "-大乱序" appended to the dictionary name.
					if (shp.getStudent().getCurrentReciteCourse().getBigChaos())
						dictionaryName += "-大乱序";
					dictionaryTextView.setText(getResources().getString(R.string.dictionary) + "：" + dictionaryName);
					// Accuracy is a fraction scaled to a percent with one decimal. For example,
					// 0.8567 becomes 85.67 and prints as 85.7%.
					DecimalFormat df = new DecimalFormat("0.0");
					accuracyTextView.setText(getResources().getString(R.string.accuracy) + "："
							+ df.format(shp.getStudent().getCurrentReciteCourse().getAccuracy()*100) + "%");
					countPerTimeTextView.setText("" + shp.getStudent().getCurrentReciteCourse().getCountPerTime());
					// The current sequence is zero-based, hence the +1. Sequence 41 in a 3000-word
					// dictionary shows 42/3000.
					recitedWordCountTextView.setText(getResources().getString(R.string.recited_word_count)+"："
							+ (shp.getStudent().getCurrentReciteCourse().getCurrentSequence()+1)+ "/"
							+shp.getStudent().getDictionary().getCount());
					// This text replaces the one set a few lines above, with a colon prefix.
					countPerTimeTextView.setText("：" + shp.getStudent().getCurrentReciteCourse().getCountPerTime());
				} else {
					// Without a current course, both rows are disabled. A disabled view does not
					// fire its click listener, so onClick never reaches code that reads
					// getCurrentReciteCourse.
					countPerTimeTextView.setText("");
					reciteTimeLayout.setEnabled(false);
					countPerTimeLayout.setEnabled(false);
					reciteTimeTextView.setText("");
				}
			}
			
			// The listener is attached only when a parent exists. With no parent, the button is
			// disabled and text_parent clicks never reach onClick with a null parent.
			if(shp.getParent() != null) {
				parentTextView.setText(getResources().getString(R.string.parent_label, shp.getParent().getUsername()));
				parentTextView.setOnClickListener(this);
				parentTextView.setEnabled(true);
			} else {
				parentTextView.setText(getResources().getString(R.string.parent_label, "暂无"));
				parentTextView.setEnabled(false);
			}
			if(shp.getTeacher() != null) {
				teacherTextView.setText(getResources().getString(R.string.teacher_label, shp.getTeacher().getUsername()));
				teacherTextView.setOnClickListener(this);
				teacherTextView.setEnabled(true);
			} else {
				teacherTextView.setText(getResources().getString(R.string.teacher_label, "暂无"));
				teacherTextView.setEnabled(false);
			}
			
			// A null or empty history leaves whatever the adapter already held, so an earlier
			// non-empty history stays on screen.
			if(shp.getReciteHistoryList() != null && shp.getReciteHistoryList().size() > 0) {
				rhAdapter.setReciteHistoryList(shp.getReciteHistoryList());
				rhAdapter.notifyDataSetChanged();
				setLvHeight(reciteHistoryList);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ll_pigeon:
			Intent i = new Intent();
			i.setClass(this, PigeonDetailActivity.class);
			i.putExtra("studentId", studentId);
			startActivity(i);
			break;
		case R.id.rl_recite_time:
			TimePickerFragment timePicker = new TimePickerFragment();
			Bundle b = new Bundle();
			Calendar c = Calendar.getInstance();
			// Seeds the picker with the course's current hour and minute, in 24-hour form, through
			// the "hour" and "minute" arguments.
			c.setTime(shp.getStudent().getCurrentReciteCourse().getReciteTime());
			b.putInt("hour", c.get(Calendar.HOUR_OF_DAY));
			b.putInt("minute", c.get(Calendar.MINUTE));
			timePicker.setArguments(b);
			timePicker.show(getFragmentManager(), "modifyTime");
			break;
		case R.id.rl_count_per_time:
			final View layout = getLayoutInflater().inflate(R.layout.dialog_count_per_time, null);
			// The dialog's positive button reads the inflated layout's root directly as an
			// EditText.
			new AlertDialog.Builder(this).setTitle("每次单词数")
			.setView(layout)
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Blank input, or input that is no int, does nothing.
					if(TextUtils.isEmpty(((EditText)layout).getText().toString().trim()))
						return;
					try {
						// Stored in the field before the request, so the success callback can
						// display and return it later.
						countPerTime = Integer.parseInt(((EditText)layout).getText().toString().trim());
					} catch (NumberFormatException e) {
						return;
					}
					// The application context is passed to the query, not the activity.
					startModifyCountPerTimeQuery(new ModifyCountPerTimeQuery(getApplicationContext(), countPerTime, studentId));
				}})
			.setNegativeButton("取消", null).show();
			break;
		case R.id.text_parent:
			startActivity(new Intent(this, ParentHomeActivity.class).putExtra("parentId", shp.getParent().getUserId()));
			break;
		case R.id.text_teacher:
			startActivity(new Intent(this, TeacherHomeActivity.class).putExtra("teacherId", shp.getTeacher().getUserId()));
			break;
		}
	}
	
	/**
	 * Follows the same cancel-then-replace pattern as the homepage task.
	 */
	private QueryTask<ObjectResponse> lastModifyCountPerTimeQueryTask = null;
	private void startModifyCountPerTimeQuery(ModifyCountPerTimeQuery query) {
		if (lastModifyCountPerTimeQueryTask != null) {
	        lastModifyCountPerTimeQueryTask.cancel(true);
	    }
		lastModifyCountPerTimeQueryTask = new QueryTask<ObjectResponse>(new OnResultListener<ObjectResponse>() {

			@Override
			public void onQueryResult(ObjectResponse response) {
				// Shows the colon-prefixed form that updateUI uses for this field.
				countPerTimeTextView.setText("：" + countPerTime);
				NotificationUtils.showToast(getApplicationContext(), response.getResultDesp());
				// The caller receives the new count through the result Intent that was set in
				// onCreate.
				resultIntent.putExtra("countPerTime", countPerTime);
			}
		}, this);
		showQueryDialog(lastModifyCountPerTimeQueryTask);
		lastModifyCountPerTimeQueryTask.execute(query);
	}

	private QueryTask<ObjectResponse> lastModifyReciteTimeQueryTask = null;
	/**
	 * Public and not called anywhere in this class. reciteTime is expected in HH:mm form, since
	 * the callback both displays it and parses it with that pattern.
	 */
	public void startModifyReciteTimeQuery(ModifyReciteTimeQuery query, final String reciteTime) {
		if (lastModifyReciteTimeQueryTask != null) {
	        lastModifyReciteTimeQueryTask.cancel(true);
	    }
		lastModifyReciteTimeQueryTask = new QueryTask<ObjectResponse>(new OnResultListener<ObjectResponse>() {

			@Override
			public void onQueryResult(ObjectResponse response) {
				// Shows the string the caller passed, not a value taken from the response.
				reciteTimeTextView.setText(reciteTime);
				NotificationUtils.showToast(getApplicationContext(), response.getResultDesp());
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				Date now = new Date();
				try {
					// Parsing HH:mm alone yields a date on the epoch day. TimeUtil.setDateToNow
					// gets that date before it is compared with the current instant.
					Date reciteTimeDate = sdf.parse(reciteTime);
					reciteTimeDate = TimeUtil.setDateToNow(reciteTimeDate);
					System.out.println("reciteTime:"+reciteTimeDate);
					// If the resulting instant is not after now, DAY_IN_MILLIS (86,400,000 ms) is
					// added before it is stored as nextReciteTime. A parse failure only prints the
					// stack trace and stores nothing.
					long reciteTimeLong = reciteTimeDate.getTime();
					// next occurrence: today if still ahead, otherwise tomorrow
					if(reciteTimeLong > now.getTime()) 
						resultIntent.putExtra("nextReciteTime", new Date(reciteTimeLong));
					else
						resultIntent.putExtra("nextReciteTime", new Date(reciteTimeLong+DateUtils.DAY_IN_MILLIS));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}, this);
		showQueryDialog(lastModifyReciteTimeQueryTask);
		lastModifyReciteTimeQueryTask.execute(query);
	}

	/**
	 * The id in use: either the one passed in the "studentId" extra or the logged-in user's id.
	 */
	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

}
