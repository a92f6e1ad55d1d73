/*
 * Logs the user out locally and from the chat SDK, then opens the login screen.
 */
package com.solriza.android.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.solriza.android.dao.UserDao;
import com.solriza.android.login.LoginActivity;

/**
 * 退出登录: 清除本地的登录信息和用户信息, 退出环信, 跳转登录界面
 */
public class ExitUtils {
	/**
	 * The user id is reset to "0" rather than emptied, while the other login fields become empty
	 * strings.
	 */
	public static void removeUser(SharedUtils sharedUtils, Context context, Activity activity) {
		sharedUtils.setUserid("0");
		sharedUtils.setLoginkey("");
		sharedUtils.setPassword("");
		sharedUtils.setHxpwd("");
		sharedUtils.setIsnew("");
		new UserDao(context).deleteInfo();
		// Logout runs asynchronously and a failure is only logged; the login screen opens without
		// waiting for it.
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
				MyLog.e("ExitUtils", "环信退出失败" + message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The calling activity is not finished here; the caller decides whether to close it.
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}
}
