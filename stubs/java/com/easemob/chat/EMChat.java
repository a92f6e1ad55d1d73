package com.easemob.chat;

import android.content.Context;

/** Stand-in for Easemob 2's EMChat: starting the chat stand-in when the app starts. */
public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	private boolean autoLogin = true;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	/** Starts afresh (the stand-in keeps chats in memory only); with auto login the last session resumes. */
	public void init(Context context) {
		EMChatManager.getInstance().start(context.getApplicationContext(), autoLogin);
		EMGroupManager.getInstance().clear();
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setDebugMode(boolean debugMode) {
		EMChatManager.getInstance().debug = debugMode;
	}
}
