/*
 * Extends HXSDKHelper with three things: an in-memory contact map that is loaded from UserDao2 on
 * first use and written back on every change, a UserProfileManager created on first use, and the
 * list of shown activities with the most recent first. getContactList must not run before onInit
 * has set appContext.
 */
package com.solriza.android.hxutils;

import android.app.Activity;

import com.solriza.android.hxdb.UserDao2;
import com.solriza.android.hxdomain.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本应用的环信帮助类: 好友列表(内存和UserDao2), 用户资料, 前台的界面
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList;
	private UserProfileManager userProfileManager;
	private List<Activity> activityList = new ArrayList<Activity>();// 最近显示的界面在最前

	public UserProfileManager getUserProfileManager() {
		if (userProfileManager == null) {
			userProfileManager = new UserProfileManager();
		}
		return userProfileManager;
	}

	/**
	 * 获取好友列表, 内存中没有时从数据库读取
	 */
	public Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new UserDao2(appContext).getContactList();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 用服务器上的资料更新好友的昵称和头像
	 */
	public void updateContactList(List<User> users) {
		Map<String, User> contacts = getContactList();
		for (User u : users) {
			User user = contacts.get(u.getUsername());
			if (user == null) {
				// Unknown users are added whole. Known users keep their header and take only the
				// nick and avatar from the server; the whole map is then rewritten to the
				// database.
				contacts.put(u.getUsername(), u);
			} else {
				user.setNick(u.getNick());
				user.setAvatar(u.getAvatar());
			}
		}
		new UserDao2(appContext).saveContactList(new ArrayList<User>(contacts.values()));
	}

	/**
	 * 保存或更新某个好友
	 */
	public void saveContact(User user) {
		getContactList().put(user.getUsername(), user);
		new UserDao2(appContext).saveContact(user);
	}

	/**
	 * 界面显示时调用, 记下最前面的界面
	 */
	public void pushActivity(Activity activity) {
		// Removing first keeps each activity in the list once, and activities that are finishing
		// are dropped. For example, pushing A, then B, then A again leaves [A, B].
		activityList.remove(activity);
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityList.add(0, activity);
	}

	Activity getTopActivity() {
		return activityList.isEmpty() ? null : activityList.get(0);
	}
}
