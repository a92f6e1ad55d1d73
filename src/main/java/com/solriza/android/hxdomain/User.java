/*
 * Holds one chat contact as four strings, filled by the setters or by the username constructor.
 * UserDao2 stores all four; ContactlistActivity sorts contacts by header and shows the nick, or
 * the username when the nick is empty.
 */
package com.solriza.android.hxdomain;

/**
 * 聊天联系人: username是环信账号(即app的userid)
 */
public class User {
	private String username;
	private String nick;
	private String avatar;// 头像url
	private String header;// 排序用的首字母

	public User() {
	}

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
