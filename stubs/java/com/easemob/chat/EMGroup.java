package com.easemob.chat;

/**
 * Stand-in for Easemob 2's EMGroup: a chat group. Its name is the one the app's server gave it when it made the
 * group (the server replacement registers it as the system property easemob.group.&lt;id&gt;, as the real server
 * registers its groups with Easemob); else its id.
 */
public class EMGroup {
	private final String groupId;

	EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		// Easemob reads the name from its server; here it comes from a system property.
		return System.getProperty("easemob.group." + groupId, groupId);
	}
}
