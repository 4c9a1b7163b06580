/*
 * Stand-in for the chat SDK's TextMessageBody, which no registry serves: the text of a text
 * message (the call record CallActivity saves).
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	private String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
