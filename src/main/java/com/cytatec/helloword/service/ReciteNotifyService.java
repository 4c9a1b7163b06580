/*
 * Started service that, for each start intent, posts a high-priority notification showing the time
 * from the reciteTime extra, sends a RECITE_ACTION broadcast, and then stops itself. Tapping the
 * notification opens StudentMainActivity. It posts with the same id 12345 as
 * TeacherReciteNotifyService, so a post from either replaces the other's notification.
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
import com.cytatec.helloword.activity.StudentMainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReciteNotifyService extends Service {
	public static final int NOTIFY_ID = 12345;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without an intent there is no time to show, so nothing is posted.
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);
		Date reciteTime = (Date) intent.getSerializableExtra("reciteTime");
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		// Only hours and minutes are shown, for example 19:05; the date part is dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		mBuilder.setContentTitle("开始检查").setContentText("检查时间为" + sdf.format(reciteTime))
				.setContentIntent(this.getDefalutIntent(8)).setTicker("离检查时间还差5分钟")
				.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_HIGH).setOngoing(false)
				.setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.ic_launcher);

		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
		sendBroadcast(new Intent(StudentMainActivity.RECITE_ACTION));
		// stopSelf with startId stops the service only if no later start has arrived, so a newer
		// pending request is not cut off.
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}

	private PendingIntent getDefalutIntent(int flags) {
		Intent intent = new Intent(this, StudentMainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, flags);
		return pendingIntent;
	}
	/**
	 * Finds this app's own process by package name and returns true only when its importance is
	 * IMPORTANCE_BACKGROUND; any other importance, or no matching process, gives false.
	 */
	private boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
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
