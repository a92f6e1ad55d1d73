/*
 * Carries one group chat entry as plain strings: its id, name and links. There is no parsing or
 * checking; setters store each value and getters return it unchanged.
 */
package com.solriza.android.bean;

/**
 * 群聊信息 (chatgroup 的 grouparray 中的一项)
 */
public class ChatGroupInfo {

	private String groupid;
	private String groupname;
	private String links;

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getLinks() {
		return links;
	}

	public void setLinks(String links) {
		this.links = links;
	}

}
