package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Easemob 2's EMMessage: a chat message with its body and string attributes. */
public class EMMessage {
	public enum Type {
		/**
		 * Text only; Easemob also has image, voice, video, location, file and command types.
		 */
		TXT
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private final String from;
	private String to;
	private long msgTime = System.currentTimeMillis();
	private MessageBody body;
	private final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type, Direct direct, String from) {
		this.type = type;
		this.direct = direct;
		this.from = from;
	}

	/** A message from the current user. */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND, EMChatManager.getInstance().getCurrentUser());
	}

	/** The same message as its receiver gets it. */
	EMMessage received() {
		EMMessage m = new EMMessage(type, Direct.RECEIVE, from);
		m.chatType = chatType;
		m.to = to;
		m.msgTime = msgTime;
		m.body = body;
		m.attributes.putAll(attributes);
		return m;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	/** The receiver: a user name, or a group or chat room id. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String v = attributes.get(name);
		return v == null ? defaultValue : v;
	}
}
