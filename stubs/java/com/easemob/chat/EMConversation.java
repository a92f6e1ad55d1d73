package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Easemob 2's EMConversation: the messages with one user, group or chat room, in memory. */
public class EMConversation {
	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String username;
	private EMConversationType type;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	EMConversation(String username, EMConversationType type) {
		this.username = username;
		this.type = type;
	}

	/** A message received counts as unread; the conversation takes the kind of its messages. */
	synchronized void add(EMMessage message) {
		messages.add(message);
		type = message.getChatType() == EMMessage.ChatType.Chat ? EMConversationType.Chat
				: message.getChatType() == EMMessage.ChatType.GroupChat ? EMConversationType.GroupChat
						: EMConversationType.ChatRoom;
		if (message.direct == EMMessage.Direct.RECEIVE) {
			unread++;
		}
	}

	public String getUserName() {
		return username;
	}

	public synchronized EMConversationType getType() {
		return type;
	}

	public boolean isGroup() {
		return getType() != EMConversationType.Chat;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return messages;
	}

	public synchronized EMMessage getMessage(int position) {
		return messages.get(position);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	public synchronized void markAllMessagesAsRead() {
		// Only the count is zeroed here; Easemob also marks each message as read and stores that
		// state.
		unread = 0;
	}

	public synchronized void resetUnreadMsgCount() {
		unread = 0;
	}
}
