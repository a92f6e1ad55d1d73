/*
 * Turns an incoming chat message into one status-bar notification that opens ChatActivity on that
 * conversation. One-to-one chats are keyed by the sender, and group and room chats by the
 * recipient id. If the top activity is a ChatActivity already showing that id, nothing is posted.
 */
package com.solriza.android.hxutils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solriza.android.R;
import com.solriza.android.nearchataction.ChatActivity;

/**
 * 新消息通知: 通知栏显示发送人和内容, 点击进入该会话; 正在看这个会话时不通知
 */
public class HXNotifier {
	/**
	 * All messages share this id, so each new notification replaces the previous one.
	 */
	private static final int NOTIFY_ID = 341;
	private Context appContext;

	HXNotifier(Context appContext) {
		this.appContext = appContext;
	}

	public synchronized void onNewMsg(EMMessage message) {
		boolean single = message.getChatType() == EMMessage.ChatType.Chat;
		String chatId = single ? message.getFrom() : message.getTo();
		Activity top = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getTopActivity();
		if (top instanceof ChatActivity && !top.isFinishing()
				&& chatId.equals(((ChatActivity) top).getToChatUsername())) {
			return;
		}
		Intent intent = new Intent(appContext, ChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String title;
		if (single) {
			title = UserUtils.getUserInfo(chatId).getNick();
			intent.putExtra("userId", chatId);
		} else {
			EMGroup group = EMGroupManager.getInstance().getGroup(chatId);
			title = group == null ? chatId : group.getGroupName();
			// ChatType.ChatRoom is sent as 3 and any other group type as 2; one-to-one chats send
			// no chatType extra.
			intent.putExtra("chatType", message.getChatType() == EMMessage.ChatType.ChatRoom ? 3 : 2);
			intent.putExtra("groupId", chatId);
			intent.putExtra("groupName", title);
		}
		// Messages that are not text show a fixed placeholder instead of their content.
		String content = message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody())
				.getMessage() : "[消息]";
		// Using chatId.hashCode() as the request code keeps a separate PendingIntent for each
		// conversation, and FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent pi = PendingIntent.getActivity(appContext, chatId.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(appContext).setSmallIcon(R.drawable.app_icon)
				.setContentTitle(title).setContentText(content).setTicker(title + ": " + content)
				.setWhen(message.getMsgTime()).setAutoCancel(true).setContentIntent(pi).build();
		((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID,
				notification);
	}
}
