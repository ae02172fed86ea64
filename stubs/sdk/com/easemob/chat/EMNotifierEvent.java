// Stand-in for the EaseMob chat SDK (not served); small working replacement: a chat event and its
// data (for EventNewMessage, the EMMessage received).
package com.easemob.chat;

public class EMNotifierEvent {

	public enum Event {
		EventNewMessage
	}

	private final Event event;
	private final Object data;

	EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
