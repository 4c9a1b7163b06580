/*
 * Stand-in for the chat SDK's helper library base class HXSDKHelper, which no registry serves:
 * the app's helper (HelloWordHXSDKHelper) extends it; getInstance() gives the one created,
 * onInit(Context) sets up the chat stand-in (EMChatManager.init), getNotifier() gives what clears
 * the app's chat notifications.
 */
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.applib.model.HXNotifier;
import com.easemob.chat.EMChatManager;

public class HXSDKHelper {

	private static HXSDKHelper me;

	protected Context appContext;

	private HXNotifier notifier;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * Runs at each creation of the application; for a new application it starts the chat
	 * stand-in afresh.
	 */
	public synchronized void onInit(Context context) {
		appContext = context.getApplicationContext();
		EMChatManager.getInstance().init(appContext);
		notifier = new HXNotifier(appContext);
	}

	public HXNotifier getNotifier() {
		return notifier;
	}
}
