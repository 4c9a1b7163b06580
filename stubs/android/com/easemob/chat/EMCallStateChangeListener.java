/*
 * Stand-in for the chat SDK's EMCallStateChangeListener, which no registry serves: the listener
 * that EMChatManager tells each state change of the current video call.
 */
package com.easemob.chat;

public interface EMCallStateChangeListener {

	/**
	 * CONNECTING and CONNECTED follow a placed call; ACCEPTED when either side answers;
	 * DISCONNNECTED when the call ends, with the reason in CallError.
	 */
	enum CallState {
		CONNECTING, CONNECTED, ACCEPTED, DISCONNNECTED
	}

	/**
	 * Why a call ended: ERROR_NONE for an ordinary hang-up on either side, REJECTED when the other
	 * side refused, ERROR_TRANSPORT when no connection could be made, ERROR_UNAVAILABLE when the
	 * other side is not online, ERROR_BUSY when it is in another call, ERROR_NORESPONSE when it
	 * did not answer.
	 */
	enum CallError {
		ERROR_NONE, REJECTED, ERROR_TRANSPORT, ERROR_UNAVAILABLE, ERROR_BUSY, ERROR_NORESPONSE
	}

	void onCallStateChanged(CallState callState, CallError error);
}
