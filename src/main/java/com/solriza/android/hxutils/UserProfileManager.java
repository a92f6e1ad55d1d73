/*
 * Fetches nicknames and avatars for chat usernames from the app server, and builds the current
 * user's User from locally cached profile JSON. Both paths use toUser, which maps userid, nickname
 * and photos onto a User. The server path reports through the EMValueCallBack, while the local one
 * returns directly. Both need HXSDKHelper to be initialised, since they take its application
 * context.
 */
package com.solriza.android.hxutils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMValueCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.dao.UserDao;
import com.solriza.android.hxdomain.User;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tools.Urls;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料: 好友的昵称头像 (chatuserlist.jsp), 当前用户的资料 (userinfo.jsp的缓存)
 */
public class UserProfileManager {

	/**
	 * 从服务器获取这些用户的昵称和头像
	 */
	public void asyncFetchContactInfosFromServer(List<String> usernames, final EMValueCallBack<List<User>> callback) {
		// An empty list answers success with no users at once, so no request is sent.
		if (usernames.isEmpty()) {
			callback.onSuccess(new ArrayList<User>());
			return;
		}
		// All usernames go into one request, joined with ";"; for example, ["7","9"] becomes
		// "7;9".
		HttpRequest.doGet(Urls.CHATUSERLIST + TextUtils.join(";", usernames), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json = JSON.parseObject(responseInfo.result);
				// An errormsg field is reported as error -1, and a missing ulist gives an empty
				// result.
				if (json.getString("errormsg") != null) {
					callback.onError(-1, json.getString("errormsg"));
					return;
				}
				List<User> users = new ArrayList<User>();
				JSONArray ulist = json.getJSONArray("ulist");
				for (int i = 0; ulist != null && i < ulist.size(); i++) {
					users.add(toUser(ulist.getJSONObject(i)));
				}
				callback.onSuccess(users);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.onError(-1, msg);
			}
		});
	}

	/**
	 * 好友资料同步完成
	 */
	public void notifyContactInfosSyncListener(boolean success) {
		if (success) {
			HXSDKHelper.getInstance().getAppContext().sendBroadcast(new Intent(HXSDKHelper.ACTION_CONTACT_SYNCED));
		}
	}

	/**
	 * 当前用户的资料
	 */
	public User getCurrentUserInfo() {
		Context context = HXSDKHelper.getInstance().getAppContext();
		String userid = new SharedUtils(context, "login").getUserid();
		User user = toUser(JSON.parseObject(new UserDao(context).getInfo(userid)));
		// The username is replaced with the logged-in userid, whatever userid the cached JSON
		// held.
		user.setUsername(userid);
		return user;
	}

	private static User toUser(JSONObject json) {
		User user = new User(json.getString("userid"));
		user.setNick(json.getString("nickname"));
		user.setAvatar(json.getString("photos"));
		return user;
	}
}
