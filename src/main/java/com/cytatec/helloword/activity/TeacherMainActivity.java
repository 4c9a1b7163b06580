/*
 * Shows a teacher's profile header and a pull-to-refresh list of their students, and schedules a
 * daily reminder alarm for each student's next recite time. onCreate fills the header from the
 * login info, wires the list and starts the first query. Every reload goes through
 * startTeacherFrontpageQuery, which refills the shared studentList and sets the alarms.
 * onActivityResult edits entries in that same list when a child screen reports a change.
 * onNewIntent reloads the list.
 */
package com.cytatec.helloword.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.adapter.StudentListAdapter;
import com.cytatec.helloword.entity.DictionaryBean;
import com.cytatec.helloword.entity.ReciteCourseBean;
import com.cytatec.helloword.entity.StudentBean;
import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.http.AsyncImageLoader;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.BaseQuery;
import com.cytatec.helloword.http.query.TeacherFrontpageQuery;
import com.cytatec.helloword.response.ArrayResponse;
import com.cytatec.helloword.service.TeacherReciteNotifyService;
import com.umeng.update.UmengUpdateAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TeacherMainActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public String getTag() {
		return "TeacherMainActivity";
	}

	private PullToRefreshListView studentListView;
	private ArrayList<StudentBean> studentList;
	private StudentListAdapter studentListAdapter;
	/**
	 * Holds the most recent query so that starting a new one can cancel it first.
	 */
	private QueryTask<ArrayResponse<StudentBean>> lastTeacherFrontPageQueryTask = null;
	private ImageButton settingButton;
	private ImageView teacherPortraitView;
	private TextView teacherNameView;
	private TextView teacherPhoneNumView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_main);
		
		settingButton = (ImageButton) findViewById(R.id.btn_setting);
		settingButton.setOnClickListener(this);
		teacherPortraitView = (ImageView) findViewById(R.id.image_teacher_portrait);
		teacherNameView = (TextView) findViewById(R.id.text_teacher_name);
		teacherPhoneNumView = (TextView) findViewById(R.id.text_teacher_phone_num);
		
		// Portrait, name and phone text come from the login info kept by the application object.
		UserBean user = ((HelloWordApplication)getApplication()).getLoginInfo();
		if (user.getPortrait()!=null) {
			AsyncImageLoader ail = AsyncImageLoader.getInstance();
			// The bitmap is applied both from the direct return value, when non-null, and from the
			// callback.
			Bitmap image = ail.loadDrawable(user.getPortrait().getScaleImageUrl(),
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							teacherPortraitView.setImageBitmap(imageDrawable);
						}
					}, this);
			if (image != null) {
				teacherPortraitView.setImageBitmap(image);
			}
		}
		teacherPortraitView.setOnClickListener(this);
		teacherNameView.setText(user.getUsername());
		// Joins country code and number with a dash, so "1" and "5550100" show as "1-5550100".
		teacherPhoneNumView.setText(user.getCountryCode()+"-"+user.getPhoneNum());
		
		studentListView = (PullToRefreshListView) findViewById(R.id.list_student);
		// Only pulling down from the top is enabled, so onPullUpToRefresh below is left empty.
		studentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		studentListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新...");// 下拉刷新的文本
		studentListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在载入...");// 刷新时的文本
		studentListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"放开刷新...");// 下来达到一定距离时，显示的提示
		studentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Stamps the header with the current date and time as the last-updated label
				// before reloading.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView
						.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(label);
				startTeacherFrontpageQuery(new TeacherFrontpageQuery(getApplicationContext()));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
		// This list object is handed to the adapter and is later refilled in place, not replaced.
		studentList = new ArrayList<StudentBean>();
		studentListAdapter = new StudentListAdapter(this, studentList, studentListView);
		studentListView.setAdapter(studentListAdapter);
		// Loads the list once on creation, without waiting for a pull.
		startTeacherFrontpageQuery(new TeacherFrontpageQuery(this));

		// Asks the Umeng update service to check for a newer app version.
		UmengUpdateAgent.update(this);
	}
	
	@SuppressWarnings("unchecked")
	public void startTeacherFrontpageQuery(TeacherFrontpageQuery query){
		// Asks any earlier reload to cancel so that only the newest query drives the list.
		if(lastTeacherFrontPageQueryTask != null){
			lastTeacherFrontPageQueryTask.cancel(true);
		}
		lastTeacherFrontPageQueryTask =
				new QueryTask<ArrayResponse<StudentBean>>(
						new OnResultListener<ArrayResponse<StudentBean>>(){

							@Override
							public void onQueryResult(
									ArrayResponse<StudentBean> response) {
								// The refresh header is dismissed first, whatever the response
								// holds.
								studentListView.onRefreshComplete();
								// The old rows are cleared even when the reply is empty or has a
								// null list, so in that case the list ends up empty and no alarms
								// are set.
								studentList.clear();
								if(response.gettList()!=null&&response.gettList().size()>0){
									studentList.addAll(response.gettList());
									studentListAdapter.notifyDataSetChanged();
									
									//设置闹钟定时取
									AlarmManager aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
									for(int i=0;i<studentList.size();i++)
									{
										StudentBean sb=studentList.get(i);
										if(sb.getNextReciteTime()!=null)
										{
											Intent intent=new Intent(TeacherMainActivity.this,TeacherReciteNotifyService.class);
											intent.putExtra("reciteTime", sb.getNextReciteTime());
											intent.putExtra("studentName", sb.getUsername());
											// Request code i+1 gives each list position its own
											// pending intent. FLAG_UPDATE_CURRENT replaces the
											// extras of one that already exists at that position,
											// so a reload re-arms the same slots.
											PendingIntent pi=PendingIntent.getService(TeacherMainActivity.this, i+1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
											if(sb.getNextReciteTime()!=null)
											{
												long reciteTime=sb.getNextReciteTime().getTime();
												long now=new Date().getTime();
												// A recite time already passed moves forward a day
												// at a time until it is ahead. For example, 08:00
												// with now at 09:00 becomes 08:00 tomorrow.
												while(reciteTime<=now)
												{
													reciteTime=reciteTime+24*60*60*1000;//增加一天
												}
												// Fires five minutes before the recite time and
												// repeats every day. For example, a recite time of
												// 08:00 gives alarms at 07:55.
												aManager.setRepeating(AlarmManager.RTC_WAKEUP, reciteTime-5*60*1000, DateUtils.DAY_IN_MILLIS, pi);
											}
										}
										
									
									}
								} else {
									studentListAdapter.notifyDataSetChanged();
								}
							}
						}, this);
		// The dialog is shown for the task before it runs.
		TeacherMainActivity.this.showQueryDialog(lastTeacherFrontPageQueryTask);
		lastTeacherFrontPageQueryTask.execute(query);
	}
	
	/**
	 * Request codes that onActivityResult switches on to tell which child screen is returning.
	 */
	public static final int SCHEDULE_REQUEST = 0;
	public static final int MODIFY_STUDENT_RECITE_INFO_REQUEST= 1;
	
	@SuppressWarnings("unused")   
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		System.out.println("requestCode:"+requestCode);
		
	    switch(requestCode)  
	    {  
	        case SCHEDULE_REQUEST: //the request is for modify student recite course information.
	                switch(resultCode)  
	                {  
	                    case 1: //modify student recite course information success.
	                    	for(StudentBean s :studentList){
            					// Finds the student by id, with -1 as the fallback when the extra
            					// is absent, and stops at the first match.
            					if(s.getUserId()==data.getIntExtra("studentId", -1)){
            						s.setCurrentReciteCourse((ReciteCourseBean) data.getSerializableExtra("reciteCourse"));
            						s.setDictionary((DictionaryBean)data.getSerializableExtra("dictionary"));
            						
            						// The next recite time comes back as a "yyyy-MM-dd HH:mm:ss"
            						// string. If parsing fails, the old time stays, but course and
            						// dictionary have already been replaced.
            						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            						try {
            							s.setNextReciteTime(sdf.parse(data.getStringExtra("nextReciteTime")));
            						} catch (ParseException e) {
            							e.printStackTrace();
            						}
            						break;
            					}
	                    	}
	                    	// Only result code 1 reaches this refresh; other result codes leave
	                    	// the list untouched.
	                    	studentListAdapter.notifyDataSetChanged();
	                        break;
	                }  
	            break;  
	        case MODIFY_STUDENT_RECITE_INFO_REQUEST: //the request is for modify student recite course information.
	            switch(resultCode)  
	            {  
	            	case 1://修改信息成功
	            		for(StudentBean s :studentList){
	    					if(s.getUserId()==data.getIntExtra("studentId", -1)){
	    						// Here the time arrives as a serialized Date and is applied only
	    						// when present.
	    						if(data.getSerializableExtra("nextReciteTime")!=null)
	    							s.setNextReciteTime((Date)data.getSerializableExtra("nextReciteTime"));
	    						// -1 means no count was sent. Any other value is narrowed to a
	    						// short for the course.
	    						int countPerTime = data.getIntExtra("countPerTime", -1);
	    						if(countPerTime != -1)
	    							s.getCurrentReciteCourse().setCountPerTime((short)countPerTime);
	    						break;
	    					}
                    	}
                    	studentListAdapter.notifyDataSetChanged();
	    					break;
	            }  
	        break;  
	    }  
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to this activity triggers a fresh reload of the student list.
		startTeacherFrontpageQuery(new TeacherFrontpageQuery(this));
	}

	@Override
	public void onClick(View v) {
		// The settings button opens settings, and a tap on the portrait opens the teacher's home
		// screen.
		switch(v.getId()){
		case R.id.btn_setting:
			this.jumpToActivity(SettingActivity.class);
			break;
		case R.id.image_teacher_portrait:
			jumpToActivity(TeacherHomeActivity.class);
			break;
		}
	}
	
}
