/*
 * Started service that posts a notification naming a student and that student's recite time, both
 * taken from the intent's extras, and opens TeacherMainActivity when tapped. Unlike the student
 * service it sends no broadcast. Both reciteTime and studentName are required: if either is
 * missing the start is ignored and the service does not stop itself. It posts with the same id
 * 12345 as ReciteNotifyService, so each replaces the other's notification.
 */
package com.cytatec.helloword.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.cytatec.helloword.R;
import com.cytatec.helloword.activity.TeacherMainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TeacherReciteNotifyService extends Service{
	public static final int NOTIFY_ID = 12345;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			Date reciteTime = (Date) intent.getSerializableExtra("reciteTime");
			String studentName = intent.getStringExtra("studentName");
			if(reciteTime == null || studentName == null)
				return super.onStartCommand(intent, flags, startId);
			NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);  
	        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this); 
	        // HH:mm keeps only the time of day, for example 08:30; the date is dropped.
	        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	        mBuilder.setContentTitle("开始检查")
	                .setContentText("学生"+studentName+"的检查时间为" + sdf.format(reciteTime))
	                .setContentIntent(this.getDefalutIntent(8))
	                .setTicker("学生"+studentName+"离检查时间还差5分钟")
	                .setWhen(System.currentTimeMillis())
	                .setPriority(Notification.PRIORITY_HIGH)
	                .setOngoing(false)
	                .setDefaults(Notification.DEFAULT_ALL)
	                .setSmallIcon(R.drawable.ic_launcher);
	        
	         
	        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());  
	        // Passing startId means only the latest start stops the service, so a request
	        // delivered after this one still gets handled.
	        stopSelf(startId);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private PendingIntent getDefalutIntent(int flags){
	    Intent intent = new Intent(this, TeacherMainActivity.class);  
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, flags);  
	    return pendingIntent;  
	} 
	/**
	 * Finds this app's own process by package name and returns true only when its importance is
	 * IMPORTANCE_BACKGROUND; any other importance, or no matching process, gives false.
	 */
	private boolean isBackground(Context context) {
    	 ActivityManager activityManager = (ActivityManager)context
    	 .getSystemService(context.ACTIVITY_SERVICE);
    	 List<RunningAppProcessInfo> appProcesses = activityManager
    	 .getRunningAppProcesses();
    	 for (RunningAppProcessInfo appProcess : appProcesses) {
    	 if (appProcess.processName.equals(context.getPackageName())) {
    	 if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
    	 System.out.println("后台:" + appProcess.processName);
    	 return true;
    	 } else {
    	 System.out.println("前台:" + appProcess.processName);
    	return false;
    	 }
    	 }
    	 }
    	 return false;
    	 }
}
