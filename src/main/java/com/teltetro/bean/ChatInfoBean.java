/*
 * Pairs a user with a chat conversation and sorts such pairs so the newest last message comes
 * first.
 */
package com.teltetro.bean;

import com.easemob.chat.EMConversation;

import java.util.Comparator;

public class ChatInfoBean implements Comparator {
	public UserBean user;
	public EMConversation conversation;

	@Override
	public int compare(Object lhs, Object rhs) {
		ChatInfoBean chat1 = (ChatInfoBean) lhs;
		ChatInfoBean chat2 = (ChatInfoBean) rhs;
		// Returns -1 when lhs has the later last-message time. For times 200 and 100 that gives
		// -1, so lhs sorts first; equal times give 0.
		return chat1.conversation.getLastMessage().getMsgTime() == chat2.conversation
				.getLastMessage().getMsgTime() ? 0
				: (chat2.conversation.getLastMessage().getMsgTime() > chat1.conversation
						.getLastMessage().getMsgTime() ? 1 : -1);
	}

	@Override
	public String toString() {
		return "ChatInfoBean [conversation=" + conversation + ", user=" + user
				+ "]";
	}

}
