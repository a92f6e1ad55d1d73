/*
 * Shows one conversation from the chat SDK and sends plain-text messages into it; the user or
 * group id and the title come from the launching intent. onCreate picks the peer id and title.
 * onResume registers the activity with the SDK helper and reloads the list. Every send and every
 * send callback reloads it again through refreshMessages, which snapshots the conversation into
 * MessageAdapter. After a successful one-to-one send, addContact asks the server to make the peer
 * a friend and then stores the peer's fetched profile. finish can broadcast so the recent-chat
 * list recounts unread messages.
 */
package com.solriza.android.nearchataction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.hxdomain.User;
import com.solriza.android.hxutils.DemoHXSDKHelper;
import com.solriza.android.hxutils.HXSDKHelper;
import com.solriza.android.hxutils.SmileUtils;
import com.solriza.android.hxutils.UserUtils;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.MyLog;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tools.Urls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天界面: chatType 1单聊(userId, usernick) 2群聊 3聊天室(groupId, groupName); jinliao: 从近聊列表进入
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	/**
	 * 1 is single chat, 2 group chat and 3 chat room; any value other than 2 or 3 is sent as a
	 * single-chat message.
	 */
	private int chatType;
	private String toChatUsername;// 单聊为对方userid, 群聊为群id
	private boolean jinliao;
	private TextView chat_title;
	private ListView chat_list;
	private EditText chat_input;
	private MessageAdapter adapter;
	private SharedUtils sharedUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// A missing extra defaults to single chat.
		chatType = getIntent().getIntExtra("chatType", 1);
		jinliao = getIntent().getBooleanExtra("jinliao", false);
		sharedUtils = new SharedUtils(this, "login");
		chat_title = (TextView) findViewById(R.id.chat_title);
		if (chatType == 1) {
			toChatUsername = getIntent().getStringExtra("userId");
			// Chatting with the logged-in user is refused. Returning here skips the list setup,
			// and finishing from onCreate keeps onResume, which uses the adapter, from running.
			if (TextUtils.equals(toChatUsername, sharedUtils.getUserid())) {
				Toast.makeText(this, R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			String usernick = getIntent().getStringExtra("usernick");
			if (TextUtils.isEmpty(usernick)) {
				UserUtils.setUserNick(toChatUsername, this, chat_title);
			} else {
				chat_title.setText(usernick);
			}
		} else {
			toChatUsername = getIntent().getStringExtra("groupId");
			String groupName = getIntent().getStringExtra("groupName");
			// Without a group name the id itself is shown as the title.
			chat_title.setText(TextUtils.isEmpty(groupName) ? toChatUsername : groupName);
		}
		chat_list = (ListView) findViewById(R.id.chat_list);
		chat_input = (EditText) findViewById(R.id.chat_input);
		adapter = new MessageAdapter();
		chat_list.setAdapter(adapter);
		findViewById(R.id.chat_back).setOnClickListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).pushActivity(this);
		refreshMessages();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	/**
	 * 重新读取会话的消息并标为已读 (HXNotifier在此会话收到新消息时也调用)
	 */
	public void refreshMessages() {
		// Also called from sendMessage callbacks, so the list work is posted to the UI thread;
		// runOnUiThread runs it at once when already on that thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<EMMessage> messages = EMChatManager.getInstance().getConversation(toChatUsername)
						.getAllMessages();
				EMChatManager.getInstance().getConversation(toChatUsername).markAllMessagesAsRead();
				// Copying gives the adapter its own snapshot, so later changes to the conversation
				// show only after the next refresh.
				adapter.messages = new ArrayList<EMMessage>(messages);
				adapter.notifyDataSetChanged();
				// Jumps to the last, newest row.
				chat_list.setSelection(adapter.getCount() - 1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_back:
			finish();
			break;
		case R.id.chat_send:
			String content = chat_input.getText().toString();
			// Whitespace-only input is ignored, but non-blank text is sent untrimmed.
			if (!TextUtils.isEmpty(content.trim())) {
				sendText(content);
			}
			break;
		default:
			break;
		}
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Type 1 keeps the message's default chat type.
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == 3) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		message.addBody(new TextMessageBody(content));
		// The recipient is the peer's user id or the group id, depending on chatType.
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Reload so the row reflects the sent message; adding a friend applies only to
				// one-to-one chats.
				refreshMessages();
				if (chatType == 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addContact();
						}
					});
				}
			}

			@Override
			public void onError(int code, final String error) {
				MyLog.e("ChatActivity", code + "发送失败" + error);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
				// Reload even on failure so the list matches the conversation.
				refreshMessages();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// Cleared and reloaded right after the send is queued, so the outgoing message appears
		// without waiting for a callback.
		chat_input.setText("");
		refreshMessages();
	}

	/**
	 * 私聊过的人加为好友 (chatcontactnew.jsp), 再取他的资料存入好友列表
	 */
	private void addContact() {
		final DemoHXSDKHelper helper = (DemoHXSDKHelper) HXSDKHelper.getInstance();
		// Peers already in the contact list are skipped, so once the fetched profile is stored,
		// later sends return here without a request.
		if (helper.getContactList().containsKey(toChatUsername)) {
			return;
		}
		// The logged-in user id is appended straight to the ADDFRIEND prefix, followed by the
		// loginkey and touserid parameters.
		String url = Urls.ADDFRIEND + sharedUtils.getUserid() + "&loginkey=" + sharedUtils.getLoginkey()
				+ "&touserid=" + toChatUsername;
		HttpRequest.doGet(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Any errormsg field in the response means the server refused, and then the
				// profile is not fetched.
				if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
					MyLog.e("ChatActivity", "加好友失败" + JSON.parseObject(responseInfo.result).getString("errormsg"));
					return;
				}
				// Only this one peer's profile is fetched and passed to the helper's contact list.
				helper.getUserProfileManager().asyncFetchContactInfosFromServer(
						Collections.singletonList(toChatUsername), new EMValueCallBack<List<User>>() {
							@Override
							public void onSuccess(List<User> users) {
								helper.updateContactList(users);
							}

							@Override
							public void onError(int error, String errorMsg) {
								MyLog.e("ChatActivity", "获取好友资料失败" + errorMsg);
							}
						});
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.e("ChatActivity", "加好友失败" + msg);
			}
		});
	}

	@Override
	public void finish() {
		// Sent only when the screen was opened from the recent-chat list.
		if (jinliao) {
			// 刷新近聊列表的未读数
			sendBroadcast(new Intent("com.solriza.android.nearchataction.jinliao"));
		}
		super.finish();
	}

	/**
	 * Its list is replaced wholesale by refreshMessages and never edited in place.
	 */
	private class MessageAdapter extends BaseAdapter {
		List<EMMessage> messages = new ArrayList<EMMessage>();

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two layouts, so a recycled row view is only handed to a row with the same direction.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// 0 for sent messages and 1 for received ones, matching the layout getView inflates.
			return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean send = message.direct == EMMessage.Direct.SEND;
			ViewHolder holder;
			// A new view gets a fresh holder whose from is null, so the avatar block below always
			// runs on its first binding.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						send ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
				holder.nick = (TextView) convertView.findViewById(R.id.chat_nick);
				holder.content = (TextView) convertView.findViewById(R.id.chat_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only text bodies are shown, with smiley codes rendered through SmileUtils; other
			// body types show the fixed placeholder.
			holder.content.setText(message.getBody() instanceof TextMessageBody ? SmileUtils.getSmiledText(
					ChatActivity.this, ((TextMessageBody) message.getBody()).getMessage()) : "[消息]");
			// 头像和昵称只在此行换了发送人时重新获取
			String from = send ? "" : message.getFrom();
			if (!from.equals(holder.from)) {
				holder.from = from;
				if (send) {
					UserUtils.setCurrentUserAvatar(ChatActivity.this, holder.avatar);
				} else {
					UserUtils.setUserAvatar(ChatActivity.this, holder.from, holder.avatar);
					if (chatType == 1) {
						// In a one-to-one chat the nick view is hidden, since the title already
						// names the peer.
						holder.nick.setVisibility(View.GONE);
					} else {
						UserUtils.setUserNick(holder.from, ChatActivity.this, holder.nick);
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's views and the sender key its avatar and nick were last loaded for.
	 */
	static class ViewHolder {
		/**
		 * Empty for sent rows, the sender id for received ones, and null until first bound.
		 */
		String from;
		ImageView avatar;
		TextView nick;
		TextView content;
	}
}
