/*
 * Shows a parent's front page: the parent's own profile, the linked student's recite progress,
 * leave, counts and ranks, and the teacher. onCreate seeds pfp with only the logged-in parent and
 * draws it at once. Each onResume then starts a query whose result replaces pfp and posts a
 * message, so updateUI redraws through myHandler. The same result may raise a scoring prompt that
 * cannot be dismissed and leads only to the score screen. onClick reads whatever pfp holds at
 * click time to choose the next screen and its extras.
 */
package com.cytatec.helloword.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.entity.response.ParentFrontPage;
import com.cytatec.helloword.http.AsyncImageLoader;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.ParentFrontpageQuery;
import com.cytatec.helloword.response.GeneralResponse;
import com.cytatec.helloword.util.NotificationUtils;
import com.umeng.update.UmengUpdateAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ParentMainActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView parentPortraitView;
	private TextView parentNameView;
	private TextView parentPhoneNumView;
	private ImageView studentPortraitView;
	private TextView studentNameView;
	private Button viewStudentButton;
	private TextView leavePeriodView;
	private TextView pigeonCountView;
	private TextView couponCountView;
    private TextView buyCouponView;
    private TextView lastReciteDateView;
    private TextView accuracyView;
    private Button viewLastReciteButton;
    private TextView dictionaryTypeView;
    private ImageView timeUpView;
    private TextView currentReciteTimeView;
    private TextView checkRangeView;
    private AlertDialog scoreDialog;
    private TextView currentRankView;
    private TextView historyRankView;
    private Button viewRankButton;
    private ImageView teacherPortraitView;
    private TextView teacherNameView;
    private Button viewTeacherButton;
    private ImageButton settingButton;
    private Button leaveButton;
    
    /**
     * Current front-page data. Until the first query returns it holds only the parent, so updateUI
     * takes its "no student" and "no teacher" branches.
     */
    private ParentFrontPage pfp;
    
	/**
	 * The only message code myHandler acts on; any other what value is ignored.
	 */
	private static final int MSG_UPDATE_FRONT_PAGE = 0;
	
	@Override
    public String getTag() {
        return "ParentMainActivity";
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_main);
        setupViews();
        // Drawing the logged-in parent before any network call means the header is filled even
        // while the query is still running.
        pfp = new ParentFrontPage();
        UserBean parent = ((HelloWordApplication)getApplication()).getLoginInfo();
        pfp.setParent(parent);
        updateUI();
        
        UmengUpdateAgent.update(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Querying here rather than in onCreate refreshes the page every time the user comes back,
		// for example from ScoreActivity or LeaveActivity, and checks the scoring prompt again.
		startParentFrontpageQuery(new ParentFrontpageQuery(this));
	}
	
	private void setupViews(){
		parentPortraitView = (ImageView)findViewById(R.id.image_parent_portrait);
		parentNameView = (TextView)findViewById(R.id.text_parent_name);
		parentPhoneNumView = (TextView)findViewById(R.id.text_parent_phone_num);
		studentPortraitView = (ImageView)findViewById(R.id.student_portrait);
		studentNameView = (TextView)findViewById(R.id.text_student_name);
		viewStudentButton = (Button)findViewById(R.id.btn_view_student);
		leavePeriodView = (TextView)findViewById(R.id.text_leave_time);
		pigeonCountView = (TextView)findViewById(R.id.text_pigeon_count);
		couponCountView = (TextView)findViewById(R.id.text_coupon_count);
		buyCouponView = (TextView)findViewById(R.id.text_buy_coupon);
		lastReciteDateView = (TextView)findViewById(R.id.text_last_recite_date);
		accuracyView = (TextView)findViewById(R.id.text_accuracy);
		viewLastReciteButton = (Button)findViewById(R.id.btn_view_last_recite);
		dictionaryTypeView = (TextView)findViewById(R.id.text_dictionary_type);
		timeUpView = (ImageView)findViewById(R.id.image_time_up);
		currentReciteTimeView = (TextView)findViewById(R.id.text_current_recite_time);
		checkRangeView = (TextView)findViewById(R.id.text_current_recite_range);
		currentRankView = (TextView)findViewById(R.id.text_current_rank);
		historyRankView = (TextView)findViewById(R.id.text_history_rank);
		viewRankButton = (Button)findViewById(R.id.btn_view_rank);
		teacherPortraitView = (ImageView)findViewById(R.id.teacher_portrait);
		teacherNameView = (TextView)findViewById(R.id.text_teacher_name);
		viewTeacherButton = (Button)findViewById(R.id.btn_view_teacher);
		
		settingButton = (ImageButton)findViewById(R.id.btn_setting);
		settingButton.setOnClickListener(this);
		
		leaveButton = (Button)findViewById(R.id.btn_leave);
		leaveButton.setOnClickListener(this);
		
		parentPortraitView.setOnClickListener(this);
		buyCouponView.setOnClickListener(this);
		viewStudentButton.setOnClickListener(this);
		viewLastReciteButton.setOnClickListener(this);
		viewRankButton.setOnClickListener(this);
		viewTeacherButton.setOnClickListener(this);
	}
	
	/**
	 * Redraws the views from pfp, section by section. A missing student or teacher sets
	 * placeholder text instead of real values. Views inside a branch that is skipped keep the text
	 * they last had.
	 */
	private void updateUI(){
		if(pfp != null){
			
			AsyncImageLoader imageLoader = AsyncImageLoader.getInstance();
			
			// Portraits load only when an image id above zero is present. A non-null return from
			// loadDrawable is applied at once, and the callback sets the bitmap when it is
			// delivered.
			if(pfp.getParent().getPortrait() != null && pfp.getParent().getPortrait().getImageId() > 0){
				Bitmap image = imageLoader.loadDrawable(pfp.getParent().getPortrait().getScaleImageUrl(),
								new AsyncImageLoader.ImageCallback() {
						            @Override
						            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						            	parentPortraitView.setImageBitmap(imageDrawable);
						            }
						        },
						       this);
				if(image != null){
					parentPortraitView.setImageBitmap(image);
				}
			}
			
			parentNameView.setText(pfp.getParent().getUsername());
			// The phone is shown as country code, a dash, then the number.
			parentPhoneNumView.setText(pfp.getParent().getCountryCode() + "-" + pfp.getParent().getPhoneNum());
			
			if(pfp.getStudent() != null){
				if(pfp.getStudent().getPortrait() != null && pfp.getStudent().getPortrait().getImageId() > 0){
					Bitmap image = imageLoader.loadDrawable(pfp.getStudent().getPortrait().getScaleImageUrl(),
									new AsyncImageLoader.ImageCallback() {
											@Override
											public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
												studentPortraitView.setImageBitmap(imageDrawable);
											}},
									this);
					if(image != null){
						studentPortraitView.setImageBitmap(image);
					}
				}
				
				studentNameView.setText(pfp.getStudent().getUsername());
				
				if(pfp.getStudent().getLeaves() != null && pfp.getStudent().getLeaves().size() > 0){
					// Only the first leave in the list is shown, as start and end formatted MM/dd
					// and joined by "~".
					LeaveBean lastLeave = pfp.getStudent().getLeaves().get(0); 
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
					leavePeriodView.setText(sdf.format(lastLeave.getStartDate()) + "~" + sdf.format(lastLeave.getEndDate()));
				}else{
					leavePeriodView.setText("暂无");
				}
				
				pigeonCountView.setText(String.valueOf(pfp.getStudent().getPigeonCount()));
				couponCountView.setText(String.valueOf(pfp.getStudent().getWordCoupon()));
				
				// The recite date, dictionary, range, time-up marker and last-recite views are
				// written only when a current course exists; otherwise they are left as they were.
				if(pfp.getStudent().getCurrentReciteCourse() != null){
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
					currentReciteTimeView.setText(sdf.format(pfp.getStudent().getNextReciteTime()));
					
					String dictionaryName = pfp.getStudent().getDictionary().getName();
					if(pfp.getStudent().getCurrentReciteCourse().getBigChaos()){
						// The "大乱序" suffix is appended to the dictionary name when the course's
						// bigChaos flag is set.
						dictionaryName += "-大乱序";
					}
					dictionaryTypeView.setText(dictionaryName);
					// Shows currentSequence+1 through currentSequence+countPerTime. For example, a
					// sequence of 40 and a count of 20 give "41~60".
					checkRangeView.setText((pfp.getStudent().getCurrentReciteCourse().getCurrentSequence()+1) + "~"
											+ (pfp.getStudent().getCurrentReciteCourse().getCurrentSequence()
														+ pfp.getStudent().getCurrentReciteCourse().getCountPerTime()));
					
					Date now = new Date();
					// The marker shows only when the student has not recited today and now is
					// strictly after the next recite time; a time exactly equal still counts as
					// not due.
					if(pfp.getStudent().getReciteToday() || !now.after(pfp.getStudent().getNextReciteTime())){
						timeUpView.setVisibility(View.INVISIBLE);
					}else{
						timeUpView.setVisibility(View.VISIBLE);
					}
					
					if(pfp.getLastRecite() != null){
						SimpleDateFormat dateFormat = new SimpleDateFormat("M'月'd'日'");
						lastReciteDateView.setText(dateFormat.format(pfp.getLastRecite().getDate()));
						
						DecimalFormat df = new DecimalFormat("0.0");
						// Accuracy is scaled by 100 and kept to one decimal, so 0.875 becomes
						// "87.5%".
						accuracyView.setText(df.format(pfp.getLastRecite().getAccuracy() * 100.0F) + "%");
						
						// onClick checks only that a student exists, so this enabled state is what
						// ties the button to a last recite being present.
						viewLastReciteButton.setEnabled(true);
					}else{
						lastReciteDateView.setText("暂无");
						viewLastReciteButton.setEnabled(false);
					}
					
				}
				
				// A rank of zero or below is treated as having no rank and shown as "暂无".
				if(pfp.getRankOfToday() > 0){
					currentRankView.setText(String.valueOf(pfp.getRankOfToday()));
				}else{
					currentRankView.setText("暂无");
				}
				
				if(pfp.getRankHistory() > 0){
					historyRankView.setText(String.valueOf(pfp.getRankHistory()));
				}else{
					historyRankView.setText("暂无");
				}
			}else{
				// Without a student, only the name, both ranks and the last recite date are reset;
				// the other student views keep their current text.
				studentNameView.setText("暂无");
				currentRankView.setText("暂无");
				historyRankView.setText("暂无");
				lastReciteDateView.setText("暂无");
			}
			
			if(pfp.getTeacher() != null){
				if(pfp.getTeacher().getPortrait() != null && pfp.getTeacher().getPortrait().getImageId() > 0){
					Bitmap image = imageLoader.loadDrawable(pfp.getTeacher().getPortrait().getScaleImageUrl(),
									new AsyncImageLoader.ImageCallback() {
											@Override
											public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
												teacherPortraitView.setImageBitmap(imageDrawable);
											}},
									this);
					if(image != null){
						teacherPortraitView.setImageBitmap(image);
					}
				}
				
				teacherNameView.setText(pfp.getTeacher().getUsername());
			}else{
				teacherNameView.setText("暂无");
			}
		}
	}
	
	/**
	 * A Handler built with no arguments is bound to the thread creating the activity, so updateUI
	 * runs there whichever thread delivers the query result.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_UPDATE_FRONT_PAGE:
				
				updateUI();
				
				break;
			}
		}
	};
	
    /**
     * Holds the latest front-page task, so that starting a new query cancels the one before it.
     */
    private QueryTask<GeneralResponse<ParentFrontPage>> lastParentFrontPageQueryTask = null;
    private void startParentFrontpageQuery(ParentFrontpageQuery query) {
        if (lastParentFrontPageQueryTask != null) {
        	lastParentFrontPageQueryTask.cancel(true);
        }
        lastParentFrontPageQueryTask = new QueryTask<GeneralResponse<ParentFrontPage>>(new OnResultListener<GeneralResponse<ParentFrontPage>>() {
            @Override
            public void onQueryResult(GeneralResponse<ParentFrontPage> response) {
            	
            	// Replaces the whole front page, including the parent set in onCreate, with the
            	// server's object.
            	pfp = response.getObject();
            	
            	// Only the day of the month is read from this, for the check against the 15th.
            	Calendar today = Calendar.getInstance();
            	
            	// From the 15th of the month on, ask the parent to score the teacher first
            	if(pfp.getStudent() != null && pfp.getStudent().getReciteThisMonth() && !pfp.getScored() && today.get(Calendar.DATE)>=15
            			&& pfp.getTeacher() != null && pfp.getTeacher().getUserId() > 0){
            		
            		// The dialog cannot be cancelled and has a single button, so the only way on
            		// is the score screen. Because onResume queries again, the prompt returns
            		// while getScored() stays false, unless it is still showing.
            		if (scoreDialog == null || !scoreDialog.isShowing())
            		scoreDialog = new AlertDialog.Builder(ParentMainActivity.this)
            							.setTitle("打分")
            							.setMessage("请前往打分界面对助教打分后继续")
            							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            								
            								@Override
            								public void onClick(DialogInterface dialog, int which) {
            									// Confirming closes the prompt and opens
            									// ScoreActivity with the teacher as an extra.
            									dialog.dismiss();
            									
        										Intent i = new Intent();
        										i.setClass(getApplicationContext(), ScoreActivity.class);
        										// pfp is read when the button is pressed, so a later
        										// query that has replaced pfp decides which teacher
        										// is passed.
        										i.putExtra("teacher", pfp.getTeacher());
        										startActivity(i);
            								}
            							})
            							.setCancelable(false)
            							.show();
            		
            	}
            	
                // The redraw is posted after the prompt logic, so it runs whether or not the
                // dialog was shown.
                myHandler.obtainMessage(MSG_UPDATE_FRONT_PAGE).sendToTarget();
            }
        }, this);
        showQueryDialog(lastParentFrontPageQueryTask);
        lastParentFrontPageQueryTask.execute(query);
    }
    
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch(v.getId()){
		case R.id.image_parent_portrait:
			jumpToActivity(ParentHomeActivity.class);
			break;
		case R.id.btn_setting:
			jumpToActivity(SettingActivity.class);
			break;
		case R.id.btn_view_student:
			// The student id and the FROM_PARENT marker are passed as extras.
			if(pfp.getStudent() != null){
				i.setClass(this, StudentHomeActivity.class);
				i.putExtra("studentId", pfp.getStudent().getUserId());
				i.putExtra("from", StudentHomeActivity.FROM_PARENT);
				startActivity(i);
			}
			break;
		case R.id.text_buy_coupon:
			// Buying coupons only shows a toast here.
			NotificationUtils.showToast(this, "暂未开通");
			break;
		case R.id.btn_view_last_recite:
			if(pfp.getStudent() != null){
				i.setClass(this, ReciteResultActivity.class);
				i.putExtra("studentId", pfp.getStudent().getUserId());
				startActivity(i);
			}
			break;
		case R.id.btn_leave:
			if(pfp.getStudent() != null){
				i.setClass(this, LeaveActivity.class);
				i.putExtra("studentId", pfp.getStudent().getUserId());
				startActivity(i);
			}
			break;
		case R.id.btn_view_rank:
			if(pfp.getStudent() != null){
				// No extras are passed; RankListActivity builds its own query from its context
				// alone.
				jumpToActivity(RankListActivity.class);
			}
			break;
		case R.id.btn_view_teacher:
			if(pfp.getTeacher() != null){
				i.setClass(this, TeacherHomeActivity.class);
				i.putExtra("teacherId", pfp.getTeacher().getUserId());
				startActivity(i);
			}
			break;
		}
	}
	
}
