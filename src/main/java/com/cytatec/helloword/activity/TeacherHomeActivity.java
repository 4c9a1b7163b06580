/*
 * Shows a teacher's name, phone, portrait and score list. The teacher is taken from the
 * "teacherId" intent extra, or is the logged-in user when that extra is absent. onCreate binds the
 * views and starts one query. The result refills the score list the adapter shares and stores the
 * teacher, then posts a message so the handler fills the views and refreshes the list.
 */
package com.cytatec.helloword.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.adapter.ScoreListAdapter;
import com.cytatec.helloword.entity.ScoreBean;
import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.entity.response.TeacherHomepage;
import com.cytatec.helloword.http.AsyncImageLoader;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.TeacherHomeQuery;
import com.cytatec.helloword.response.GeneralResponse;

import java.util.ArrayList;
import java.util.List;

//教师首页
public class TeacherHomeActivity extends BaseActivity{
	private TextView teacherNameView;
	private TextView teacherPhoneNumView;
	private ImageView teacherPortraitView;
	private ListView scoreListView;
	
	private ScoreListAdapter scoreListAdapter;
	
	/**
	 * Same list object the adapter was built with, so it is changed in place rather than replaced.
	 */
	private List<ScoreBean> scores;
	/**
	 * Null until the query returns; the handler reads it, so a message must not be sent before it
	 * is set.
	 */
	private UserBean user;
	
	private int teacherId;
	
	/**
	 * Handles every message the same way and ignores its code.
	 */
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (user.getPortrait() != null){
				AsyncImageLoader ail = AsyncImageLoader.getInstance();
				Bitmap image = ail.loadDrawable(user.getPortrait().getScaleImageUrl(), new AsyncImageLoader.ImageCallback(){

					@Override
					public void imageLoaded(Bitmap image, String url) {
						teacherPortraitView.setImageBitmap(image);
					}
					
				}, getApplicationContext());
				
				if (image != null){
					teacherPortraitView.setImageBitmap(image);
				}
			}
			
			teacherNameView.setText(user.getUsername());
			teacherPhoneNumView.setText(user.getCountryCode() + "-" + user.getPhoneNum());
			
			scoreListAdapter.notifyDataSetChanged();		
		}
		
	};
	
	private QueryTask<GeneralResponse<TeacherHomepage>> lastTeacherHomepageQueryTask = null;

	@Override
	public String getTag(){
		return "TeacherHomeActivity";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_home);

		initBackButton();
		teacherPortraitView = (ImageView)findViewById(R.id.image_teacher_portrait);
		teacherNameView = (TextView)findViewById(R.id.text_teacher_name);
		teacherPhoneNumView = (TextView)findViewById(R.id.text_teacher_phone_num);
		scoreListView = (ListView)findViewById(R.id.list_score_item);
		scores = new ArrayList<ScoreBean>();
		scoreListAdapter = new ScoreListAdapter(this, scores);
		scoreListView.setAdapter(scoreListAdapter);
		
		Intent i = getIntent();
		// -1 stands for a missing extra, and in that case the logged-in user's own id is used.
		teacherId = i.getIntExtra("teacherId", -1);
		if (teacherId == -1){
			teacherId = ((HelloWordApplication)getApplication()).getLoginInfo().getUserId();
		}
		
		startTeacherHomepageQuery(new TeacherHomeQuery(this, teacherId));
	}
	
	
	private void startTeacherHomepageQuery(TeacherHomeQuery thq){
		// Cancels any earlier query so that only the latest result fills the screen.
		if(lastTeacherHomepageQueryTask != null){
			lastTeacherHomepageQueryTask.cancel(true);
		}
		
		lastTeacherHomepageQueryTask = new QueryTask<GeneralResponse<TeacherHomepage>>(new OnResultListener<GeneralResponse<TeacherHomepage>>(){

			@Override
			public void onQueryResult(GeneralResponse<TeacherHomepage> result) {
				// The list is cleared first, so a null score list from the server leaves it empty
				// and never shows old entries.
				scores.clear();
				if (result.getObject().getScore() != null){
					scores.addAll(result.getObject().getScore());
				}
				
				user = result.getObject().getTeacher();
				// Sent after user is set, so the handler never reads a stale teacher.
				myHandler.obtainMessage().sendToTarget();
			}
			
		}, this);
		showQueryDialog(lastTeacherHomepageQueryTask);
		lastTeacherHomepageQueryTask.execute(thq);
	}
}
