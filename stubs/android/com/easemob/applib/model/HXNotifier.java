/*
 * Stand-in for the notifier of the chat SDK's helper library, which no registry serves: reset()
 * clears the app's chat notification.
 */
package com.easemob.applib.model;

import android.app.NotificationManager;
import android.content.Context;

public class HXNotifier {

	/** The id of the app's chat notification. */
	public static final int NOTIFY_ID = 341;

	private Context appContext;

	public HXNotifier(Context context) {
		appContext = context;
	}

	public void reset() {
		NotificationManager manager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFY_ID);
	}
}
