/*
 * Stand-in for the chat SDK's EMChatManager, which no registry serves. The real service signs in
 * to a chat server, relays messages between devices and carries video calls; this stand-in does
 * it all in this process, so that the app runs without that server:
 * - login succeeds when both name and password are given; logout ends that session;
 * - sendMessage takes a message from the logged-in user and reports success at once; sent and
 *   saved messages stay in an in-process store, read back with getAllMessages();
 * - what the other device would send reaches the app as a broadcast, so a test or a person plays
 *   the other device by sending it:
 *   ACTION_INCOMING_CALL with EXTRA_FROM (the caller's chat name): a video call comes in;
 *   ACTION_CMD_MESSAGE with EXTRA_FROM, EXTRA_ACTION (the command) and each attribute of the
 *   message as a String extra under its own name (e.g. "position"): a command message;
 *   ACTION_CALL_STATE with EXTRA_STATE (a CallState name, e.g. "ACCEPTED" or "DISCONNNECTED")
 *   and optionally EXTRA_ERROR (a CallError name, default ERROR_NONE): the other side of the
 *   current call answered, refused, hung up...; this one is taken by the stand-in itself and
 *   told to the registered EMCallStateChangeListeners.
 *   (adb: am broadcast -a com.easemob.chat.CALL_STATE --es state ACCEPTED)
 * - calls: makeVideoCall reports CONNECTING then CONNECTED, answerCall ACCEPTED, rejectCall and
 *   endCall DISCONNNECTED with ERROR_NONE, all at once on the caller's thread. Nothing is filmed
 *   or drawn.
 * init(Context), called by HXSDKHelper.onInit, starts it afresh for a new application (as a new
 * process would): no session, no messages, no listeners.
 */
package com.easemob.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMCallStateChangeListener.CallError;
import com.easemob.chat.EMCallStateChangeListener.CallState;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {

	public static final String ACTION_INCOMING_CALL = "com.easemob.chat.INCOMING_CALL";
	public static final String ACTION_CMD_MESSAGE = "com.easemob.chat.CMD_MESSAGE";
	public static final String ACTION_CALL_STATE = "com.easemob.chat.CALL_STATE";
	public static final String EXTRA_FROM = "from";
	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_STATE = "state";
	public static final String EXTRA_ERROR = "error";

	/** Error code given to onError when name or password is missing. */
	public static final int ERROR_INVALID_LOGIN = 1;

	private static EMChatManager instance = new EMChatManager();

	private Context appContext;
	private String currentUser;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private List<EMCallStateChangeListener> callStateListeners = new ArrayList<EMCallStateChangeListener>();

	private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String error = intent.getStringExtra(EXTRA_ERROR);
			notifyCallState(CallState.valueOf(intent.getStringExtra(EXTRA_STATE)),
					error == null ? CallError.ERROR_NONE : CallError.valueOf(error));
		}
	};

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Once per application; running it again for the same application changes nothing.
	 */
	public synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		if (app == appContext) {
			return;
		}
		appContext = app;
		currentUser = null;
		messages.clear();
		callStateListeners.clear();
		appContext.registerReceiver(callStateReceiver, new IntentFilter(ACTION_CALL_STATE));
	}

	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(ERROR_INVALID_LOGIN, "username or password missing");
			return;
		}
		currentUser = username;
		callback.onSuccess();
	}

	public void logout() {
		currentUser = null;
	}

	/**
	 * The chat name of the logged-in user, or null.
	 */
	public String getCurrentUser() {
		return currentUser;
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		synchronized (messages) {
			messages.add(message);
		}
		callback.onSuccess();
	}

	/**
	 * The flag changes nothing here.
	 */
	public void saveMessage(EMMessage message, boolean flag) {
		synchronized (messages) {
			messages.add(message);
		}
	}

	/**
	 * The messages sent and saved since init, oldest first.
	 */
	public List<EMMessage> getAllMessages() {
		synchronized (messages) {
			return new ArrayList<EMMessage>(messages);
		}
	}

	public void addCallStateChangeListener(EMCallStateChangeListener listener) {
		callStateListeners.add(listener);
	}

	public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
		callStateListeners.remove(listener);
	}

	public void makeVideoCall(String username) {
		notifyCallState(CallState.CONNECTING, CallError.ERROR_NONE);
		notifyCallState(CallState.CONNECTED, CallError.ERROR_NONE);
	}

	public void answerCall() {
		notifyCallState(CallState.ACCEPTED, CallError.ERROR_NONE);
	}

	public void rejectCall() {
		notifyCallState(CallState.DISCONNNECTED, CallError.ERROR_NONE);
	}

	public void endCall() {
		notifyCallState(CallState.DISCONNNECTED, CallError.ERROR_NONE);
	}

	private void notifyCallState(CallState state, CallError error) {
		for (EMCallStateChangeListener listener : new ArrayList<EMCallStateChangeListener>(callStateListeners)) {
			listener.onCallStateChanged(state, error);
		}
	}
}
