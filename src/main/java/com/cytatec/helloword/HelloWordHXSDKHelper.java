package com.cytatec.helloword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cytatec.helloword.activity.hx.VideoCallActivity;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;

/**
 * 聊天SDK帮助类：初始化聊天SDK，并监听来电广播，来电时打开视频通话界面。
 */
public class HelloWordHXSDKHelper extends HXSDKHelper {

	/**
	 * The application the incoming-call receiver is registered with. onInit runs at each creation
	 * of the application while this helper lives as long as the class, so the receiver is
	 * registered once per application.
	 */
	private Context registeredContext;

	private BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 来电方的聊天用户名
			String from = intent.getStringExtra(EMChatManager.EXTRA_FROM);
			Intent callIntent = new Intent(context, VideoCallActivity.class);
			callIntent.putExtra("username", from);
			callIntent.putExtra("isComingCall", true);
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(callIntent);
		}
	};

	@Override
	public synchronized void onInit(Context context) {
		super.onInit(context);
		if (registeredContext != appContext) {
			registeredContext = appContext;
			appContext.registerReceiver(callReceiver, new IntentFilter(EMChatManager.ACTION_INCOMING_CALL));
		}
	}
}
