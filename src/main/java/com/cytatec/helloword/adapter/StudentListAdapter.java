/*
 * Turns a list of StudentBean objects into rows of a pull-to-refresh list that lives inside
 * TeacherMainActivity. Each row shows or hides its actions based on the student's lock state, word
 * coupon balance and whether a current recite course exists. Tapping a row opens the student's
 * home screen. A long press confirms and then sends a FinishClassInAdvanceQuery, and a successful
 * result reloads the teacher front page. The schedule and start-check buttons share one
 * OnActionListener per row, and portraits load through AsyncImageLoader, which finds its row again
 * through the URL tag. The context is cast to TeacherMainActivity in several places, so the
 * adapter must be built with that activity.
 */
package com.cytatec.helloword.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cytatec.helloword.R;
import com.cytatec.helloword.activity.ChooseWordsActivity;
import com.cytatec.helloword.activity.ScheduleActivity;
import com.cytatec.helloword.activity.StudentHomeActivity;
import com.cytatec.helloword.activity.TeacherMainActivity;
import com.cytatec.helloword.entity.LeaveBean;
import com.cytatec.helloword.entity.StudentBean;
import com.cytatec.helloword.entity.constant.DictionaryType;
import com.cytatec.helloword.http.AsyncImageLoader;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.FinishClassInAdvanceQuery;
import com.cytatec.helloword.http.query.TeacherFrontpageQuery;
import com.cytatec.helloword.response.ObjectResponse;
import com.cytatec.helloword.util.NotificationUtils;
import com.cytatec.helloword.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Also acts as the touch listener for the two action text views, so their text colour changes
 * while a finger is down.
 */
public class StudentListAdapter extends BaseAdapter implements View.OnTouchListener {
	
	/**
	 * Held by reference, as passed in or set through setStudents. getCount, getItem and getItemId
	 * read it directly.
	 */
	private List<StudentBean> students;
	private Context context;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Read only by the image-loaded callback, to find the row whose tag matches a finished
	 * portrait URL.
	 */
	private PullToRefreshListView mListView;
	
	/**
	 * Holds the latest finish-class request so that a new request cancels the one still pending.
	 */
	private QueryTask<ObjectResponse> lastFinishClassInAdvanceQueryTask = null;
	
	
	public StudentListAdapter(Context context, List<StudentBean> students, PullToRefreshListView mListView) {
		this.students = students;
		this.context = context;
		this.mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mListView = mListView;
	}

	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int arg0) {
		return students.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Uses the student's user id as the row id, so the id follows the student rather than the
		// position.
		return students.get(arg0).getUserId();
	}
	
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// A recycled row keeps whatever the previous student left in it. For this reason every
		// branch below sets the visibility of each optional view.
		if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.student_item, null);
        }
		
		
		ImageView studentPortraitView = (ImageView) convertView.findViewById(R.id.student_portrait);
		TextView studentNameView = (TextView) convertView
				.findViewById(R.id.text_student_name);
		TextView dictionaryTypeNameView = (TextView) convertView
				.findViewById(R.id.text_dictionary_name);
		
		TextView pigeonCountView = (TextView) convertView
				.findViewById(R.id.text_pigeon_count);
		TextView pigeonCountText = (TextView) convertView
				.findViewById(R.id.view_pigeon);
		
		

		RelativeLayout studentDetailLayout = (RelativeLayout) convertView.findViewById(R.id.rl_top);

		TextView startCheckView = (TextView) convertView
				.findViewById(R.id.text_start_check);
		
		TextView scheduleView = (TextView) convertView
				.findViewById(R.id.text_schedule);
		
		TextView couponNotEnoughView = (TextView) convertView.findViewById(R.id.text_coupon_not_enough);
		TextView reciteTimeView = (TextView) convertView.findViewById(R.id.text_recite_time);
		
		TextView lockedView = (TextView) convertView.findViewById(R.id.text_locked);
		View reciteLayout = convertView.findViewById(R.id.layout_recite);
		
		// onTouch returns false, so these views still receive the click listeners set further
		// down.
		startCheckView.setOnTouchListener(this);
		scheduleView.setOnTouchListener(this);
		
		
		
		
		
		final StudentBean student = (StudentBean)getItem(position);
		
		// The click handlers read the bound student back from this tag.
		studentDetailLayout.setTag(student);
		studentDetailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				StudentBean s = (StudentBean) v.getTag();
				intent.setClass(context, StudentHomeActivity.class);
				intent.putExtra("studentId", s.getUserId());
				intent.putExtra("from", StudentHomeActivity.FROM_TEACHER);
				((TeacherMainActivity)context).startActivityForResult(intent, TeacherMainActivity.MODIFY_STUDENT_RECITE_INFO_REQUEST);
			}
		});
		
		studentDetailLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final StudentBean s = (StudentBean) v.getTag();
				// Asks for confirmation before ending the student's current course; only the
				// positive button sends the finish query. Returning true consumes the long press,
				// so no click follows it.
				new AlertDialog.Builder(context)
				.setTitle("结束课程")
				.setMessage("确认结束学生" + s.getUsername() + "当前课程?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								startFinishClassInAdvanceQuery(new FinishClassInAdvanceQuery(context, s.getUserId()));
							}
						}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				return true;
			}
		});
		
		
		// A single listener per row, bound to this student, serves both buttons and tells them
		// apart by view id.
		OnActionListener actionListener = new OnActionListener(student);
		scheduleView.setOnClickListener(actionListener);
		startCheckView.setOnClickListener(actionListener);
		
		if (student.getPortrait() != null) {
			AsyncImageLoader ail = AsyncImageLoader.getInstance();
			// Tagging the row with the portrait URL lets the async callback find it with
			// findViewWithTag. If the row has since been recycled for another student, its tag no
			// longer matches and the late image is not applied. Clearing the tag when there is no
			// portrait has the same effect.
			convertView.setTag(student.getPortrait().getScaleImageUrl());
			
			Bitmap image = ail.loadDrawable(student.getPortrait().getScaleImageUrl(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					//在listview上查找用户头像地址对应的view
					View v = mListView.findViewWithTag(imageUrl);
					if (v != null) {
						ImageView im = (ImageView) v.findViewById(R.id.student_portrait);
						im.setImageBitmap(imageDrawable);
					}
				}
			}, context);

			// A non-null bitmap is shown at once. On null, the placeholder stays until the
			// callback finds the row by its tag.
			if (image != null) {
				studentPortraitView.setImageBitmap(image);
			} else {
				studentPortraitView.setImageResource(R.drawable.user_female_circle_filled_100);
			}
		} else {
			convertView.setTag(null);
			studentPortraitView.setImageResource(R.drawable.user_female_circle_filled_100);
		}


		studentNameView.setText(student.getUsername());
		
		switch(student.getState()) {
		default:
			// state 1 means the student is locked
			if ((student.getWordCoupon() <= 0) || (student.getState() == 1)) {
				if (student.getState() == 1) {
					lockedView.setVisibility(View.VISIBLE);
				} else {
					lockedView.setVisibility(View.GONE);
				}

				if (student.getWordCoupon() <= 0) {
					couponNotEnoughView.setVisibility(View.VISIBLE);
				} else {
					couponNotEnoughView.setVisibility(View.GONE);
				}

				startCheckView.setVisibility(View.GONE);
				reciteLayout.setVisibility(View.GONE);
				scheduleView.setVisibility(View.GONE);
				pigeonCountView.setVisibility(View.GONE);
				pigeonCountText.setVisibility(View.GONE);
			} else {
				lockedView.setVisibility(View.GONE);
				couponNotEnoughView.setVisibility(View.GONE);

				// With a current recite course, the start-check button and recite details are
				// shown and the schedule button is hidden. Without one, the reverse applies and
				// the dictionary label gets a placeholder.
				if (student.getCurrentReciteCourse() != null) {
					scheduleView.setVisibility(View.GONE);
					startCheckView.setVisibility(View.VISIBLE);
					reciteLayout.setVisibility(View.VISIBLE);

					String dictionaryName = student.getDictionary().getName();

					// The dictionary name gets a suffix when the course uses big chaos ordering.
					if (student.getCurrentReciteCourse().getBigChaos()) {
						dictionaryName += "-大乱序";
					}


					dictionaryTypeNameView.setText(dictionaryName);


					// The pigeon count appears only above 5: a count of 6 shows "6", while 5 hides
					// both views.
					if(student.getPigeonCount() > 5) {
						pigeonCountView.setText(String.valueOf(student.getPigeonCount()));
						pigeonCountView.setVisibility(View.VISIBLE);
						pigeonCountText.setVisibility(View.VISIBLE);
					} else {
						pigeonCountView.setVisibility(View.GONE);
						pigeonCountText.setVisibility(View.GONE);
					}

					// Formats the next recite time as month-day and 24-hour hour:minute.
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
					reciteTimeView.setText(sdf.format(student.getNextReciteTime()));

				} else {
					scheduleView.setVisibility(View.VISIBLE);
					startCheckView.setVisibility(View.GONE);
					reciteLayout.setVisibility(View.GONE);
					pigeonCountView.setVisibility(View.GONE);
					pigeonCountText.setVisibility(View.GONE);
					dictionaryTypeNameView.setText("暂无");
				}
			}

		}




		return convertView;
	}
	
	/**
	 * Handles clicks on the row's schedule and start-check views for the one student it was built
	 * with.
	 */
	private class OnActionListener implements View.OnClickListener {
		
		private StudentBean student;
		
		
		
		public OnActionListener(StudentBean student) {
			super();
			this.student = student;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_start_check:
				Calendar nextReciteTime = Calendar.getInstance();
				nextReciteTime.setTime(student.getNextReciteTime());
				
				// The lock is tested before coupons, so a locked student with no coupons gets the
				// lock message.
				if (student.getState() == 1) {
					NotificationUtils.showToast(context, "该学生已经锁定");
				} else if (student.getWordCoupon() <= 0) {
					NotificationUtils.showToast(context, "单词劵不足");
				} else {
					// If the student was already checked today, a confirmation dialog comes before
					// opening word selection.
					if (student.getReciteToday()) {
						new AlertDialog.Builder(context)
						.setTitle("确认检查")
						.setMessage("今日已经检查，是否确认继续检查？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										gotoChooseWords(student);
									}
								}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					} else {
						gotoChooseWords(student);
					}
					
				}
				
				break;
			// Opens the schedule screen for a result, so TeacherMainActivity can react when it
			// returns.
			case R.id.text_schedule:
				Intent intent = new Intent();
				intent.setClass(context, ScheduleActivity.class);
				intent.putExtra("studentId", student.getUserId());
				intent.putExtra("studentName", student.getUsername());
				((TeacherMainActivity)context).startActivityForResult(intent, TeacherMainActivity.SCHEDULE_REQUEST);
				break;
			}
		}
	}
	
	
	
	/**
	 * Cancels any pending finish request before starting a new one. The task is handed to
	 * showQueryDialog before execute runs. On a result, a toast is shown and the activity reloads
	 * the front page with a fresh TeacherFrontpageQuery.
	 */
	private void startFinishClassInAdvanceQuery(FinishClassInAdvanceQuery query) {
		if (lastFinishClassInAdvanceQueryTask != null) {
			lastFinishClassInAdvanceQueryTask.cancel(true);
		}
		
		lastFinishClassInAdvanceQueryTask = new QueryTask<ObjectResponse>(
				new OnResultListener<ObjectResponse>() {
					@Override
					public void onQueryResult(ObjectResponse response) {
						NotificationUtils.showToast(context, "结束成功");
						((TeacherMainActivity) context).startTeacherFrontpageQuery
								(new TeacherFrontpageQuery(context));
					}
				}, (TeacherMainActivity)context);
		((TeacherMainActivity)context).showQueryDialog(lastFinishClassInAdvanceQueryTask);
		lastFinishClassInAdvanceQueryTask.execute(query);
	}
	
	/**
	 * Returns false for a null or empty list. Leaves that ended before now are skipped, and the
	 * first remaining leave whose range covers today, as judged by TimeUtil, returns true.
	 */
	public boolean isLeave(List<LeaveBean> leaves) {
		Date today = new Date();
		if (leaves != null && leaves.size() > 0) {
			for (LeaveBean l : leaves) {
				if (l.getEndDate().before(today)) {
					continue;
				} else if(TimeUtil.isDayBetweenLeaveDate(today, l.getStartDate(),
						l.getEndDate())) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Needs a non-null current recite course. It is reached only from the start-check button,
	 * which is shown only when a course exists.
	 */
	private void gotoChooseWords(StudentBean student) {
		Intent intent = new Intent();
		intent.setClass(context, ChooseWordsActivity.class);
		intent.putExtra("studentId", student.getUserId());
		// The range starts after the current sequence and spans countPerTime words. For example,
		// current 40 with 20 per time gives startSeq 41 and endSeq 60.
		intent.putExtra("startSeq", student.getCurrentReciteCourse().getCurrentSequence() + 1);
		intent.putExtra("endSeq", student.getCurrentReciteCourse().getCurrentSequence() + 
				student.getCurrentReciteCourse().getCountPerTime());
		intent.putExtra("easemobName", student.getEasemobName());
		intent.putExtra("studentName", student.getUsername());
		((TeacherMainActivity)context).startActivity(intent);
	}
	
	@SuppressWarnings("unused")
	private String getDictionaryTypeName(short dictionaryType) {
		String s;
		switch (dictionaryType) {
		case DictionaryType.SENIOR_HIGH :
			s = "Senior High School";
			break;
		case DictionaryType.JUNIOR_MIDDLE :
			s = "Junior Middle School";
			break;
		case DictionaryType.CET4 :
			s = "CET_4";
			break;
		case DictionaryType.CET6 :
			s = "CET_6";
			break;
		case DictionaryType.GRE :
			s = "GRE";
			break;
		case DictionaryType.NCE :
			s = "New Concept";
			break;
		case DictionaryType.SSAT :
			s = "SSAT";
			break;
		case DictionaryType.NSAT :
			s = "New SAT";
			break;
		case DictionaryType.SAT1 :
			s = "SAT1";
			break;
		case DictionaryType.SAT2 :
			s = "SAT2";
			break;
		case DictionaryType.SAT :
			s = "SAT";
			break;
		case DictionaryType.TOEFL :
			s = "TOEFL";
			break;
		case DictionaryType.IELTS :
			s = "IELTS";
			break;
		default:
			s = "Unknown";
			break;
		}
		
		return s;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((TextView)v).setTextColor(
					context.getResources().getColor(R.color.cyan));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			((TextView)v).setTextColor(
					context.getResources().getColor(R.color.gray_cyan));
			break;
		}
		
		return false;
	}
	
	public List<StudentBean> getStudents() {
		return students;
	}

	/**
	 * Replaces the backing list reference; getCount and getItem use the new list from their next
	 * call.
	 */
	public void setStudents(List<StudentBean> students) {
		this.students = students;
	}
	
	
}
