// Stand-in for the EaseMob chat SDK (not served); small working replacement: a chat message kept
// on the device.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	/** Whether this device sent the message or received it. */
	public enum Direct {
		SEND, RECEIVE
	}

	/** SEND for a message made by createSendMessage. */
	public Direct direct = Direct.SEND;

	private final Type type;
	private final long msgTime = System.currentTimeMillis();
	private ChatType chatType = ChatType.Chat;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private TextMessageBody body;
	private String to;
	private String from;

	private EMMessage(Type type) {
		this.type = type;
	}

	/** A new outgoing message, stamped with the current time. */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type);
	}

	/** A new incoming message (see EMChatManager.receiveMessage), stamped with the current time. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.direct = Direct.RECEIVE;
		return message;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	ChatType getChatType() {
		return chatType;
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public TextMessageBody getBody() {
		return body;
	}

	/** The user or group the message goes to; also the name of its conversation. */
	public void setReceipt(String to) {
		this.to = to;
	}

	String getTo() {
		return to;
	}

	/** The user who sent the message. */
	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
