/*
 * Stand-in for the chat SDK's EMCallBack, which no registry serves: the callback through which
 * the chat stand-in (com.easemob.chat.EMChatManager) reports the end of a login or a send.
 * Only the members the app calls.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
