package com.easemob;

/** Stand-in for Easemob 2's EMNotifierEvent: a chat event and what it is about (a message). */
public class EMNotifierEvent {
	public enum Event {
		/**
		 * Only three of Easemob's event kinds exist here; the real enum has more, such as delivery
		 * and read acknowledgements.
		 */
		EventNewMessage, EventOfflineMessage, EventConversationListChanged
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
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
