/*
 * Shows the logged-in student's front page and keeps a daily recite reminder alarm in step with
 * it. onCreate fills a placeholder front page from the login info and draws it, and each onResume
 * starts a front-page query. The query result replaces that data and then does one of two things.
 * It either shows a scoring prompt, or it cancels and resets the repeating alarm five minutes
 * before the next recite time. In both cases it posts a message so the handler redraws the screen.
 * A receiver registered in onCreate and removed in onDestroy shows a warning dialog when the
 * recite broadcast arrives.
 */
package com.cytatec.helloword.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.entity.LeaveBean;
import com.cytatec.helloword.entity.StudentBean;
import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.entity.response.StudentFrontPage;
import com.cytatec.helloword.http.AsyncImageLoader;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.StudentFrontpageQuery;
import com.cytatec.helloword.response.GeneralResponse;
import com.cytatec.helloword.service.ReciteNotifyService;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StudentMainActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message code the handler answers by calling updateUI; it is posted from the query result
	 * callback.
	 */
	private static final int MSG_UPDATE_FRONT_PAGE = 0;
	
	private ImageButton settingButton;
	private TextView studentNameView;
	private TextView studentPhoneNumView;
	private TextView leavePeriodView;
	private TextView pigeonCountView;
	private TextView dictionaryTypeView;
	private TextView currentRankView;
	private TextView historyRankView;
	private TextView currentReciteTimeView;
	private TextView checkRangeView;
	private ImageView timeUpView;
	private ImageView studentPortraitView;
	
	private Button viewPigeonButton;
	private Button viewRankButton;
	private Button viewLastReciteButton;
	
	/**
	 * Data behind every view; it starts as a placeholder built in onCreate, and each query result
	 * replaces the whole object.
	 */
	private StudentFrontPage sfp;
	
	/**
	 * Recite time the alarm was last scheduled for; it stays null until the first result, and
	 * later results are compared with it to decide whether to cancel and reschedule.
	 */
	private Date nextReciteTime;
	private AlertDialog scoreDialog;
	
	/**
	 * Bound to the thread that created the activity, so a query result reaches updateUI through
	 * this handler rather than touching views directly.
	 */
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
				case MSG_UPDATE_FRONT_PAGE:
					updateUI();
			}
		}
		
	};
	
	
	/**
	 * Query in flight, kept so that starting a new one can cancel it and only the latest reply
	 * updates the screen.
	 */
	private QueryTask<GeneralResponse<StudentFrontPage>> lastStudentFrontPageQueryTask = null;
	
	@Override
	public String getTag(){
		return "StudentMainActivity";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_main);

		setupViews();
		
		// The placeholder copies only identity fields and the portrait from the login info, so
		// name, phone and portrait can show before the server replies; the other fields keep
		// whatever a new StudentFrontPage and StudentBean hold.
		sfp = new StudentFrontPage();
		StudentBean sb = new StudentBean();
		UserBean ub = ((HelloWordApplication)getApplication()).getLoginInfo();
		sb.setPhoneNum(ub.getPhoneNum());
		sb.setCountryCode(ub.getCountryCode());
		sb.setUserId(ub.getUserId());
		sb.setUsername(ub.getUsername());
		sb.setRole(ub.getRole());
		if (ub.getPortrait() != null){
			sb.setPortrait(ub.getPortrait());
		}
		sfp.setStudent(sb);
		
		updateUI();
		
		// The receiver is registered only for the life of this activity and must be unregistered
		// in onDestroy.
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction(RECITE_ACTION);
		this.registerReceiver(reciteReceiver, filter_dynamic);
		UmengUpdateAgent.update(this);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// The query runs on every resume, so data changed on another screen, such as after
		// scoring, shows when the user comes back.
		StudentFrontpageQuery sfpq = new StudentFrontpageQuery(this);
		
		startStudentFrontpageQuery(sfpq);		
	}


	/**
	 * Binds the views; the five clickable ones all route to onClick.
	 */
	private void setupViews(){
		studentPortraitView = (ImageView)findViewById(R.id.image_student_portrait);
		studentNameView = (TextView)findViewById(R.id.text_student_name);
		studentPhoneNumView = (TextView)findViewById(R.id.text_student_phone_num);
		viewPigeonButton = (Button)findViewById(R.id.btn_view_detail);
		leavePeriodView = (TextView)findViewById(R.id.text_leave);
		pigeonCountView = (TextView)findViewById(R.id.text_pigeon);
		dictionaryTypeView = (TextView)findViewById(R.id.text_dictionary_type);
		timeUpView = (ImageView)findViewById(R.id.image_time_up);
		currentReciteTimeView = (TextView)findViewById(R.id.text_current_recite_time);
		checkRangeView = (TextView)findViewById(R.id.text_current_recite_range);
		currentRankView = (TextView)findViewById(R.id.text_current_rank);
		historyRankView = (TextView)findViewById(R.id.text_history_rank);
		viewRankButton = (Button)findViewById(R.id.btn_view_rank);
		settingButton = (ImageButton)findViewById(R.id.btn_setting);
		viewLastReciteButton = (Button)findViewById(R.id.btn_view_last_recite);
		
		viewLastReciteButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		viewPigeonButton.setOnClickListener(this);
		studentPortraitView.setOnClickListener(this);
		viewRankButton.setOnClickListener(this);
		
	}
	
	private void updateUI(){
		if (sfp != null && sfp.getStudent() != null){
			// A portrait is loaded only when its image id is positive; a bitmap returned at once
			// is set directly, otherwise the callback sets it once loading finishes.
			if (sfp.getStudent().getPortrait() != null && sfp.getStudent().getPortrait().getImageId() > 0){
				AsyncImageLoader ail = AsyncImageLoader.getInstance();
				Bitmap image = ail.loadDrawable(sfp.getStudent().getPortrait().getScaleImageUrl(), 
						new AsyncImageLoader.ImageCallback(){

							@Override
							public void imageLoaded(Bitmap image, String url) {
								studentPortraitView.setImageBitmap(image);
							}
					
				}, this);
				if (image != null){
					studentPortraitView.setImageBitmap(image);
				}
			}
			
			studentNameView.setText(sfp.getStudent().getUsername());
			// Country code 86 with phone number 123 shows as "86-123".
			studentPhoneNumView.setText(sfp.getStudent().getCountryCode() + "-" + sfp.getStudent().getPhoneNum());
			// Only the first leave in the list is shown, formatted as MM/dd, for example
			// "03/01~03/05"; with no leaves the placeholder text is shown.
			if (sfp.getStudent().getLeaves() != null && sfp.getStudent().getLeaves().size() > 0) {
				LeaveBean lastLeave = sfp.getStudent().getLeaves().get(0);
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
				leavePeriodView.setText(sdf.format(lastLeave.getStartDate()) + "~" + sdf.format(lastLeave.getEndDate()));
			} else {
				leavePeriodView.setText("暂无");
			}
			pigeonCountView.setText(String.valueOf(sfp.getStudent().getPigeonCount()));
			// Without a current course these views are not touched and keep their earlier text.
			if (sfp.getStudent().getCurrentReciteCourse() != null){
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				currentReciteTimeView.setText(sdf.format(sfp.getStudent().getNextReciteTime()));
				String dictionaryName = sfp.getStudent().getDictionary().getName();
				if (sfp.getStudent().getCurrentReciteCourse().getBigChaos()){
					dictionaryName += "-大乱序";
				}
				dictionaryTypeView.setText(dictionaryName);
				// The range is shown 1-based: a current sequence of 40 with 20 per time shows
				// "41~60".
				checkRangeView.setText((sfp.getStudent().getCurrentReciteCourse().getCurrentSequence() + 1) + "~" + 
						(sfp.getStudent().getCurrentReciteCourse().getCurrentSequence() + sfp.getStudent().getCurrentReciteCourse().getCountPerTime()));
				
				Date now = new Date();
				// The time-up badge shows only when the student has not recited today and the next
				// recite time has passed.
				if (!sfp.getStudent().getReciteToday() && now.after(sfp.getStudent().getNextReciteTime())){
					timeUpView.setVisibility(View.VISIBLE);
				} else {
					timeUpView.setVisibility(View.GONE);
				}
			}
			// A rank of -1 means there is none yet, so the placeholder text is shown instead of
			// the number.
			if (sfp.getRankOfToday() == -1){
				currentRankView.setText("暂无");
			} else {
				currentRankView.setText(String.valueOf(sfp.getRankOfToday()));
			}
			if (sfp.getRankHistory() == -1){
				historyRankView.setText("暂无");
			} else {
				historyRankView.setText(String.valueOf(sfp.getRankHistory()));
			}
		}
	}
	
	private void startStudentFrontpageQuery(StudentFrontpageQuery sfpq){
		if(lastStudentFrontPageQueryTask != null){
			lastStudentFrontPageQueryTask.cancel(true);
		}
		
		lastStudentFrontPageQueryTask = new QueryTask<GeneralResponse<StudentFrontPage>>(new OnResultListener<GeneralResponse<StudentFrontPage>>(){

			@Override
			public void onQueryResult(GeneralResponse<StudentFrontPage> result) {
				// The whole front page is replaced, so updateUI and the alarm code below read only
				// the server's data from here on.
				sfp = result.getObject();
				
				Calendar today = Calendar.getInstance();
				// The prompt needs all four conditions: recited this month, not yet scored, day of
				// month 15 or later, and a teacher with a positive id. On such a day the alarm
				// below is not touched.
				if (sfp.getStudent().getReciteThisMonth() && !sfp.getStudent().getScored() && today.get(Calendar.DAY_OF_MONTH) >= 15
						&& sfp.getTeacher().getUserId() > 0){
					// A prompt still showing from an earlier query is not shown again.
					if (scoreDialog == null || !scoreDialog.isShowing())
					scoreDialog = new AlertDialog.Builder(StudentMainActivity.this)
					.setTitle("打分")
					.setMessage("请前往打分界面对助教打分后继续")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent i = new Intent();
							i.setClass(getApplicationContext(), ScoreActivity.class);
							// ScoreActivity receives the teacher under the "teacher" extra.
							i.putExtra("teacher", sfp.getTeacher());
							startActivity(i);
						}
					})
					.setCancelable(false)
					.show();
				} else {
					//更新背单词定时器
					AlarmManager aManager = (AlarmManager)getSystemService(ALARM_SERVICE);
					// Every schedule builds the same service intent with request code 0, so cancel
					// matches the earlier alarm, and FLAG_UPDATE_CURRENT puts the new recite time
					// into the extras.
					Intent intent = new Intent(StudentMainActivity.this, ReciteNotifyService.class);
					intent.putExtra("reciteTime", sfp.getStudent().getNextReciteTime());
					PendingIntent pi = PendingIntent.getService(StudentMainActivity.this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
					//先取消
					if(nextReciteTime !=null){
						if (sfp.getStudent().getNextReciteTime() == null){
							aManager.cancel(pi);
						} else if (nextReciteTime.compareTo(sfp.getStudent().getNextReciteTime()) != 0){
							aManager.cancel(pi);
							long reciteTime = sfp.getStudent().getNextReciteTime().getTime();
							long now = (new Date()).getTime();
							System.out.println("reciteTime1:" + sfp.getStudent().getNextReciteTime());
							// A time that has already passed moves on a day at a time until it is
							// ahead. For example, a recite time of 08:00 seen at 09:00 becomes
							// 08:00 tomorrow.
							while (reciteTime <= now){
								reciteTime += 24 * 60 * 60 * 1000;//加一天
							}
							// Fires five minutes before the shifted time and repeats every 24
							// hours; a recite time of 20:00 gives a daily alarm at 19:55.
							aManager.setRepeating(AlarmManager.RTC_WAKEUP,
									reciteTime - 5 * 60 * 1000, 24 * 60 * 60 * 1000, pi);
						}
					} else {
						if (sfp.getStudent().getNextReciteTime() != null){
							long reciteTime = sfp.getStudent().getNextReciteTime().getTime();
							long now = (new Date()).getTime();
							System.out.println("reciteTime2:" + sfp.getStudent().getNextReciteTime());
							// Same shift as above for the first schedule, so the first trigger is
							// never in the past.
							while (reciteTime <= now){
								reciteTime += 24 * 60 * 60 * 1000;//加一天
							}
							aManager.setRepeating(AlarmManager.RTC_WAKEUP,
									reciteTime - 5 * 60 * 1000, 24 * 60 * 60 * 1000, pi);
						}

					}
					//再set
					nextReciteTime = sfp.getStudent().getNextReciteTime();					
				}
				
				// The redraw is posted after either branch, so the screen updates whether or not
				// the prompt was shown.
				myHandler.obtainMessage(MSG_UPDATE_FRONT_PAGE).sendToTarget();
			}
			
		}, this);
		// The progress dialog is tied to the task before it starts.
		showQueryDialog(lastStudentFrontPageQueryTask);
		lastStudentFrontPageQueryTask.execute(sfpq);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(reciteReceiver);
	}


	public static final String RECITE_ACTION = "com.cytatec.helloword.recite";
	private BroadcastReceiver reciteReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			logi("接收背单词时间到广播消息");
			// The dialog cannot be cancelled, so only its button closes it; its text matches the
			// five-minute lead the alarm is set with.
			if (intent.getAction().equals(RECITE_ACTION)){
				new AlertDialog.Builder(StudentMainActivity.this)
				.setTitle("检查单词")
				.setMessage("离检查时间还差5分钟")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.show();
			}
		}
		
	};


	@Override
	public void onClick(View v) {
		
		// Each id here is wired in setupViews; the portrait passes the current student as
		// "studentBean" to the home screen.
		switch(v.getId()){
			case R.id.btn_setting:
				jumpToActivity(SettingActivity.class);
				break;
			case R.id.btn_view_last_recite:
				jumpToActivity(ReciteResultActivity.class);
				break;
			case R.id.btn_view_rank:
				jumpToActivity(RankListActivity.class);
				break;
			case R.id.image_student_portrait:
				Intent i = new Intent();
				i.setClass(this, StudentHomeActivity.class);
				i.putExtra("studentBean", sfp.getStudent());
				startActivity(i);
				break;
			case R.id.btn_view_detail:
				jumpToActivity(PigeonDetailActivity.class);
				break;
		}
		
	}
}
