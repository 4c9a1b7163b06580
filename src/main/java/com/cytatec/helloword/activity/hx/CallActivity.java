/*
 * Provides shared audio routing and call-log recording for call screens. onCreate takes the
 * AudioManager and registers a receiver that switches between speaker and headset as headphones
 * come and go. onDestroy undoes all of it. The helpers read protected fields that are not set
 * here: soundPool, outgoing, username, msgid, the duration text and the state, which starts as
 * CANCED. saveCallRecord turns the final callingState into a text message stored in local chat
 * history.
 */
package com.cytatec.helloword.activity.hx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.cytatec.helloword.R;
import com.cytatec.helloword.activity.BaseActivity;
import com.cytatec.helloword.constant.Constant;

public class CallActivity extends BaseActivity {
	@Override
	public String getTag() {
		return null;
	}

	private static final String ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";

	private static final String TAG = CallActivity.class.getSimpleName();
	
	/**
	 * Created with the activity, so the same instance is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private AudioStreamReceiver myAudioStreamReceiver = new AudioStreamReceiver();

	protected boolean isInComingCall;
	protected SoundPool soundPool;
	protected Ringtone ringtone;
	protected AudioManager audioManager;
	protected int outgoing;
	// 呼叫状态
	protected CallingState callingState = CallingState.CANCED;
	protected String username;
	protected String msgid;
	protected String callDruationText;
	protected EMCallStateChangeListener callStateListener;

	/**
	 * Final call outcome, mapped to a log text by saveCallRecord. Any value without its own case,
	 * such as CANCED, falls to the cancelled text.
	 */
	enum CallingState {
		CANCED, NORMAL, REFUESD, BEREFUESD, UNANSWERED, OFFLINE, NORESPONSE, BUSY
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		intentFilter.addAction(ACTION_HEADSET_PLUG);
		// The receiver must stay registered until onDestroy, which unregisters it.
		registerReceiver(myAudioStreamReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myAudioStreamReceiver);
		if (soundPool != null)
			soundPool.release();
		if (ringtone != null && ringtone.isPlaying())
			ringtone.stop();
		// Audio mode and microphone mute are reset so that the call settings do not carry over to
		// the rest of the device.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
		if (callStateListener != null)
			EMChatManager.getInstance().removeCallStateChangeListener(callStateListener);
	}

	private class AudioStreamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When output is about to become noisy, for example when headphones are unplugged,
			// sound moves to the speaker.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				Log.i(TAG, "ACTION_AUDIO_BECOMING_NOISY");
				if (!audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(true);
				}
			} else if (ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.hasExtra("state")) {
				// State 0 means unplugged, so the speaker is used. State 1 means plugged in, so
				// the speaker is turned off. Other values and intents without "state" are ignored.
				int state = intent.getIntExtra("state", 0);
				if (state == 0) {
					Log.i(TAG, "headset not connected");
					audioManager.setSpeakerphoneOn(true);
				} else if (state == 1) {
					Log.i(TAG, "headset connected");
					audioManager.setSpeakerphoneOn(false);
				}
			}
		}
	}

	protected int playMakeCallSounds() {
		int streamID = -1;
		Log.i(TAG, "playMakeCallSounds");
		try {
			// 改变扬声器状态
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			// Plays the outgoing sample at 30% volume on both channels with priority 1. A loop
			// count of -1 repeats it until stopped, at normal rate.
			streamID = soundPool.play(outgoing, 0.3f, 0.3f, 1, -1, 1f);
		} catch (Exception e) {
		}
		// Gives -1 only when an exception, for example from an unset soundPool, was swallowed
		// above.
		return streamID;
	}

	protected void openSpeakerOn() {
		Log.i(TAG, "openSpeakerOn");
		try {
			// A wired headset takes priority, so the speaker is turned on only when none is
			// plugged in.
			if (audioManager.isWiredHeadsetOn()) {
				Log.i(TAG, "use ear phone");
				audioManager.setSpeakerphoneOn(false);
			} else {
				Log.i(TAG, "use speaker");
				audioManager.setSpeakerphoneOn(true);
			}
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void closeSpeakerOn() {
		Log.i(TAG, "closeSpeakerOn");
		try {
			// Null-checked here, unlike in the other helpers, which rely on the catch instead.
			if (audioManager != null) {
				if (audioManager.isSpeakerphoneOn())
					audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * save call log
	 */
	protected void saveCallRecord(final int duration) {
		EMMessage message = null;
		TextMessageBody txtBody = null;
		// An outgoing call is logged as a sent message addressed to username, and an incoming one
		// as a received message from username.
		if (!isInComingCall) { // 打出去的电话
			message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.setReceipt(username);
		} else { // 打进来的电话
			message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			message.setFrom(username);
		}
		final String st1 = getResources().getString(R.string.call_duration);
		final String st2 = getResources().getString(R.string.Refused);
		final String st3 = getResources().getString(R.string.The_other_party_has_refused_to);
		final String st4 = getResources().getString(R.string.The_other_is_not_online);
		final String st5 = getResources().getString(R.string.The_other_is_on_the_phone);
		final String st6 = getResources().getString(R.string.The_other_party_did_not_answer);
		final String st7 = getResources().getString(R.string.did_not_answer);
		final String st8 = getResources().getString(R.string.Has_been_cancelled);

		switch (callingState) {
		case NORMAL:
			// Only a normally finished call appends the duration text to the label.
			txtBody = new TextMessageBody(st1 + callDruationText);
			break;
		case REFUESD:
			txtBody = new TextMessageBody(st2);
			break;
		case BEREFUESD:
			txtBody = new TextMessageBody(st3);
			break;
		case UNANSWERED:
			txtBody = new TextMessageBody(st7);
			break;
		case OFFLINE:
			txtBody = new TextMessageBody(st4);
			break;
		case NORESPONSE:
			txtBody = new TextMessageBody(st6);
			break;
		case BUSY:
			txtBody = new TextMessageBody(st5);
			break;
		default:
			txtBody = new TextMessageBody(st8);
			break;
		}
		message.setAttribute(Constant.MESSAGE_ATTR_IS_VIDEO_CALL, true);
		message.addBody(txtBody);
		// 设置消息id
		message.setMsgId(msgid);
		EMChatManager.getInstance().saveMessage(message, false);
	}

}
