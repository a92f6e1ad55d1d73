package com.easemob.chat;

/** Stand-in for Easemob 2's EMGroup: a chat group; the stand-in knows no other name for it than its id. */
public class EMGroup {
	private final String groupId;

	EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupId;
	}
}
