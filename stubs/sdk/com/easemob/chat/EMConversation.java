// Stand-in for the EaseMob chat SDK (not served); small working replacement: the messages with
// one user or group, oldest first, kept on the device.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private boolean group;

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** The other user's or the group's name. */
	public String getUserName() {
		return userName;
	}

	/** True once a group or chat-room message was added. */
	public boolean isGroup() {
		return group;
	}

	public synchronized void addMessage(EMMessage message) {
		if (messages.contains(message)) {
			return;
		}
		messages.add(message);
		if (message.getChatType() != EMMessage.ChatType.Chat) {
			group = true;
		}
	}

	/** The newest message, or null when there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}
}
