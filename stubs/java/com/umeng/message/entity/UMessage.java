package com.umeng.message.entity;

/** Stand-in for Umeng push's UMessage: a notification, here its custom JSON. */
public class UMessage {
	public String custom;

	public UMessage(String custom) {
		this.custom = custom;
	}
}
