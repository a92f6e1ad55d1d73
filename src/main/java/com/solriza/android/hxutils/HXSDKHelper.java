/*
 * Process-wide chat helper. The constructor stores the newest instance as the singleton, and
 * onInit must follow to set the application context, start the chat SDK and create the notifier.
 * The helper fetches the user's groups through the SDK and the contact usernames from the app
 * server, and records whether groups and contacts are synced. It also sends broadcasts when
 * contacts are synced and when the conversation list should refresh.
 */
package com.solriza.android.hxutils;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tools.Urls;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信帮助类: 群组和好友的同步状态, 新消息提示. 应用启动时创建一次 (new DemoHXSDKHelper().onInit(context))
 */
public class HXSDKHelper {
	/** 好友(资料)同步完成的广播 */
	public static final String ACTION_CONTACT_SYNCED = "com.solriza.android.hxutils.contact";
	/** 会话列表刷新的广播 (NearChatFragment2注册) */
	private static final String ACTION_CHAT_REFRESH = "com.solriza.android.nearchataction.NearChatFragment2";

	private static HXSDKHelper me;
	protected Context appContext;
	private HXNotifier notifier;
	private boolean groupsSynced = false;
	private boolean contactsSynced = false;

	protected HXSDKHelper() {
		// Every construction overwrites me, so getInstance returns the last instance created, or
		// null before any exists.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public void onInit(Context context) {
		appContext = context.getApplicationContext();
		EMChat.getInstance().init(appContext);
		notifier = new HXNotifier(appContext);
	}

	public Context getAppContext() {
		return appContext;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/**
	 * 从服务器获取我加入的群组
	 */
	public void asyncFetchGroupsFromServer(final EMCallBack callback) {
		EMGroupManager.getInstance().asyncGetGroupsFromServer(new EMValueCallBack<List<EMGroup>>() {
			@Override
			public void onSuccess(List<EMGroup> value) {
				// The fetched group list is not passed on; the callback learns only success, or
				// the SDK's error code and message.
				callback.onSuccess();
			}

			@Override
			public void onError(int error, String errorMsg) {
				callback.onError(error, errorMsg);
			}
		});
	}

	/**
	 * 从服务器获取好友的环信账号 (chatcontact.jsp)
	 */
	public void asyncFetchContactsFromServer(final EMValueCallBack<List<String>> callback) {
		SharedUtils sharedUtils = new SharedUtils(appContext, "login");
		// The stored login userid is appended directly after HXGETUSER, followed by the loginkey
		// parameter.
		String url = Urls.HXGETUSER + sharedUtils.getUserid() + "&loginkey=" + sharedUtils.getLoginkey();
		HttpRequest.doGet(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json = JSON.parseObject(responseInfo.result);
				// A response that carries errormsg is reported as error -1 even though the request
				// itself succeeded. A missing ulist yields an empty list; for example,
				// {"ulist":[{"userid":"7"}]} yields ["7"].
				if (json.getString("errormsg") != null) {
					callback.onError(-1, json.getString("errormsg"));
					return;
				}
				List<String> usernames = new ArrayList<String>();
				JSONArray ulist = json.getJSONArray("ulist");
				for (int i = 0; ulist != null && i < ulist.size(); i++) {
					usernames.add(ulist.getJSONObject(i).getString("userid"));
				}
				callback.onSuccess(usernames);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.onError(-1, msg);
			}
		});
	}

	public void notifyGroupSyncListeners(boolean success) {
		groupsSynced = success;
	}

	public void notifyContactsSyncListener(boolean success) {
		// Only success sends the broadcast; a failure just clears the flag.
		contactsSynced = success;
		if (success) {
			appContext.sendBroadcast(new Intent(ACTION_CONTACT_SYNCED));
		}
	}

	public boolean isGroupsSyncedWithServer() {
		return groupsSynced;
	}

	public boolean isContactsSyncedWithServer() {
		return contactsSynced;
	}

	/**
	 * 黑名单由服务器的拉黑页面(block.jsp)管理, 聊天这边没有要同步的
	 */
	public boolean isBlackListSyncedWithServer() {
		return true;
	}

	/**
	 * 群组和好友都同步好了: 刷新一次会话列表
	 */
	public void notifyForReceivingEvents() {
		appContext.sendBroadcast(new Intent(ACTION_CHAT_REFRESH));
	}
}
