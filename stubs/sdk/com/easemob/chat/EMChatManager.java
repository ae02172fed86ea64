// Stand-in for the EaseMob chat SDK (not served); small working replacement: no chat server;
// each user's conversations are kept in memory on this device while the process lives. Log in
// succeeds for any non-empty user name; callbacks run synchronously. An incoming message enters
// through receiveMessage (where the chat server would deliver it) and is told to the registered
// event listeners.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	/** Conversations by name, per user name. */
	private final Map<String, Hashtable<String, EMConversation>> conversationsByUser =
			new HashMap<String, Hashtable<String, EMConversation>>();
	private String currentUser;
	private final List<EMEventListener> eventListeners = new ArrayList<EMEventListener>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Any non-empty user name logs in (the password is not checked); else onError. */
	public void login(String userName, String password, EMCallBack callback) {
		if (userName == null || userName.length() == 0) {
			if (callback != null) {
				callback.onError(1, "user name is empty");
			}
			return;
		}
		synchronized (this) {
			currentUser = userName;
			if (!conversationsByUser.containsKey(userName)) {
				conversationsByUser.put(userName, new Hashtable<String, EMConversation>());
			}
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** True while a user is logged in. */
	public synchronized boolean isConnected() {
		return currentUser != null;
	}

	/** The listener is told of every event (a new message); registering it twice has no effect. */
	public synchronized void registerEventListener(EMEventListener listener) {
		if (listener != null && !eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	/**
	 * A message arrives for the logged-in user (what the chat server would deliver): it is added to
	 * the conversation with its sender and the listeners get EventNewMessage. False, and nothing
	 * kept, while logged out or when the message names no sender.
	 */
	public boolean receiveMessage(EMMessage message) {
		List<EMEventListener> listeners;
		synchronized (this) {
			if (currentUser == null || message == null || message.getFrom() == null) {
				return false;
			}
			message.direct = EMMessage.Direct.RECEIVE;
			getConversation(message.getFrom()).addMessage(message);
			listeners = new ArrayList<EMEventListener>(eventListeners);
		}
		EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
		for (EMEventListener listener : listeners) {
			listener.onEvent(event);
		}
		return true;
	}

	/** The user's conversations stay on the device for the next log in. */
	public synchronized void logout() {
		currentUser = null;
	}

	/** The conversations are already in memory. */
	public void loadAllConversations() {
	}

	/** The logged-in user's conversations that hold messages, by name (a copy); none when logged out. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> result = new Hashtable<String, EMConversation>();
		if (currentUser != null) {
			for (Map.Entry<String, EMConversation> entry : conversationsByUser.get(currentUser).entrySet()) {
				if (entry.getValue().getLastMessage() != null) {
					result.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * The logged-in user's conversation with that user or group, created when new. While logged out
	 * a new conversation is returned and not kept.
	 */
	public synchronized EMConversation getConversation(String userName) {
		if (currentUser == null) {
			return new EMConversation(userName);
		}
		Hashtable<String, EMConversation> conversations = conversationsByUser.get(currentUser);
		EMConversation conversation = conversations.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			conversations.put(userName, conversation);
		}
		return conversation;
	}

	/** Removes the conversation and its messages; false when there was none. */
	public synchronized boolean deleteConversation(String userName, boolean isGroup, boolean deleteMessages) {
		if (currentUser == null) {
			return false;
		}
		return conversationsByUser.get(currentUser).remove(userName) != null;
	}

	/** Adds the message to the conversation of its receiver; fails while logged out. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		boolean loggedIn;
		synchronized (this) {
			loggedIn = currentUser != null && message.getTo() != null;
			if (loggedIn) {
				getConversation(message.getTo()).addMessage(message);
			}
		}
		if (callback == null) {
			return;
		}
		if (loggedIn) {
			callback.onSuccess();
		} else {
			callback.onError(1, currentUser == null ? "not logged in" : "no receiver");
		}
	}
}
