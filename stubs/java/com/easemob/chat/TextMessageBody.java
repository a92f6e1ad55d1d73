package com.easemob.chat;

/** Stand-in for Easemob 2's TextMessageBody: the text of a message. */
public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
