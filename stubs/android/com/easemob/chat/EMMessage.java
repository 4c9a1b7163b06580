/*
 * Stand-in for the chat SDK's EMMessage, which no registry serves: a text or command message with
 * sender, receiver, id, string/boolean attributes and one body. The getters are there so that the
 * messages in EMChatManager's store can be read back.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum Type {
		TXT, CMD
	}

	private Type type;
	private String from;
	private String to;
	private String msgId;
	private MessageBody body;
	private Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type) {
		this.type = type;
	}

	/**
	 * A message from the logged-in user.
	 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/**
	 * A message to the logged-in user.
	 */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.to = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public MessageBody getBody() {
		return body;
	}

	/**
	 * The attribute as text (a boolean one as "true" or "false"), or null when not set.
	 */
	public String getStringAttribute(String key) {
		Object value = attributes.get(key);
		return value == null ? null : String.valueOf(value);
	}
}
